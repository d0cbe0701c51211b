package app.auth;

/**
 * The field data ends before a value is complete.
 */
public final class MissingDataException extends Exception {
    MissingDataException(Throwable cause) {
        super(cause);
    }
}
