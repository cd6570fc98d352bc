/*
 * Directional shader transition on effect 3 with direction (0, -1) and a decelerating
 * interpolator. Its parcel holds only superclass state.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

public class TUp extends TCustomShaderBase {
    private TUp() {
    }

    public TUp(MGroup m1, MGroup m2,
               int duration) {
        super(m1, m2,
                3, TRight.createDirection(0, -1), duration);
        // Replaces the LINER interpolator that the base constructor set.
        interpolator = VisualM.Interpolator2.DECELERATE;
    }

    public static final Parcelable.Creator<TUp> CREATOR = new Parcelable.Creator<TUp>() {
        public TUp createFromParcel(Parcel src) {
            TUp trans = new TUp();
            trans.readFromParcel(src);
            return trans;
        }

        public TUp[] newArray(int size) {
            return new TUp[size];
        }
    };
}
