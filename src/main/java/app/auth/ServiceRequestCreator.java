/*
 * Reads a ServiceRequest from a parcel written as an object header followed by tagged fields. Each
 * field's header carries its id, and the switch routes it to the matching reader. The loop stops
 * at the end position taken from the object header. Fields absent from the parcel keep their
 * defaults of 0, null or false.
 */
package app.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

/**
 * Rebuilds a ServiceRequest from the fields its writeToParcel writes (ids 1 to 12, 9 unused).
 */
final class ServiceRequestCreator implements Parcelable.Creator<ServiceRequest> {
    @Override
    public final ServiceRequest[] newArray(int size) {
        return new ServiceRequest[size];
    }

    @Override
    public final ServiceRequest createFromParcel(Parcel parcel) {
        // The returned end bounds the loop, so bytes past this object are not read as its fields.
        int end = ParcelUtil.validateObjectHeader(parcel);
        int interfaceVersion = 0;
        int serviceId = 0;
        int clientVersion = 0;
        String packageName = null;
        IBinder accountBinder = null;
        Scope[] scopes = null;
        Bundle extras = null;
        Account account = null;
        ServiceFeature[] requiredFeatures = null;
        ServiceFeature[] optionalFeatures = null;
        boolean enableFlag = false;
        while (parcel.dataPosition() < end) {
            int header = ParcelUtil.readHeader(parcel);
            // Fields may come in any order; a repeated id overwrites the value read before it.
            switch (ParcelUtil.getFieldId(header)) {
                case 1:
                    interfaceVersion = ParcelUtil.readInt(parcel, header);
                    break;
                case 2:
                    serviceId = ParcelUtil.readInt(parcel, header);
                    break;
                case 3:
                    clientVersion = ParcelUtil.readInt(parcel, header);
                    break;
                case 4:
                    packageName = ParcelUtil.readString(parcel, header);
                    break;
                case 5:
                    accountBinder = ParcelUtil.readBinder(parcel, header);
                    break;
                case 6:
                    scopes = ParcelUtil.createTypedArray(parcel, header, Scope.CREATOR);
                    break;
                case 7:
                    extras = ParcelUtil.readBundle(parcel, header);
                    break;
                case 8:
                    account = ParcelUtil.createParcelable(parcel, header, Account.CREATOR);
                    break;
                case 10:
                    requiredFeatures = ParcelUtil.createTypedArray(parcel, header, ServiceFeature.CREATOR);
                    break;
                case 11:
                    optionalFeatures = ParcelUtil.createTypedArray(parcel, header, ServiceFeature.CREATOR);
                    break;
                case 12:
                    enableFlag = ParcelUtil.readBoolean(parcel, header);
                    break;
                default:
                    // Ids with no case, 9 among them, are skipped, so a parcel carrying extra
                    // fields still reads.
                    ParcelUtil.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks the read position against end before the request is built.
        ParcelUtil.ensureAtEnd(parcel, end);
        return new ServiceRequest(interfaceVersion, serviceId, clientVersion, packageName, accountBinder, scopes, extras, account, requiredFeatures, optionalFeatures, enableFlag);
    }
}
