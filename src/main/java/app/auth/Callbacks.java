package app.auth;

/**
 * Connection callbacks handed to a client when it is built.
 */
public final class Callbacks {
    private Callbacks() {
    }

    public interface ConnectionCallbacks {
        void onConnected();
    }

    public interface ConnectionFailedListener {
        void onConnectionFailed(ConnectionError error);
    }
}
