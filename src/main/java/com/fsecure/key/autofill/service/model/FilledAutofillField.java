/*
 * Immutable pair of a field type name and its text that travels between components as a
 * Parcelable. writeToParcel and CREATOR must stay in step: both handle the same two strings in the
 * same order.
 */
package com.fsecure.key.autofill.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One field that autofill filled in another app: its type name ("username", "password", ...) and
 * its text, handed to the entry screen in a bundle.
 */
public final class FilledAutofillField implements Parcelable {
    private final String fieldTypeName;
    private final String textValue;

    public FilledAutofillField(String fieldTypeName, String textValue) {
        this.fieldTypeName = fieldTypeName;
        this.textValue = textValue;
    }

    public final String getFieldTypeName() {
        return fieldTypeName;
    }

    public final String getTextValue() {
        return textValue;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type name is written first and the text second, the order createFromParcel reads
        // them back; changing one side alone would swap the two values.
        dest.writeString(fieldTypeName);
        dest.writeString(textValue);
    }

    public static final Creator<FilledAutofillField> CREATOR = new Creator<FilledAutofillField>() {
        @Override
        public FilledAutofillField createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills the type name
            // and the second the text, matching writeToParcel.
            return new FilledAutofillField(in.readString(), in.readString());
        }

        @Override
        public FilledAutofillField[] newArray(int size) {
            return new FilledAutofillField[size];
        }
    };
}
