package app.auth;

/**
 * Delegate that binds an item and releases it again; its Listener gets both client callbacks.
 */
public interface Listeners {
    void bind(ConnectionInfo item, int position);

    void release();

    interface Listener<O> extends Callbacks.ConnectionCallbacks, Callbacks.ConnectionFailedListener {
    }
}
