/*
 * Transition that shows both clips without animation and loads its second clip's media from a
 * stored path. The path is written to the parcel after the superclass data and read back in the
 * same order. prepareEffect applies the path to the to-clip, so an instance built by CREATOR only
 * gets that media once prepareEffect runs.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VisualM;

public class TApng extends TransitionM {
    /**
     * Media path for the to-clip. Reading and writing must both keep it right after the
     * superclass's parcel data.
     */
    private String path;

    private TApng() {
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        path = in.readString();
    }

    @Override
    protected boolean prepareEffect(EnhanceVideoEditor enhanceVideoEditor) {
        // The display rect falls back from the source rect to the crop rect to the full transition
        // size. For example, an empty source and crop rect on a 1280x720 transition gives (0, 0,
        // 1280, 720).
        getFromClip().setAnimationType(VisualM.AnimationType.STATIC);
        Rect rect = resolveFromClip(true).getSourceRect();
        if (rect.isEmpty()) {
            rect = resolveFromClip(true).getCropRect();
        }

        if (rect.isEmpty()) {
            rect.set(0, 0, getWidth(), getHeight());
        }
        getFromClip().setOffset(0, 0);
        getFromClip().setDisplayRect(rect);

        getToClip().setAnimationType(VisualM.AnimationType.STATIC);
        // The path is set before the crop rect is resolved below.
        getToClip().setMediaPath(path);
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

    public static final Parcelable.Creator<TApng> CREATOR = new Parcelable.Creator<TApng>() {
        @Override
        public TApng createFromParcel(Parcel in) {
            TApng transition = new TApng();
            transition.readFromParcel(in);
            return transition;
        }

        @Override
        public TApng[] newArray(int size) {
            return new TApng[size];
        }
    };
}
