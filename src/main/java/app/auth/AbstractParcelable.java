package app.auth;

/**
 * Base for parcelable objects
 */
public abstract class AbstractParcelable implements SyncProgress.Marker {

    @Override
    public final int describeContents() {
        // No file descriptors in the parcel contents.
        return 0;
    }
}
