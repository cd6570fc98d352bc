package com.alvaza.base.lib.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Turns a Parcelable into a string (Base64 of its parcel) for preferences, and back.
 */
public class ParcelableUtils {

    public static String toParcelStr(Parcelable value) {
        if (value == null) {
            return "";
        }
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            parcel.recycle();
        }
    }

    /** @return the object read from the string, or null when the string is empty or unreadable */
    public static <T> T toParcelObj(String value, Parcelable.Creator<T> creator) {
        if (TextUtils.isEmpty(value) || creator == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            LogUtil.w("ParcelableUtils", "toParcelObj: " + e.getMessage());
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
