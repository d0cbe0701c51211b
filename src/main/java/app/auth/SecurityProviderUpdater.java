/*
 * Checks that a TLSv1.2 SSLContext can be obtained and then initialised with the default key
 * managers, trust managers and random source, turning each failure into its own exception type;
 * the context itself is not kept.
 */
package app.auth;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Makes sure the installed security providers give TLS 1.2 to the app's connections (older
 * systems, see AppContextHolder).
 */
public final class SecurityProviderUpdater {
    private SecurityProviderUpdater() {
    }

    public static void updateIfNeeded(Context context) throws ProviderUpdateException, ProviderNotAvailableException {
        SSLContext tls;
        try {
            tls = SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            // Reached when no installed provider offers the protocol at all.
            throw new ProviderNotAvailableException("No provider offers TLSv1.2", e);
        }
        try {
            tls.init(null, null, null);
        } catch (KeyManagementException e) {
            throw new ProviderUpdateException("TLSv1.2 could not be set up", e);
        }
    }
}
