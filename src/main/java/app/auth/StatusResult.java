package app.auth;

import com.google.android.gms.common.api.Status;

/**
 * A result that is only its status.
 */
public final class StatusResult implements Result {
    private final Status status;

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return status;
    }
}
