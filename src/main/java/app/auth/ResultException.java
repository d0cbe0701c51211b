package app.auth;

import android.content.Intent;

/**
 * A failure with its status text and the intent that can resolve it.
 */
public class ResultException extends Exception {
    private final Intent pendingIntent;

    public ResultException(String status, Intent pendingIntent) {
        super(status);
        this.pendingIntent = pendingIntent;
    }
}
