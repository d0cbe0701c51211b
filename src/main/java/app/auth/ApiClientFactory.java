/*
 * Builds the concrete client for an API registration, and uses the shared DefaultOptions.DEFAULT
 * when the caller passes no options.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

/**
 * Client creator
 */
final class ApiClientFactory extends ApiRegistry.ClientBuilderBase {

    @Override
    public final ApiRegistry.ClientHandle createClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, Callbacks.ConnectionCallbacks connectionCallbacks, Callbacks.ConnectionFailedListener connectionFailedListener) {
        // The cast accepts only a DefaultOptions or null, so any other options type throws
        // ClassCastException here.
        DefaultOptions options = (DefaultOptions) apiOptions;
        if (options == null) {
            options = DefaultOptions.DEFAULT;
        }
        return new ClientImpl(context, looper, true, clientSettings, options, connectionCallbacks, connectionFailedListener);
    }
}
