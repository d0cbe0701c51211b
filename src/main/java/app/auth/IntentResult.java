/*
 * Exception carrying a numeric result code alongside the status text and pending Intent, which are
 * passed up to ResultException.
 */
package app.auth;

import android.content.Intent;

public final class IntentResult extends ResultException {

    private final int resultCode;


    public IntentResult(
            int resultCode,
            String status,
            Intent pendingIntent) {
        super(status, pendingIntent);
        this.resultCode = resultCode;
    }
}
