/*
 * Pairs an API name with the ClientBuilderBase that creates its clients; ApiOptions subtypes mark
 * options that carry a sign-in account or an account. createClient receives the context, looper,
 * client settings, options and both connection callbacks and returns a ClientHandle.
 * ServiceFactory supplies a remote interface's service and interface names and makes it.
 */
package app.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * An API: its name and the builder that makes its clients.
 * @param <O> options type
 */
public final class ApiRegistry<O extends ApiRegistry.ApiOptions> {
    private final String name;
    private final ClientBuilderBase builder;

    public ApiRegistry(String name, ClientBuilderBase builder) {
        this.name = name;
        this.builder = builder;
    }

    public final ClientBuilderBase getBuilder() {
        return builder;
    }

    public final String getName() {
        return name;
    }

    public interface ApiOptions {
        interface AccountOptions extends ApiOptions {
            GoogleSignInAccount getGoogleSignInAccount();
        }

        interface AccountNameOptions extends ApiOptions {
            Account getAccountName();
        }
    }

    /** A built client. */
    public interface ClientHandle {
    }

    public abstract static class ClientBuilderBase {
        /**
         * Options arrive as Object, not as the registry's type parameter O.
         */
        public abstract ClientHandle createClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, Callbacks.ConnectionCallbacks connectionCallbacks, Callbacks.ConnectionFailedListener connectionFailedListener);
    }

    /** Names the remote service and makes its interface. */
    public interface ServiceFactory<T extends IInterface> {
        String getServiceName();

        String getInterfaceName();

        T create();
    }
}
