package app.auth;

import android.content.Context;
import android.os.Handler;

/**
 * Runs a client's work on the given handler with the client's settings.
 */
public final class SyncHelper {
    final Context context;
    final Handler handler;
    final ClientSettings settings;

    public SyncHelper(Context context, Handler handler, ClientSettings settings) {
        this.context = context;
        this.handler = handler;
        this.settings = settings;
    }
}
