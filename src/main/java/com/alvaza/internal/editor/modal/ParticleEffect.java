package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;

/**
 * A visual clip whose content is a native byte block; filters, quads and clip ranges throw.
 */
public final class ParticleEffect
        extends VisualM {
    public static final Parcelable.Creator<ParticleEffect> CREATOR = new Parcelable.Creator<ParticleEffect>() {
        @Override
        public ParticleEffect createFromParcel(Parcel in) {
            return new ParticleEffect(in);
        }

        @Override
        public ParticleEffect[] newArray(int size) {
            return new ParticleEffect[size];
        }
    };

    protected ParticleEffect() {
    }

    private ParticleEffect(Parcel in) {
        readFromParcel(in);
    }

    public ParticleEffect(ParticleEffect other) {
        super(other);
    }

    /**
     * A particle clip drawn from the emitter settings block given (see models.Particle).
     */
    public ParticleEffect(byte[] data) {
        setData(data);
    }

    /**
     * Replaces the emitter settings block.
     */
    public void setData(byte[] data) {
        native_setData(0, data);
    }

    /**
     * Whether the emitter sends out particles.
     */
    public void setEnabled(boolean enabled) {
        native_setData(18, enabled ? 1 : 0);
    }

    /**
     * Whether the emission starts over once it has run its length.
     */
    public void setLooping(boolean looping) {
        native_setData(19, looping ? 1 : 0);
    }

    /**
     * The point the particles come from (or are drawn to), 0 to 1 of the picture on each side;
     * kept in one slot, x in the high half.
     */
    public void setCenter(float x, float y) {
        native_setData(22, (long) Float.floatToIntBits(x) << 32 | (Float.floatToIntBits(y) & 0xFFFFFFFFL));
    }

    @Override
    public M copy() {
        return new ParticleEffect(this);
    }

    @Override
    protected int getMediaType() {
        return 9;
    }

    @Override
    public VisualM addFilter(int caMagic, VisualM.FilterParams params) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public VisualM addFilter(int caMagic, VisualM.FilterParams params, boolean clean) {
        throw new RuntimeException("Not support!");
    }

    public VisualM clearFilters(boolean clean) {
        throw new RuntimeException("Not support!");
    }

    private Rect bounds = new Rect();

    /**
     * Does nothing, so a resize never changes this clip's size.
     */
    @Override
    public void onSizeChanged(int width, int height, EnhanceVideoEditor editor) {
    }

    /**
     * The native data block follows the base fields, matching writeToParcel.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        native_setData(0, in.createByteArray());
    }

    @Override
    public void setQuad(PointQuad points, int rotation, int flipMode) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public boolean setClipRange(int clipStart, int clipEnd) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(0));
    }
}
