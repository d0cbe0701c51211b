/*
 * Parcelable record of a session that holds an id, the session binder, its ConnectionInfo and read
 * and write flags. writeToParcel writes each of these as a numbered field inside a length-prefixed
 * object. getSession wraps the binder as a SessionInterface. Equality compares only the info and
 * the wrapped binders and ignores the id and both flags.
 */
package app.auth;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.ParcelableVolumeInfo$2;

public final class SessionInfo extends AbstractParcelable {
    public static final Parcelable.Creator<SessionInfo> CREATOR = new ResultCreator();
    private final int sessionId;
    private IBinder binder;
    private ConnectionInfo info;
    private boolean canRead;
    private boolean canWrite;

    SessionInfo(int sessionId, IBinder binder, ConnectionInfo info, boolean canRead, boolean canWrite) {
        this.sessionId = sessionId;
        this.binder = binder;
        this.info = info;
        this.canRead = canRead;
        this.canWrite = canWrite;
    }

    public final SessionInterface getSession() {
        return SessionInterface.SessionStub.asInterface(this.binder);
    }

    public final ConnectionInfo getInfo() {
        return this.info;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // object header; the length placeholder is patched once all fields are written
        parcel.writeInt(-45243);
        parcel.writeInt(0);
        // The payload starts here, and the stored length counts bytes from this point on,
        // excluding the two leading ints.
        int startPosition = parcel.dataPosition();
        // Field 1's header declares a 4-byte int. Fields 4 and 5 do the same for the booleans,
        // which are written as 1 or 0.
        ParcelableVolumeInfo$2.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.sessionId);
        ParcelableVolumeInfo$2.writeIBinder(parcel, 2, this.binder);
        ParcelableVolumeInfo$2.writeParcelable(parcel, 3, this.info, flags, false);
        ParcelableVolumeInfo$2.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.canRead ? 1 : 0);
        ParcelableVolumeInfo$2.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.canWrite ? 1 : 0);
        int endPosition = parcel.dataPosition();
        int length = endPosition - startPosition;
        // Steps back onto the placeholder, writes the length, then restores the end position so
        // later writes follow this object. For example, fields spanning 60 bytes put 60 at
        // startPosition - 4.
        parcel.setDataPosition(startPosition - 4);
        parcel.writeInt(length);
        parcel.setDataPosition(endPosition);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionInfo)) {
            return false;
        }
        SessionInfo other = (SessionInfo) obj;
        // Two records with equal info and equal session interfaces are equal, even if their ids or
        // flags differ.
        return this.info.equals(other.info) && SessionInterface.SessionStub.asInterface(this.binder).equals(SessionInterface.SessionStub.asInterface(other.binder));
    }
}
