package app.auth;

/**
 * A holder that binds a connection's info at a position and releases it again.
 */
public abstract class BaseViewAdapter {
    protected abstract void bind(ConnectionInfo info, int position);

    protected abstract void release();
}
