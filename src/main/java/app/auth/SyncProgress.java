package app.auth;

import android.os.Parcelable;

/**
 * Sync progress of the vault: the running step (0 merge, 1 download, 2 upload, 3 idle) and the
 * steps queued while another one runs.
 */
public final class SyncProgress {
    public final boolean[] pending = new boolean[3];
    public int state = 3;

    /** Parcelable with no file descriptors (see AbstractParcelable). */
    public interface Marker extends Parcelable {
    }
}
