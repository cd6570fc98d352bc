/*
 * Shader transition whose effect index and params are chosen by the caller, unlike the fixed
 * subclasses. It widens setShaderParams to public, so outside code can replace the params after
 * construction. Each such call clears the earlier native params and refreshes the effect id in the
 * native flags.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

public class TCustomShader extends TCustomShaderBase {
    private TCustomShader() {
    }

    public TCustomShader(MGroup m1, MGroup m2, int type, VisualM.FilterParams params, int duration) {
        super(m1, m2, type, params, duration);
    }

    @Override
    public void setShaderParams(int index, VisualM.FilterParams params) {
        super.setShaderParams(index, params);
    }

    public static final Parcelable.Creator<TCustomShader> CREATOR = new Parcelable.Creator<TCustomShader>() {
        public TCustomShader createFromParcel(Parcel in) {
            TCustomShader transition = new TCustomShader();
            transition.readFromParcel(in);
            return transition;
        }

        public TCustomShader[] newArray(int size) {
            return new TCustomShader[size];
        }
    };
}
