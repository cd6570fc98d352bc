/*
 * Models a blended visual layer whose blend mode (low 32 bits) and blend parameter (high 32 bits)
 * share array value 6. It blends either a main media path with a mix path, or a placeholder main
 * picture with a top-level MGroup of mixes. It links those objects' native handles into array slot
 * 2 at indexes 1 and 2. clearLinks unlinks them, and the parcel methods write each linked object
 * behind a presence byte.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;

import com.alvaza.models.BlendParameters;

public class BlendVisualM extends VisualM {
    /**
     * Placeholder image created when no main path is given; setPictureParams applies filters to
     * it.
     */
    private ImageObject mainPicture;
    private MGroup mixGroup;

    public BlendVisualM(BlendVisualM mf) {
        super(mf);
        // The copy shares the same picture and group objects with its source.
        mainPicture = mf.mainPicture;
        mixGroup = mf.mixGroup;
    }

    /**
     * Used by CREATOR before the state is read from the parcel.
     */
    private BlendVisualM() {
    }

    public BlendVisualM(String path, int duration, int outWidth, int outHeight) {
        this(path, duration, outWidth, outHeight, 2, null);
    }

    public BlendVisualM(String path, int duration, int outWidth, int outHeight, int mixMode) {
        this(path, duration, outWidth, outHeight, mixMode, null);
    }

    public BlendVisualM(String path, int duration, int outWidth, int outHeight, int mixMode, String mixPath) {
        setDuration(duration);
        setWidth(outWidth);
        setHeight(outHeight);
        // The mode must be set before setBlendParam, which writes only when the mode is 4.
        setBlendMode(mixMode);
        setBlendParam(0);
        setMediaPath(path);
        // With no path, a placeholder picture is created and linked at slot 2, index 1.
        if (path == null) {
            mainPicture = new ImageObject();
            mainPicture.setMediaPath("Main_Picture");
            native_setArrayData(2, 1, mainPicture.m_lNativeHandle);
        }
        // Modes 4 and 5 need a second source: the mix path, or else the main path itself with
        // blend parameter 1, which is stored only in mode 4.
        if (mixMode == 4 || mixMode == 5) {
            if (mixPath != null) {
                addPath(1, 0L, mixPath);
            } else {
                if (path == null) {
                    throw new IllegalArgumentException("Mix media path invalid.");
                }
                addPath(1, 0L, path);
                setBlendParam(1);
            }
        } else {
            // Other modes need at least one of the two paths.
            if (path == null && mixPath == null) {
                throw new IllegalArgumentException("Mix media path invalid.");
            }
        }
    }

    public BlendVisualM(int duration, int blendMode) {
        setRawData(duration, (byte[]) null);
        setBlendMode(blendMode);
        setBlendParam(0);
    }

    public BlendVisualM(int mixMode, MGroup mixes) {
        if (mixes == null) {
            throw new NullPointerException("Blend mix group  is null");
        }
        // Only a top-level group is accepted.
        if (mixes.getGroup() != null) {
            throw new IllegalArgumentException("Blend mix group can`t be child group.");
        }
        setDuration(0);
        setWidth(0);
        setHeight(0);
        setBlendMode(mixMode);
        setBlendParam(0);
        setMediaPath((String) null);
        mainPicture = new ImageObject();
        mainPicture.setMediaPath("Main_Picture");
        mixGroup = mixes;
        // The group's timeline is reset to 0..0 and its SEO children are un-centered before the
        // group is linked.
        mixes.setTimeline(0, 0);
        for (int i = 0; i < mixes.childCount(); i++) {
            VisualM v = mixes.childAt(i);
            if (v instanceof SEO) {
                ((SEO) v).setCentered(false);
            }
        }
        // The picture goes to index 1 and the group to index 2 of slot 2.
        native_setArrayData(2, 1, mainPicture == null ? 0 : mainPicture.m_lNativeHandle);
        native_setArrayData(2, 2, mixGroup == null ? 0 : mixGroup.m_lNativeHandle);
    }

    private void setBlendMode(int mixMode) {
        // Keeps the high 32 bits, the blend parameter, and replaces the low bits with the mode;
        // mode 4 with parameter 1 stores 0x100000004.
        setArrayValue(6, (getArrayValue(6) & 0xffffffff00000000L) | (mixMode));
    }

    @Override
    public M copy() {
        return new BlendVisualM(this);
    }

    @Override
    protected int getMediaType() {
        return 6;
    }

    @Override
    @Deprecated
    public VisualM setBlendParameters(BlendParameters params) {
        // Ignores the parameters and returns this unchanged.
        return this;
    }

    @Override
    public void setDuration(int i) {
        super.setDuration(i);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads the presence byte before each linked object in the same order writeToParcel writes
        // them.
        if (in.readByte() == 1) {
            mainPicture = in.readParcelable(ImageObject.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            mixGroup = in.readParcelable(MGroup.class.getClassLoader());
        }
    }

    @Override
    public boolean setClipRange(int start, int end) {
        // Mode 65536 refuses any clip range.
        if (this.getBlendMode() == 65536) {
            throw new IllegalArgumentException("Not supported!");
        }
        return super.setClipRange(start, end);
    }

    public boolean setPictureParams(int id, FilterParams param) {
        if (mainPicture != null) {
            // Auto-split is turned off before the filter is committed to the placeholder; the
            // method returns false when there is no placeholder.
            mainPicture.setAutoSplit(false);
            mainPicture.addFilterAndCommit(id, param);
            return true;
        }
        return false;
    }

    public int getBlendMode() {
        // The cast to int keeps only the low 32 bits, which hold the mode.
        return (int) getArrayValue(6);
    }

    @Override
    public boolean setTimeline(int start, int end) {
        // Rejects only when both ends are positive and end comes before start: 5000..3000 throws,
        // while 0..3000 passes.
        if (end > 0 && start > 0 && (end - start) < 0) {
            throw new IllegalArgumentException("Timeline range invalid!");
        }
        return super.setTimeline(start, end);
    }

    public void setMaskFlag(boolean mask) {
        if (mask) {
            // The mask state is flag bit 16.
            addFlags(16L);
        } else {
            clearFlags(16L);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public void setColorKey(int color) {
        // The color key filter applies only in mode 8; in other modes the call does nothing.
        if (getBlendMode() == 8) {
            addFilterAndCommit(0, new FilterParams(color).putInt("colorKey", color));
        }
    }

    @Override
    public void clearLinks() {
        mainPicture = null;
        mixGroup = null;
        native_setArrayData(2, 1, 0L);
        native_setArrayData(2, 2, 0L);
        super.clearLinks();
    }

    public void setBlendParam(int blendParam) {
        if (getBlendMode() == 4) {
            // Replaces the high 32 bits and keeps the mode; the call is ignored unless the mode is
            // 4.
            setArrayValue(6, (getArrayValue(6) & 0xffffffffL) | ((long) blendParam << 32));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each linked object is written after a presence byte, 1 if it exists and 0 if not.
        if (mainPicture != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mainPicture, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mixGroup != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mixGroup, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public static final Creator<BlendVisualM> CREATOR = new Creator<BlendVisualM>() {
        @Override
        public BlendVisualM createFromParcel(Parcel source) {
            BlendVisualM media = new BlendVisualM();
            media.readFromParcel(source);
            return media;
        }

        @Override
        public BlendVisualM[] newArray(int size) {
            return new BlendVisualM[size];
        }
    };
}
