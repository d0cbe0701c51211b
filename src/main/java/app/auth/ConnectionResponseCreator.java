/*
 * Rebuilds a ConnectionResponse from a parcel by reading its tagged fields until the object's end
 * offset is reached. A field that is absent from the parcel keeps its default of 0 or null.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionResponseCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new ConnectionResponse[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned offset marks where this object's payload ends, and the loop reads no
        // further than it.
        int end = ParcelUtil.validateObjectHeader(parcel);
        int length = 0;
        ConnectionInfo connectionInfo = null;
        SessionInfo sessionInfo = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelUtil.readHeader(parcel);
            switch (ParcelUtil.getFieldId(header)) {
                // Field 1 is read as an int and fields 2 and 3 as nested parcelables. If an id
                // repeats, the later value overwrites the earlier one.
                case 1:
                    length = ParcelUtil.readInt(parcel, header);
                    break;
                case 2:
                    connectionInfo = ParcelUtil.createParcelable(parcel, header, ConnectionInfo.CREATOR);
                    break;
                case 3:
                    sessionInfo = ParcelUtil.createParcelable(parcel, header, SessionInfo.CREATOR);
                    break;
                // Fields with any other id are stepped over instead of being misread as one of the
                // known fields.
                default:
                    ParcelUtil.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelUtil.ensureAtEnd(parcel, end);
        return new ConnectionResponse(length, connectionInfo, sessionInfo);
    }
}
