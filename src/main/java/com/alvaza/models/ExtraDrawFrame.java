package com.alvaza.models;

import android.opengl.Matrix;

/**
 * 外部渲染数据
 */
public class ExtraDrawFrame {
    //纹理类型
    public final static int FRAME_TYPE_NORMAL = 0;
    /**
     * These values go in flags to say how textureId is sampled.
     */
    public final static int FRAME_TYPE_OES = 1;
    public final static int FRAME_TYPE_BGRA = 2;

    public int textureId; // 纹理id
    public int width; // 宽
    public int height; // 高
    public int degress; // 旋转角度
    public int flags; // 纹理类型
    public float[] transforms;

    /**
     * transforms starts as a 4x4 identity matrix, so frames are untransformed unless it is set.
     */
    public ExtraDrawFrame() {
        transforms = new float[16];
        Matrix.setIdentityM(transforms, 0);
    }
}
