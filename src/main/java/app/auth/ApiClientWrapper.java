package app.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

/**
 * API client wrapper
 * @param <O> allowed options type
 */
public final class ApiClientWrapper<O extends ApiRegistry.ApiOptions> {

    private ClientKey<O> clientKey;
    private Context context;
    private ApiRegistry<O> api;
    private O apiOptions;
    private int sessionId;
    private static int nextSessionId;

    public ApiClientWrapper(Context context, ApiRegistry<O> api, O apiOptions) {
        this.context = context;
        this.api = api;
        this.apiOptions = apiOptions;
        this.clientKey = new ClientKey<>();
        synchronized (ApiClientWrapper.class) {
            this.sessionId = nextSessionId++;
        }
    }

    /**
     * Creates a real API client
     * @param looper looper to be used by the client
     * @param callbacks client connection callbacks
     * @return client handle
     */
    public final ApiRegistry.ClientHandle buildClient(Looper looper, Listeners.Listener<O> callbacks) {
        // Settings are rebuilt on every call, so they reflect the current options.
        ClientSettings clientSettings = buildSettings().build();
        return api.getBuilder().createClient(context, looper, clientSettings, apiOptions, callbacks, callbacks);
    }

    /**
     * @return key of this API
     */
    public final ClientKey<O> getKey() {
        return clientKey;
    }

    /**
     * @return ID of the current client
     */
    public final int getClientId() {
        return sessionId;
    }

    /**
     * Prepares the client settings
     * @return settings builder
     */
    protected final ClientSettings.Builder buildSettings() {
        ClientSettings.Builder settingsBuilder = new ClientSettings.Builder();
        Account account = null;
        GoogleSignInAccount signInAccount = null;
        // A sign-in account, when present, takes precedence over an account name.
        if (apiOptions instanceof ApiRegistry.ApiOptions.AccountOptions) {
            signInAccount = ((ApiRegistry.ApiOptions.AccountOptions) apiOptions).getGoogleSignInAccount();
        }
        if (signInAccount != null) {
            account = signInAccount.getAccount();
        } else if (apiOptions instanceof ApiRegistry.ApiOptions.AccountNameOptions) {
            // Reached only when there is no sign-in account; if neither option type applies, the
            // account stays null.
            account = ((ApiRegistry.ApiOptions.AccountNameOptions) apiOptions).getAccountName();
        }

        ClientSettings.Builder accountBuilder = settingsBuilder.setAccount(account);

        Set<Scope> vacSet;
        // Scopes come only from a sign-in account; every other option type gets an empty set.
        if (apiOptions instanceof ApiRegistry.ApiOptions.AccountOptions) {
            GoogleSignInAccount scopesAccount = ((ApiRegistry.ApiOptions.AccountOptions) apiOptions).getGoogleSignInAccount();
            if (scopesAccount != null) {
                vacSet = scopesAccount.getGrantedScopes();
            } else {
                vacSet = Collections.emptySet();
            }
        } else {
            vacSet = Collections.emptySet();
        }

        // The context's class name and package identify the calling client in the settings.
        return accountBuilder.setScopes(vacSet)
                .setRealClientClassName(context.getClass().getName())
                .setPackageName(context.getPackageName());
    }

    /**
     * Creates a client helper
     * @param context client Context
     * @param handler handler to post work to
     * @return helper
     */
    public final SyncHelper createHelper(Context context, Handler handler) {
        // The helper gets the same settings that buildClient would use.
        ClientSettings settings = buildSettings().build();
        return new SyncHelper(context, handler, settings);
    }
}
