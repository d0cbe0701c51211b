package app.auth;

/**
 * The connection callbacks under the names ClientFactory uses.
 */
public final class ConnectionClient {
    private ConnectionClient() {
    }

    public interface ConnectionCallbacks extends Callbacks.ConnectionCallbacks {
    }

    public interface ConnectionFailedListener extends Callbacks.ConnectionFailedListener {
    }
}
