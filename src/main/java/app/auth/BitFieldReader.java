package app.auth;

/**
 * Reads numbers out of a BitField.
 */
final class BitFieldReader {
    final BitField field;

    BitFieldReader(BitField field) {
        this.field = field;
    }

    /** The bits from position on, most significant first, as a number. */
    static int readValue(BitField field, int position, int bitCount) {
        int value = 0;
        for (int i = 0; i < bitCount; i++) {
            if (field.get(position + i)) {
                value |= 1 << bitCount - i - 1;
            }
        }
        return value;
    }
}
