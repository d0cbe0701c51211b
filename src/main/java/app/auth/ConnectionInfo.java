/*
 * Parcelable result of a connection attempt. writeToParcel lays the two values out as numbered
 * fields inside a length-prefixed block, and CREATOR reads them back by field id, so both must
 * agree on ids 1 and 2.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.ParcelableVolumeInfo$2;

import java.util.Objects;

/**
 * Outcome of a connection: a status code (0 is success) and a message, parcelled as fields 1 and 2.
 */
public final class ConnectionInfo extends AbstractParcelable {
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new Parcelable.Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel parcel) {
            // The returned end marks where this object's block stops; the loop reads field headers
            // up to it and skips unknown ids.
            int end = ParcelUtil.validateObjectHeader(parcel);
            // When field 1 is absent the status stays 0, so the decoded info reports success.
            int statusCode = 0;
            String message = null;
            while (parcel.dataPosition() < end) {
                int header = ParcelUtil.readHeader(parcel);
                switch (ParcelUtil.getFieldId(header)) {
                    case 1:
                        statusCode = ParcelUtil.readInt(parcel, header);
                        break;
                    case 2:
                        message = ParcelUtil.readString(parcel, header);
                        break;
                    default:
                        ParcelUtil.skipUnknownField(parcel, header);
                }
            }
            ParcelUtil.ensureAtEnd(parcel, end);
            return new ConnectionInfo(statusCode, message);
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };
    public final int statusCode;
    public final String message;

    public ConnectionInfo(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public final boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(-45243);
        // Placeholder for the block length, patched once the fields are written. Start is the
        // first field byte, so the length sits at start - 4; end - start is written there before
        // the position returns to end.
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        ParcelableVolumeInfo$2.writeHeader(parcel, 1, 4);
        parcel.writeInt(statusCode);
        ParcelableVolumeInfo$2.writeString(parcel, 2, message);
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    @Override
    public final boolean equals(Object o) {
        // The message is compared with Objects.equals, so two null messages count as equal.
        return o instanceof ConnectionInfo && ((ConnectionInfo) o).statusCode == statusCode && Objects.equals(((ConnectionInfo) o).message, message);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(statusCode, message);
    }
}
