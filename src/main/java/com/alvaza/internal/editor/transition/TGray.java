/*
 * Shader transition on effect 2 that replaces the to-clip's media with a file given at
 * construction. The path is written to the parcel after the superclass data and read back in the
 * same order. prepareEffect applies it to the to-clip every time it runs. That prepareEffect uses
 * MOVE animation without passing the interpolator and, unlike the base version, does not call
 * updateNativeFlags.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

import java.security.InvalidParameterException;

public class TGray extends TCustomShaderBase {
    private String path;

    private TGray() {
    }

    public TGray(MGroup m1, MGroup m2, String filename,
                 int duration) {
        // Uses the constructor without params, so the base writes a default FilterParams.
        super(m1, m2, 2, duration);
        // A null or empty filename throws InvalidParameterException.
        if (TextUtils.isEmpty(filename)) {
            throw new InvalidParameterException("gray file path is null");
        }
        this.path = filename;
    }

    @Override
    protected void readFromParcel(Parcel src) {
        super.readFromParcel(src);
        path = src.readString();
    }

    @Override
    protected boolean prepareEffect(EnhanceVideoEditor enhanceVideoEditor) {
        getFromClip().setAnimationType(VisualM.AnimationType.MOVE);
        Rect rect = resolveFromClip(true).getSourceRect();
        if (rect.isEmpty()) {
            rect = resolveFromClip(true).getCropRect();
        }

        if (rect.isEmpty()) {
            rect.set(0, 0, getWidth(), getHeight());
        }

        getFromClip().setOffset(0, 0);
        getFromClip().setDisplayRect(rect);

        getToClip().setAnimationType(VisualM.AnimationType.MOVE);
        // The media is set before the crop rect is resolved. The other setMedia arguments are 0, 0
        // and null.
        getToClip().setMedia(path, 0, 0, null);
        Rect rect1 = resolveToClip(true).getCropRect();
        if (rect1.isEmpty()) {
            rect1.set(0, 0, getWidth(), getHeight());
        }
        getToClip().setDisplayRect(rect1);
        getToClip().setOffset(0, 0);

        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<TGray> CREATOR = new Parcelable.Creator<TGray>() {
        public TGray createFromParcel(Parcel src) {
            TGray trans = new TGray();
            trans.readFromParcel(src);
            return trans;
        }

        public TGray[] newArray(int size) {
            return new TGray[size];
        }
    };
}
