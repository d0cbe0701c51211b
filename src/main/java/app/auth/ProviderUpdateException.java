package app.auth;

/**
 * The security provider could not be brought up to date.
 */
public class ProviderUpdateException extends Exception {
    public ProviderUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
