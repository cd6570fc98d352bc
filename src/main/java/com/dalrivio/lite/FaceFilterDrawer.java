/*
 * Hooks into per-frame drawing. On a frame with a new time value, it draws the frame's texture
 * offscreen at a reduced size, reads it back into a Bitmap and starts an asynchronous face
 * detection. When detection ends, the media's filter list is rebuilt from its filters other than
 * face adjustments, plus one face adjustment per detected face on success. The processing flag
 * allows one detection at a time. The frame's own texture id is returned, so drawing goes on while
 * detection is pending.
 */
package com.dalrivio.lite;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.face.Face;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.lite.facedetect.FaceDetectHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

class FaceFilterDrawer implements ExtraDrawFrameListener {

    private final MediaObject media;
    /**
     * True from the start of a readback until a detection callback applies the filter list. While
     * it is set, new frames skip detection.
     */
    private boolean processing = false;

    private GLES20Canvas canvas;
    private RawTexture renderTexture;
    private ExtTexture extTexture;
    private ByteBuffer buffer;
    private int width;
    private int height;
    /**
     * Readback size. It is zero until the first frame computes it and is not recomputed after
     * that, since both values then stay above zero.
     */
    private int newWidth;
    private int newHeight;
    private int degress;
    /**
     * Time value of the last frame seen. A frame carrying the same value does not start detection
     * again.
     */
    private long timeParam;
    private Bitmap bitmap;
    private PointF faceAdjust;

    public FaceFilterDrawer(final MediaObject media) {
        this.media = media;
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame extraDrawFrame, long param, Object wrapObj) {
        if (extraDrawFrame == null)
            return 0;

        //需要刷新
        if (newWidth <= 0 || newHeight <= 0) {
            // For a 90 or 270 degree rotation, width and height are swapped and the rotation is
            // turned a further 180 degrees.
            if (extraDrawFrame.degress % 180 == 90) {
                width = extraDrawFrame.height;
                height = extraDrawFrame.width;
                degress = (extraDrawFrame.degress + 180) % 360;
            } else {
                width = extraDrawFrame.width;
                height = extraDrawFrame.height;
                degress = extraDrawFrame.degress;
            }

            // Example: a 1920x1080 frame gives newHeight 640 and newWidth (int)(640*1920/1080) =
            // 1137. A 480x360 frame gives newWidth 853, which exceeds 480, so 480x360 is kept.
            final int MAX_WH = 640;
            //短边固定为 MAX_WH，另一边按比例计算
            if (width > height) {
                newHeight = MAX_WH;
                newWidth = (int) (MAX_WH * width * 1.0f / height);
            } else {
                newWidth = MAX_WH;
                newHeight = (int) (MAX_WH * height * 1.0f / width);
            }
            if (width < newWidth) {//小于最小值，直接使用原宽高
                newWidth = width;
                newHeight = height;
            }
        }

        // The canvas, render texture and buffer are created once, sized from the first frame's
        // full width and height.
        if (canvas == null) {
            canvas = new GLES20Canvas();
            canvas.setSize(width, height);
            renderTexture = new RawTexture(width, height, false);
        }
        //create buffer
        if (buffer == null) {
            // Four bytes per RGBA pixel at the full frame size, so the smaller readback always
            // fits.
            buffer = ByteBuffer.allocateDirect(width * 4 * height).order(
                    ByteOrder.LITTLE_ENDIAN);
        }

        // Rewraps whenever the frame's texture id changes. A flags value of 1 selects the external
        // OES target, anything else a plain 2D texture.
        if (extTexture == null || extTexture.getId() != extraDrawFrame.textureId) {
            extTexture = new ExtTexture(canvas, extraDrawFrame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D,
                    extraDrawFrame.textureId);
            GLES20.glFinish();
            extTexture.setOpaque(false);
            //Opengl YUV接口一般为上下颠倒
            extTexture.setFlipperVertically(false);
        }
        bitmap = null;
        if (timeParam != param) {
            processFrame(extraDrawFrame.transforms);
        }
        // Recorded even when a busy detection made this frame skip, so that frame is not retried
        // later.
        timeParam = param;
        return extraDrawFrame.textureId;
    }

    /**
     * 离屏渲染当前帧并缩小读取为 Bitmap，异步检测人脸后用检测结果更新滤镜列表
     *
     * @param matrix 纹理变换矩阵
     */
    private void processFrame(float[] matrix) {
        if (processing)
            return;
        processing = true;
        final int newWidth = this.newWidth;
        final int newHeight = this.newHeight;
        bitmap = renderBitmap(matrix, newWidth, newHeight);
        // Existing face adjustments are dropped, so each detection result replaces the previous
        // ones rather than adding to them.
        List<VisualFilterConfig> configList = media.getFilterList();
        final List<VisualFilterConfig> list = new ArrayList<>();
        for (VisualFilterConfig v : configList) {
            if (!(v instanceof VisualFilterConfig.FaceAdjustment)) //过滤掉美型
                list.add(v);
        }
        // A null task means detection did not start. The flag is cleared at once so the next new
        // frame tries again.
        Task<List<Face>> task = FaceDetectHelper.getInstance().detect(bitmap);
        if (null != task) {
            // Both paths call changeFilterList and then clear processing. On failure, the list
            // holds only the filters that are not face adjustments.
            task.addOnSuccessListener(new FaceDetectSuccessListener(bitmap, faceAdjust, list,this::applyFilterList))
                    .addOnFailureListener(new FilterFailureListener(list, this::applyFilterListOnError));
        } else
            processing = false;
    }

    /**
     * Runs from the success listener. An InvalidArgumentException from changeFilterList is only
     * printed, and processing is cleared either way.
     */
    private void applyFilterList(final List<VisualFilterConfig> filterList) {
        try {
            media.changeFilterList(filterList);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        processing = false;
    }

    private void applyFilterListOnError(final Exception error, final List<VisualFilterConfig> filterList) {
        try {
            media.changeFilterList(filterList);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        processing = false;
    }

    /**
     * Draws the texture scaled to width by height into the offscreen target, reads that region
     * back as RGBA bytes, and copies them into a new ARGB_8888 bitmap.
     */
    private Bitmap renderBitmap(float[] matrix, int width, int height) {
        canvas.beginRenderTarget(renderTexture);
        GLES20Canvas.rotateTextureMatrix(matrix, degress);
        //将纹理缩放，降低分辨率，减少bitmap数据大小，加快处理读取速度
        canvas.drawTexture(extTexture, matrix, 0, 0, width, height);

        ((Buffer) buffer).clear();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glFinish();
        ((Buffer) buffer).rewind();
        // The buffer was rewound above, so the copy starts at its first byte.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        canvas.endRenderTarget();
        canvas.deleteRecycledResources();
        ((Buffer) buffer).clear();
        return bitmap;
    }

    /**
     * Setting this to the next frame's time value makes that frame skip detection.
     */
    public void setTimestamp(long timestamp) {
        this.timeParam = timestamp;
    }

    /**
     * The same PointF is handed to each detection listener, so a later call also changes the
     * values used by a detection that is still pending.
     */
    public void setFaceAdjust(float big_eyes, float face_lift) {
        if (faceAdjust == null)
            faceAdjust = new PointF();
        faceAdjust.set(big_eyes, face_lift);
    }
}
