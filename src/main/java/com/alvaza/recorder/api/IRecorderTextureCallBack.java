package com.alvaza.recorder.api;

/**
 * Hook that lets the caller process each preview texture before it is recorded.
 */
public interface IRecorderTextureCallBack {

    /**
     * Flag bit used to mark an external OES texture.
     */
    int FLAG_OES_TEXTURE = 1;

    /**
     * 通过该接口获取GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES = 0x8D65
     *
     * @param textureId   GLenum texture
     * @param matrix      纹理变换矩阵
     * @param textureMode GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES
     * @return 需要返回一个textureID，用于录制使用，尽量和传入的textureId保持一致
     */
    int onDrawFrame(int textureId, float[] matrix, int textureMode);
}
