/*
 * Name and version travel through a Parcel in a fixed order, string then long, and the same pair
 * defines equality and hash, so features that survive a round trip still compare equal.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feature a request needs or can use: its name and version.
 */
public final class ServiceFeature implements Parcelable {
    public static final Parcelable.Creator<ServiceFeature> CREATOR = new Parcelable.Creator<ServiceFeature>() {
        @Override
        public ServiceFeature createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: name, then version.
            return new ServiceFeature(in.readString(), in.readLong());
        }

        @Override
        public ServiceFeature[] newArray(int size) {
            return new ServiceFeature[size];
        }
    };
    final String name;
    final long version;

    public ServiceFeature(String name, long version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof ServiceFeature && ((ServiceFeature) o).name.equals(name) && ((ServiceFeature) o).version == version;
    }

    @Override
    public final int hashCode() {
        // Needs a non-null name; e.g. name "a" (hash 97) with version 2 gives 97 × 31 + 2 = 3009.
        return name.hashCode() * 31 + Long.hashCode(version);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(version);
    }
}
