package com.pelvovik.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

/**
 * Writes a Parcelable as text (its parcel in base64) and reads it back, so that objects the
 * engine parcels can be kept inside a draft's json.
 */
public class ParcelableUtils2 {

    private ParcelableUtils2() {
    }

    public static String marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * @return the object, or null when the text is no parcel of it
     */
    public static <T> T unmarshall(String text, Parcelable.Creator<T> creator) {
        byte[] bytes;
        try {
            bytes = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
