/*
 * Directional shader transition on effect 3 with direction (1, 0) and a decelerating interpolator.
 * Its parcel holds only superclass state.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

public class TLeft extends TCustomShaderBase {
    private TLeft() {
    }

    public TLeft(MGroup m1, MGroup m2,
                 int duration) {
        super(m1, m2,
                3, TRight.createDirection(1, 0), duration);
        // Replaces the LINER interpolator that the base constructor set.
        interpolator = VisualM.Interpolator2.DECELERATE;
    }

    public static final Parcelable.Creator<TLeft> CREATOR = new Parcelable.Creator<TLeft>() {
        public TLeft createFromParcel(Parcel in) {
            TLeft trans = new TLeft();
            trans.readFromParcel(in);
            return trans;
        }

        public TLeft[] newArray(int size) {
            return new TLeft[size];
        }
    };
}
