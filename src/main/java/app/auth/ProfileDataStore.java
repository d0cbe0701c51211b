package app.auth;

import android.os.Handler;
import android.os.Looper;

import com.fsecure.key.internal.BusProvider;

/**
 * The first-run profile: SetupTask creates the vault for the master password chosen on
 * PasswordSetupActivity.
 */
public final class ProfileDataStore {
    private ProfileDataStore() {
    }

    /**
     * Runs off the main thread: sets the new master password on the vault (new salt and key, new
     * identifiers, first save), then posts SyncCompleteEvent once the vault holds the password.
     */
    static final class SetupTask implements Runnable {
        private final VaultManager vault;
        private final String password;

        SetupTask(VaultManager vault, String password) {
            this.vault = vault;
            this.password = password;
        }

        @Override
        public void run() {
            vault.setMasterPassword(password);
            // The key is reported on the main thread; this check is queued behind it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (password.equals(vault.masterPassword)) {
                        BusProvider.getInstance().post(new SyncCompleteEvent());
                    }
                }
            });
        }
    }
}
