package com.alvaza.gles;

import java.util.ArrayList;
import java.util.List;

/**
 * A GL texture drawn by {@link GLES20Canvas}: its name, size, target, and how it is drawn
 * (upside down, opaque). A recycled texture's name is deleted by the canvas on its GL thread
 * ({@link GLES20Canvas#deleteRecycledResources()}).
 */
public abstract class BasicTexture {
    private static final List<Integer> RECYCLED = new ArrayList<>();

    protected int id;
    protected int width;
    protected int height;
    private boolean flipVertically;
    private boolean opaque;

    protected BasicTexture(int width, int height, boolean opaque) {
        this.width = width;
        this.height = height;
        this.opaque = opaque;
    }

    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFlipperVertically(boolean flip) {
        flipVertically = flip;
    }

    public boolean isFlippedVertically() {
        return flipVertically;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    public boolean isOpaque() {
        return opaque;
    }

    /**
     * GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES.
     */
    public abstract int getTarget();

    /**
     * Makes the texture's name and contents before it is drawn or drawn into (on the GL thread).
     */
    abstract void prepare();

    /**
     * Whether recycle gives the name back (a texture made elsewhere stays its maker's).
     */
    boolean ownsName() {
        return true;
    }

    public void recycle() {
        if (id != 0 && ownsName()) {
            synchronized (RECYCLED) {
                RECYCLED.add(id);
            }
        }
        id = 0;
    }

    static int[] takeRecycled() {
        synchronized (RECYCLED) {
            int[] ids = new int[RECYCLED.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = RECYCLED.get(i);
            }
            RECYCLED.clear();
            return ids;
        }
    }

    static int newTextureName(int target) {
        int[] names = new int[1];
        android.opengl.GLES20.glGenTextures(1, names, 0);
        android.opengl.GLES20.glBindTexture(target, names[0]);
        android.opengl.GLES20.glTexParameteri(target, android.opengl.GLES20.GL_TEXTURE_MIN_FILTER, android.opengl.GLES20.GL_LINEAR);
        android.opengl.GLES20.glTexParameteri(target, android.opengl.GLES20.GL_TEXTURE_MAG_FILTER, android.opengl.GLES20.GL_LINEAR);
        android.opengl.GLES20.glTexParameteri(target, android.opengl.GLES20.GL_TEXTURE_WRAP_S, android.opengl.GLES20.GL_CLAMP_TO_EDGE);
        android.opengl.GLES20.glTexParameteri(target, android.opengl.GLES20.GL_TEXTURE_WRAP_T, android.opengl.GLES20.GL_CLAMP_TO_EDGE);
        return names[0];
    }
}
