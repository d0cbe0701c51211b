package app.auth;

import com.google.android.gms.common.api.Status;

/**
 * The status pending results get when their client is released.
 */
final class ReleasedStatus {
    static final Status RELEASED = new Status(13, "Released");

    private ReleasedStatus() {
    }
}
