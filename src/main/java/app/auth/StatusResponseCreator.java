/*
 * Rebuilds a StatusResponse from a parcel. It reads field 1 as an int and field 2 as a nested
 * StatusDetail until the object's end, and steps over any other field id.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class StatusResponseCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new StatusResponse[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelUtil.validateObjectHeader(parcel);
        // Fields missing from the parcel keep these defaults of 0 and null, and a repeated id
        // overwrites the earlier value.
        int length = 0;
        StatusDetail statusDetail = null;

        while (parcel.dataPosition() < end) {
            int header = ParcelUtil.readHeader(parcel);
            switch (ParcelUtil.getFieldId(header)) {
                case 1:
                    length = ParcelUtil.readInt(parcel, header);
                    break;
                case 2:
                    statusDetail = ParcelUtil.createParcelable(parcel, header, StatusDetail.CREATOR);
                    break;
                default:
                    ParcelUtil.skipUnknownField(parcel, header);
                    break;
            }
        }

        // The response is built only after the reader is checked against the end offset.
        ParcelUtil.ensureAtEnd(parcel, end);
        return new StatusResponse(length, statusDetail);
    }
}
