package app.auth;

/**
 * No security provider offers what the app's connections need.
 */
public class ProviderNotAvailableException extends Exception {
    public ProviderNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
