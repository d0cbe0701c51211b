/*
 * Code and message are written as an int then a string, and CREATOR reads them back in that order,
 * so the two sides must stay in step.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A status code and its message, as a StatusResponse carries it.
 */
public final class StatusDetail implements Parcelable {
    public static final Parcelable.Creator<StatusDetail> CREATOR = new Parcelable.Creator<StatusDetail>() {
        @Override
        public StatusDetail createFromParcel(Parcel in) {
            return new StatusDetail(in.readInt(), in.readString());
        }

        @Override
        public StatusDetail[] newArray(int size) {
            return new StatusDetail[size];
        }
    };
    public final int code;
    public final String message;

    public StatusDetail(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A null message is written and read back as null.
        dest.writeInt(code);
        dest.writeString(message);
    }
}
