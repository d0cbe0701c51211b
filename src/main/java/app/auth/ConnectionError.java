package app.auth;

/**
 * Why a client could not connect: a status code and its message.
 */
public final class ConnectionError {
    public final int code;
    public final String message;

    public ConnectionError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
