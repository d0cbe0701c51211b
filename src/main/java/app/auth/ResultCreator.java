/*
 * Parcelable creator that rebuilds SessionInfo from a tagged parcel. It reads an object header
 * giving the end position, then loops over field headers, reading fields 1 to 5 and skipping any
 * other ID, until that end. It then closes the header and builds the SessionInfo from the values
 * read.
 */
package app.auth;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class ResultCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      // Arrays are typed as SessionInfo to match the objects createFromParcel returns.
      return new SessionInfo[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelUtil.beginObjectHeader(parcel);
      // These defaults are kept for any field absent from the parcel, such as version 0 and a null
      // binder.
      int version = 0;
      IBinder binder = null;
      ConnectionInfo connectionInfo = null;
      boolean canRead = false;
      boolean canWrite = false;

      // Fields may appear in any order. Unknown IDs are skipped so that parcels carrying extra
      // fields still read.
      while(parcel.dataPosition() < end) {
         int header = ParcelUtil.readFieldHeader(parcel);
         switch(ParcelUtil.getFieldId(header)) {
         case 1:
            version = ParcelUtil.readInt(parcel, header);
            break;
         case 2:
            binder = ParcelUtil.readBinder(parcel, header);
            break;
         case 3:
            connectionInfo = ParcelUtil.readParcelable(parcel, header, ConnectionInfo.CREATOR);
            break;
         case 4:
            canRead = ParcelUtil.readBoolean(parcel, header);
            break;
         case 5:
            canWrite = ParcelUtil.readBoolean(parcel, header);
            break;
         default:
            ParcelUtil.skipUnknownField(parcel, header);
         }
      }

      ParcelUtil.finishObjectHeader(parcel, end);
      return new SessionInfo(version, binder, connectionInfo, canRead, canWrite);
   }
}
