package com.alvaza.gles;

/**
 * A texture made elsewhere (a camera or decoder frame, GL_TEXTURE_EXTERNAL_OES or GL_TEXTURE_2D),
 * drawn by the canvas; recycle leaves the texture to its maker.
 */
public class ExtTexture extends BasicTexture {
    private final int target;

    public ExtTexture(GLES20Canvas canvas, int target, int textureId) {
        super(canvas.getWidth(), canvas.getHeight(), true);
        this.target = target;
        this.id = textureId;
    }

    @Override
    public int getTarget() {
        return target;
    }

    @Override
    void prepare() {
    }

    @Override
    boolean ownsName() {
        return false;
    }
}
