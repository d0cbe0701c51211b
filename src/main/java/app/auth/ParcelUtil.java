/*
 * Parses a parcel laid out as an object header followed by id-tagged fields; a reader calls
 * beginObjectHeader to get the object's end, loops reading field headers and dispatching on
 * getFieldId to the typed readers or skipUnknownField, then calls finishObjectHeader with that
 * end. Each typed reader first takes the field size from the header, and the variable-size readers
 * then set the position to exactly that size past the payload start, so the parcel is left at the
 * next header whatever the nested read consumed.
 */
package app.auth;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the id-tagged fields that ParcelableVolumeInfo$2 writes: an object header (id 0x4F45 and
 * its length), then per field a header int (size << 16 | id, or id | 0xFFFF0000 and a size int).
 */
final class ParcelUtil {
    private static final int OBJECT_HEADER = 0x4F45;

    private ParcelUtil() {
    }

    static final class ParseException extends RuntimeException {
        ParseException(String message) {
            super(message);
        }
    }

    /** Reads the object header and returns where the object ends. */
    static int validateObjectHeader(Parcel parcel) {
        // The object header uses the same header format as a field, so its size may also sit in a
        // separate int.
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (getFieldId(header) != OBJECT_HEADER) {
            throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        // For example start 8 and size 40 give end 48, which must not exceed dataSize; a negative
        // size read from the extra int gives an end below start and fails.
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    static int beginObjectHeader(Parcel parcel) {
        return validateObjectHeader(parcel);
    }

    static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    static int readFieldHeader(Parcel parcel) {
        return readHeader(parcel);
    }

    static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    static int readSize(Parcel parcel, int header) {
        // Header 0x00040007 gives id 7 and size 4 from the top 16 bits; header 0xFFFF0003 has all
        // top bits set, so the size is the next int in the parcel.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? header >> 16 & 0xFFFF : parcel.readInt();
    }

    private static void ensureSize(Parcel parcel, int header, int wanted) {
        int size = readSize(parcel, header);
        // Fixed-width values must declare exactly 4 bytes; unlike the variable-size readers these
        // do not reposition afterwards.
        if (size != wanted) {
            throw new ParseException("Expected size " + wanted + " got " + size + " (0x" + Integer.toHexString(size) + ")");
        }
    }

    static int readInt(Parcel parcel, int header) {
        ensureSize(parcel, header, 4);
        return parcel.readInt();
    }

    static boolean readBoolean(Parcel parcel, int header) {
        ensureSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // A zero size returns null and consumes no payload.
        if (size == 0) {
            return null;
        }
        int position = parcel.dataPosition();
        String value = parcel.readString();
        // Jumps to the declared end rather than relying on how far readString moved.
        parcel.setDataPosition(position + size);
        return value;
    }

    static IBinder readBinder(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        int position = parcel.dataPosition();
        IBinder value = parcel.readStrongBinder();
        parcel.setDataPosition(position + size);
        return value;
    }

    static Bundle readBundle(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        int position = parcel.dataPosition();
        Bundle value = parcel.readBundle(ParcelUtil.class.getClassLoader());
        parcel.setDataPosition(position + size);
        return value;
    }

    static <T> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        int position = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(position + size);
        return value;
    }

    static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return createParcelable(parcel, header, creator);
    }

    /** An array: its length, then per element 0 for null or its byte length and bytes. */
    static <T> T[] createTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        int position = parcel.dataPosition();
        T[] values = creator.newArray(parcel.readInt());
        for (int i = 0; i < values.length; i++) {
            int length = parcel.readInt();
            if (length != 0) {
                int start = parcel.dataPosition();
                values[i] = creator.createFromParcel(parcel);
                // Each element is skipped by its own declared length, and after the loop the whole
                // field is skipped by its size.
                parcel.setDataPosition(start + length);
            }
        }
        parcel.setDataPosition(position + size);
        return values;
    }

    static void skipUnknownField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // Moves the position by the declared size without reading the payload.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** Fails unless reading stopped exactly at the object's end. */
    static void ensureAtEnd(Parcel parcel, int end) {
        // Stopping short of the end fails just as reading past it does, so every field up to the
        // end must have been consumed.
        if (parcel.dataPosition() != end) {
            throw new ParseException("Overread allowed size end=" + end);
        }
    }

    static void finishObjectHeader(Parcel parcel, int end) {
        ensureAtEnd(parcel, end);
    }
}
