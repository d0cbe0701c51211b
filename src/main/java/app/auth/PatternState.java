package app.auth;

// Pattern table plus reusable counters and text buffer for decoding.
final class PatternState {

    static final int[] PATTERNS = {
                    0x18, 0x14, 0x12, 0x11,
                    0x0C, 0x06, 0x03,
                    0x0A, 0x09, 0x05,
    };

    /**
     * Both the counters and the text buffer are mutable state held by each instance.
     */
    final int[] counters = new int[4];
    final StringBuilder result = new StringBuilder();
}
