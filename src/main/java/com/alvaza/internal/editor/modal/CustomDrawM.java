/*
 * Makes a timeline item whose pixels come from a subclass's draw(Canvas, float). It registers with
 * the native record as a 1x1 source holding its own id, and it resizes itself to the editor area.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class CustomDrawM extends ImageObject {
    // Divisor that turns the integer draw time into the float time of draw(Canvas, float)
    private final float timeScale = 1E08F;

    public CustomDrawM(int duration) {
        super();
        // The id is the hashCode that M's constructor stored. It is packed into four little-endian
        // bytes and passed to super.setSourceBytes directly, because this class's own override
        // throws.
        ByteBuffer bytes = ByteBuffer.allocate(4);
        bytes.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) bytes).rewind();
        bytes.putInt(getId());
        super.setSourceBytes(bytes.array(), 1, 1);
        setSourceDuration(duration);
        setSortWeight(0);
        setAnimationType(VisualM.AnimationType.STATIC);
        setFlagEnabled(true);
    }

    @Override
    protected int getMediaType() {
        return 8;
    }

    @Override
    public ImageObject setSourceBytes(byte[] data, int width, int height) {
        return setMediaSourceBytes(data, width, height);
    }

    public final CustomDrawM setMediaSourceBytes(byte[] data, int width,
                                                 int height) {
        // Every setSourceBytes call made through this class ends here, so the source set by the
        // constructor cannot be replaced that way.
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    @Override
    public void onSizeChanged(int width, int height, EnhanceVideoEditor ver) {
        super.onSizeChanged(width, height, ver);
        // After ImageObject's own handling, the stored size and display rect are both set to the
        // full new area.
        setWidth(width);
        setHeight(height);
        setDisplayRect(new Rect(0, 0, width, height));
    }

    public abstract void draw(Canvas canvas, float time);

    public final void draw(Canvas canvas, int time) {
        // The float division by 1E08F does not truncate, so an integer time of 250000000 arrives
        // as 2.5f.
        draw(canvas, time / timeScale);
    }

    public void setFlagEnabled(boolean enabled) {
        if (enabled) addFlags(0x2);
        else clearFlags(0x2);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    private CustomDrawM() {
        super();
    }
}
