package app.auth;

import android.content.Context;
import android.os.Looper;

/**
 * Client building under the second set of names that ClientFactory and ClientListener use.
 */
public final class ClientApi {
    private ClientApi() {
    }

    public interface ClientHandle extends ApiRegistry.ClientHandle {
    }

    public abstract static class ClientBuilderBase {
        public abstract ClientHandle buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionClient.ConnectionCallbacks callbacks, ConnectionClient.ConnectionFailedListener failedListener);
    }
}
