package app.auth;

/**
 * No barcode pattern matched. Shared instance without a stack trace, as the reader throws it often.
 */
public final class ReaderException extends Exception {
    private static final ReaderException INSTANCE = new ReaderException();

    private ReaderException() {
        super(null, null, false, false);
    }

    static ReaderException getInstance() {
        return INSTANCE;
    }
}
