package com.alvaza.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A picture uploaded as a texture when first drawn.
 */
public class BitmapTexture extends BasicTexture {
    private Bitmap bitmap;

    public BitmapTexture(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight(), !bitmap.hasAlpha());
        this.bitmap = bitmap;
    }

    @Override
    public int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    void prepare() {
        if (id == 0 && bitmap != null && !bitmap.isRecycled()) {
            id = newTextureName(GLES20.GL_TEXTURE_2D);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }

    /**
     * Gives the texture back; the picture stays its owner's.
     */
    @Override
    public void recycle() {
        super.recycle();
        bitmap = null;
    }
}
