/*
 * Shader transition on effect 1 with no params passed, so the base writes a default FilterParams.
 * It keeps the base's LINER interpolator and adds no state of its own.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;

public class TOverlap extends TCustomShaderBase {
    private TOverlap() {
    }

    public TOverlap(MGroup m1, MGroup m2,
                    int duration) {
        super(m1, m2,
                1, duration);
    }

    public static final Parcelable.Creator<TOverlap> CREATOR = new Parcelable.Creator<TOverlap>() {
        public TOverlap createFromParcel(Parcel src) {
            TOverlap trans = new TOverlap();
            trans.readFromParcel(src);
            return trans;
        }

        public TOverlap[] newArray(int size) {
            return new TOverlap[size];
        }
    };
}
