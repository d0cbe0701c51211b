/*
 * Writes a version and a StatusDetail as numbered fields inside a length-prefixed block; reading
 * goes through StatusResponseCreator.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.ParcelableVolumeInfo$2;

/**
 * A version and a status detail, parcelled as fields 1 and 2.
 */
public final class StatusResponse extends AbstractParcelable {
    public static final Parcelable.Creator<StatusResponse> CREATOR = new StatusResponseCreator();
    final int version;
    final StatusDetail detail;

    StatusResponse(int version, StatusDetail detail) {
        this.version = version;
        this.detail = detail;
    }

    public final StatusDetail getDetail() {
        return detail;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(-45243);
        // Length slot, filled in once the fields are written.
        parcel.writeInt(0);
        // start is the first byte after the length slot, so the length counts the fields only.
        int start = parcel.dataPosition();
        // Header for field 1, followed by the int version.
        ParcelableVolumeInfo$2.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        ParcelableVolumeInfo$2.writeParcelable(parcel, 2, detail, flags, false);
        int end = parcel.dataPosition();
        // Goes back to the slot 4 bytes before start and writes the byte count, then returns to
        // end so later writes append.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
