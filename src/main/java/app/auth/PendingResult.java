package app.auth;

import com.google.android.gms.common.api.Status;

/**
 * Generic pending result
 * @param <R> result type
 */
public abstract class PendingResult<R extends Result> {

    /**
     * Status-only callback
     */
    public interface StatusCallback {

        /**
         * Provides the status
         * @param status result's status
         */
        void onStatus(Status status);
    }
}
