package app.auth;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * A client of a remote service: names the service and turns its binder into the interface.
 * @param <T> service interface
 */
public abstract class GmsClient<T extends IInterface> implements ApiRegistry.ClientHandle {
    /** Client library version that requests carry (see ServiceRequest). */
    static final int CLIENT_VERSION = 12451000;
    final Context context;
    final Looper looper;
    final int apiId;
    final ClientSettings settings;
    final Callbacks.ConnectionCallbacks connectionCallbacks;
    final Callbacks.ConnectionFailedListener failedListener;

    protected GmsClient(Context context, Looper looper, int apiId, ClientSettings settings, Callbacks.ConnectionCallbacks connectionCallbacks, Callbacks.ConnectionFailedListener failedListener) {
        this.context = context;
        this.looper = looper;
        this.apiId = apiId;
        this.settings = settings;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    protected abstract String getServiceName();

    protected abstract String getInterfaceName();

    protected abstract T asInterface(IBinder binder);

    protected abstract void onConnectedService(int result, T service);

    public int getVersion() {
        return CLIENT_VERSION;
    }
}
