package app.auth;

/**
 * A value lies outside its allowed range.
 */
public final class InvalidRangeException extends Exception {
    private InvalidRangeException() {
        super("value out of range");
    }

    static InvalidRangeException create() {
        return new InvalidRangeException();
    }
}
