/*
 * Directional shader transition on effect 3 with direction (-1, 0) and a decelerating
 * interpolator. It also holds the helper that TLeft, TUp and TDown use to build their direction
 * params.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

public class TRight extends TCustomShaderBase {
    private TRight() {
    }

    public TRight(MGroup m1, MGroup m2,
                  int duration) {
        super(m1, m2,
                3, createDirection(-1, 0), duration);
        interpolator = VisualM.Interpolator2.DECELERATE;
    }

    public static final Parcelable.Creator<TRight> CREATOR = new Parcelable.Creator<TRight>() {
        public TRight createFromParcel(Parcel in) {
            TRight trans = new TRight();
            trans.readFromParcel(in);
            return trans;
        }

        public TRight[] newArray(int size) {
            return new TRight[size];
        }
    };

    /**
     * Builds params with a single PointF entry named direction. Callers pass (-1, 0) here, (1, 0)
     * in TLeft, (0, -1) in TUp and (0, 1) in TDown.
     */
    static VisualM.FilterParams createDirection(float x, float y) {
        return new VisualM.FilterParams().putPointF("direction", new PointF(x, y));
    }
}
