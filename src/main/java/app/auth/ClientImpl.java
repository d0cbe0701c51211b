/*
 * Stores in final fields everything a client was constructed with, so its looper, settings,
 * options and callbacks stay fixed for the client's life; the constructor does nothing but store
 * them.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

/**
 * A client made by ApiClientFactory: what it was built with.
 */
final class ClientImpl implements ApiRegistry.ClientHandle {
    final Context context;
    final Looper looper;
    final boolean requireAccount;
    final ClientSettings settings;
    final DefaultOptions options;
    /**
     * These are the Callbacks interfaces, not the ConnectionClient ones that ClientApi's builder
     * takes.
     */
    final Callbacks.ConnectionCallbacks connectionCallbacks;
    final Callbacks.ConnectionFailedListener failedListener;

    ClientImpl(Context context, Looper looper, boolean requireAccount, ClientSettings settings, DefaultOptions options, Callbacks.ConnectionCallbacks connectionCallbacks, Callbacks.ConnectionFailedListener failedListener) {
        this.context = context;
        this.looper = looper;
        this.requireAccount = requireAccount;
        this.settings = settings;
        this.options = options;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }
}
