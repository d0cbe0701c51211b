/*
 * Parcelable request for a remote service that carries a service id, client and interface
 * versions, the calling package, an account or account binder, scopes, extras, and lists of
 * required and optional features. The public constructor fills defaults for a given service id,
 * while the package-private one takes every field. writeToParcel writes each field under a
 * numbered header and then patches the body length in front of it.
 */
package app.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.ParcelableVolumeInfo$2;

import com.google.android.gms.common.api.Scope;

// Parcelable request to a remote service.
public final class ServiceRequest extends AbstractParcelable {

    public static final Parcelable.Creator<ServiceRequest> CREATOR
      = new ServiceRequestCreator();

    private boolean enableFlag;
    Bundle extras;
    private int clientVersion;
    private final int interfaceVersion;
    private final int serviceId;
    Scope[] scopes;
    IBinder accountBinder;
    ServiceFeature[] requiredFeatures;
    String packageName;
    ServiceFeature[] optionalFeatures;
    Account account;

    public ServiceRequest(int serviceId) {
        // Defaults: interface version 4, the fixed client version, and enableFlag true; every
        // reference field stays null.
        this.interfaceVersion = 4;
        this.clientVersion = 12451000;
        this.serviceId = serviceId;
        this.enableFlag = true;
    }

    ServiceRequest(int interfaceVersion, int serviceId, int clientVersion, String packageName, IBinder accountBinder, Scope[] scopes, Bundle extras, Account account, ServiceFeature[] requiredFeatures, ServiceFeature[] optionalFeatures, boolean enableFlag) {
        this.interfaceVersion = interfaceVersion;
        this.serviceId = serviceId;
        this.clientVersion = clientVersion;
        // A package name equal to the literal is replaced by that literal; any other value,
        // including null, is stored as given.
        if ("com.google.android.gms".equals(packageName)) {
            this.packageName = "com.google.android.gms";
        } else {
            this.packageName = packageName;
        }
        // Below version 2 the binder is converted into an Account and accountBinder stays null.
        // From version 2 on, both the binder and the account are kept as given.
        if (interfaceVersion < 2) {
            this.account = accountBinder != null ? AccountHelper.toAccount(SessionInterface.SessionStub.asInterface(accountBinder)) : null;
        } else {
            this.accountBinder = accountBinder;
            this.account = account;
        }
        this.scopes = scopes;
        this.extras = extras;
        this.requiredFeatures = requiredFeatures;
        this.optionalFeatures = optionalFeatures;
        this.enableFlag = enableFlag;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A fixed leading int is followed by a zero placeholder that is overwritten with the body
        // length at the end.
        dest.writeInt(-45243);
        dest.writeInt(0);
        // pos marks the start of the body, just after the placeholder.
        int pos = dest.dataPosition();
        // Each int field is preceded by a header giving its field id and a size of 4 bytes.
        ParcelableVolumeInfo$2.writeHeader(dest, 1, 4);
        dest.writeInt(this.interfaceVersion);
        ParcelableVolumeInfo$2.writeHeader(dest, 2, 4);
        dest.writeInt(this.serviceId);
        ParcelableVolumeInfo$2.writeHeader(dest, 3, 4);
        dest.writeInt(this.clientVersion);
        ParcelableVolumeInfo$2.writeString(dest, 4, this.packageName);
        ParcelableVolumeInfo$2.writeIBinder(dest, 5, this.accountBinder);
        ParcelableVolumeInfo$2.writeTypedArray(dest, 6, this.scopes, flags, false);
        ParcelableVolumeInfo$2.writeBundle(dest, 7, this.extras, false);
        ParcelableVolumeInfo$2.writeParcelable(dest, 8, this.account, flags, false);
        // Field ids jump from 8 to 10; no field is written under id 9.
        ParcelableVolumeInfo$2.writeTypedArray(dest, 10, this.requiredFeatures, flags, false);
        ParcelableVolumeInfo$2.writeTypedArray(dest, 11, this.optionalFeatures, flags, false);
        ParcelableVolumeInfo$2.writeHeader(dest, 12, 4);
        dest.writeInt(this.enableFlag ? 1 : 0);
        int end = dest.dataPosition();
        // Example: with pos at 8 and end at 108, dataSize is 100, written at offset 4 over the
        // placeholder.
        int dataSize = end - pos;
        dest.setDataPosition(pos - 4);
        dest.writeInt(dataSize);
        // The position is restored to end so later writes follow this object's body.
        dest.setDataPosition(end);
    }
}
