package app.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Repeats the vault's download sync on the main thread while the app runs, once the vault is
 * open (a master password is in memory).
 */
public final class SyncScheduler {
    static final long INTERVAL_MS = 5 * 60 * 1000L;
    private static Handler handler;

    private SyncScheduler() {
    }

    /** Starts the repetition; later calls do nothing. */
    public static synchronized void start(Context context) {
        if (handler != null) {
            return;
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VaultManager vault = VaultManager.getInstance();
                if (vault.masterPassword != null) {
                    vault.syncFromServer();
                }
                handler.postDelayed(this, INTERVAL_MS);
            }
        }, INTERVAL_MS);
    }
}
