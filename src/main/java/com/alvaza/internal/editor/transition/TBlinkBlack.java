/*
 * Black variant of TBlinkWhite. It only passes Color.BLACK as the fill color and adds no fields,
 * so its parcel holds only what the superclasses write.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;

public class TBlinkBlack extends TBlinkWhite {

    private TBlinkBlack() {
    }

    public TBlinkBlack(MGroup m1, MGroup m2,
                       int duration) {
        // The color reaches the shader params of effect 4 through the protected TBlinkWhite
        // constructor.
        super(m1, m2, duration, Color.BLACK);
    }

    public static final Parcelable.Creator<TBlinkBlack> CREATOR = new Parcelable.Creator<TBlinkBlack>() {
        public TBlinkBlack createFromParcel(Parcel in) {
            TBlinkBlack trans = new TBlinkBlack();
            trans.readFromParcel(in);
            return trans;
        }

        public TBlinkBlack[] newArray(int size) {
            return new TBlinkBlack[size];
        }
    };
}
