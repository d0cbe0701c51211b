package app.auth;

import com.google.android.gms.common.api.Status;

/**
 * The status pending results get when they are cancelled.
 */
final class CanceledStatus {
    static final Status STATUS = new Status(16, "Canceled");

    private CanceledStatus() {
    }
}
