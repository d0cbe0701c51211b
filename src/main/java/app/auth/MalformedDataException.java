package app.auth;

/**
 * The field data breaks its encoding.
 */
public final class MalformedDataException extends Exception {
    MalformedDataException(Throwable cause) {
        super(cause);
    }
}
