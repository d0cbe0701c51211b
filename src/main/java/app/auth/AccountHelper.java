/*
 * Fetches a session's account over Binder with the caller's identity cleared, restoring it in
 * finally even when the call fails; a null session or a RemoteException yields null.
 */
package app.auth;

import android.accounts.Account;
import android.os.Binder;
import android.os.RemoteException;

/**
 * Asks a session for its account under the app's own identity.
 */
final class AccountHelper {
    private AccountHelper() {
    }

    static Account toAccount(SessionInterface session) {
        if (session == null) {
            return null;
        }
        long identity = Binder.clearCallingIdentity();
        try {
            return session.getAccount();
        } catch (RemoteException e) {
            return null;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }
}
