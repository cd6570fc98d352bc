/*
 * Blink transition on shader effect 4, with the fill color passed as the filter params. Keyframes
 * are switched off at construction and stay off on every later setKeyframesEnabled call.
 * Subclasses such as TBlinkBlack change only the color.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

public class TBlinkWhite extends TCustomShaderBase {

    protected TBlinkWhite() {
    }

    public TBlinkWhite(MGroup m1, MGroup m2,
                       int duration) {
        // Defaults the fill color to white.
        this(m1, m2, duration, Color.WHITE);
    }

    protected TBlinkWhite(MGroup m1, MGroup m2, int duration, int color) {
        super(m1, m2,
                4,
                new VisualM.FilterParams(color), duration);
        // The override below turns any argument into false, so this call and every later one
        // disable keyframes.
        setKeyframesEnabled(false);
    }

    @Override
    public M setKeyframesEnabled(boolean mask) {
        // masking always stays off
        return super.setKeyframesEnabled(false);
    }

    public static final Parcelable.Creator<TBlinkWhite> CREATOR = new Parcelable.Creator<TBlinkWhite>() {
        public TBlinkWhite createFromParcel(Parcel in) {
            TBlinkWhite trans = new TBlinkWhite();
            trans.readFromParcel(in);
            return trans;
        }

        public TBlinkWhite[] newArray(int size) {
            return new TBlinkWhite[size];
        }
    };
}
