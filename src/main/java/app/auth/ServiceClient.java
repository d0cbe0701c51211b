/*
 * GmsClient whose service name, interface name and service instance all come from the public
 * serviceFactory. That field must be set before the base class asks for any of them.
 */
package app.auth;

import android.os.IBinder;
import android.os.IInterface;

/**
 * GMS Client with a Service Factory
 * @param <T> generic interface handled by a factory
 */
public final class ServiceClient<T extends IInterface> extends GmsClient<T> {

    public ApiRegistry.ServiceFactory<T> serviceFactory;

    @Override
    protected final String getServiceName() {
        return this.serviceFactory.getServiceName();
    }

    @Override
    protected final String getInterfaceName() {
        return this.serviceFactory.getInterfaceName();
    }

    @Override
    protected final T asInterface(IBinder binder) {
        // The binder is ignored, and the instance comes from the factory alone.
        return this.serviceFactory.create();
    }

    /**
     * Connection results are discarded.
     */
    @Override
    protected final void onConnectedService(int result, T service) {
    }

    @Override
    public final int getVersion(){
        return super.getVersion();
    }

    protected ServiceClient(){
        super(null, null, 0, null, null, null);
    }
}
