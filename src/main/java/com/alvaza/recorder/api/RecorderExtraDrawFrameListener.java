package com.alvaza.recorder.api;

import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;

/**
 * Draws over the camera picture (beauty, stickers, cut-outs); set through
 * RecorderCore.setCameraExtraDrawListener. Each preview texture reaches onDrawFrame as an
 * ExtraDrawFrame, and the texture it returns is the one shown and recorded (0 keeps the camera's).
 */
public abstract class RecorderExtraDrawFrameListener implements ExtraDrawFrameListener,
        IRecorderTextureCallBackEx {
    private final ExtraDrawFrame frame = new ExtraDrawFrame();

    @Override
    public int onDrawFrame(int textureId, float[] matrix, int textureMode) {
        frame.textureId = textureId;
        frame.flags = (textureMode & FLAG_OES_TEXTURE) != 0 ? ExtraDrawFrame.FRAME_TYPE_OES
                : ExtraDrawFrame.FRAME_TYPE_NORMAL;
        if (matrix != null) {
            System.arraycopy(matrix, 0, frame.transforms, 0,
                    Math.min(matrix.length, frame.transforms.length));
        }
        return (int) onDrawFrame(frame, System.nanoTime(), null);
    }

    /**
     * The camera view calls this with the preview width, height and sensor orientation.
     */
    @Override
    public void onGetCameraPreviewSize(int width, int height, int rotation) {
        frame.width = width;
        frame.height = height;
        frame.degress = rotation;
    }

    @Override
    public void onDrawFrameEnd() {
    }

    /**
     * The GL context the frames were drawn in is gone: textures and programs made in it are
     * invalid and are made again on the next frame.
     */
    public void onDestroyed() {
    }
}
