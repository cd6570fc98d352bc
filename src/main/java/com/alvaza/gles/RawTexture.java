package com.alvaza.gles;

import android.opengl.GLES20;

/**
 * An empty RGBA texture of a size, drawn into as a render target
 * ({@link GLES20Canvas#beginRenderTarget}).
 */
public class RawTexture extends BasicTexture {

    public RawTexture(int width, int height, boolean opaque) {
        super(width, height, opaque);
    }

    @Override
    public int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * The texture's name; the texture is made on first use, so call on the GL thread.
     */
    @Override
    public int getId() {
        prepare();
        return id;
    }

    @Override
    void prepare() {
        if (id == 0) {
            id = newTextureName(GLES20.GL_TEXTURE_2D);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
    }
}
