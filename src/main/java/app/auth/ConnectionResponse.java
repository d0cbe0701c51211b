/*
 * Parcelable answer to a connection request. writeToParcel stores the version, the connection info
 * and the session info as fields 1, 2 and 3 in one length-prefixed block, the same layout
 * ConnectionInfo uses.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.ParcelableVolumeInfo$2;

/**
 * Answer to a connection request: a version, the connection outcome and the session it opened.
 */
public final class ConnectionResponse extends AbstractParcelable {
    public static final Parcelable.Creator<ConnectionResponse> CREATOR = new ConnectionResponseCreator();
    final int version;
    final ConnectionInfo connectionInfo;
    final SessionInfo sessionInfo;

    ConnectionResponse(int version, ConnectionInfo connectionInfo, SessionInfo sessionInfo) {
        this.version = version;
        this.connectionInfo = connectionInfo;
        this.sessionInfo = sessionInfo;
    }

    public final ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public final SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(-45243);
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        ParcelableVolumeInfo$2.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        // The nested objects are written inside this block under their own field ids, with the
        // same flags passed through.
        ParcelableVolumeInfo$2.writeParcelable(parcel, 2, connectionInfo, flags, false);
        ParcelableVolumeInfo$2.writeParcelable(parcel, 3, sessionInfo, flags, false);
        int end = parcel.dataPosition();
        // Back-patches the placeholder written after the marker with the number of bytes the three
        // fields took.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
