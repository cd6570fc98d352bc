/*
 * Hooks the recorder's per-frame texture callback to read camera frames back from the GPU and feed
 * them to FrameEffectManager for face-point detection and segmentation. Face points return through
 * applyFaceAdjustment, which combines the first face with the bigEyes and faceLift levels into a
 * RecorderCore face adjustment. Segmentation results arrive in setOverlayBitmaps and are
 * composited over later frames while capture is on. GL objects are built lazily on the render
 * thread and dropped by resume and releaseResources. Frames pass through unchanged while paused,
 * before the preview size is known, or when neither capture nor any face level is active.
 */
package com.dalrivio.publik.recorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvaza.gles.BitmapTexture;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.publik.facedata.FrameEffectManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class BeautyModel {
    private GLES20Canvas canvas;
    private GLES20Canvas rotatedCanvas;
    private ExtTexture cameraTexture;
    private ByteBuffer pixelBuffer;
    private RawTexture rotatedTexture;
    private RawTexture canvasTexture;
    /**
     * Zero until onGetCameraPreviewSize runs, which keeps onDrawFrame in passthrough.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * The smaller readback size used for detection; it is computed on the first processed frame
     * and is not reset by resume or pause.
     */
    private int scaledWidth;
    private int scaledHeight;
    private int sensorOrientation;
    private Activity activity;
    /**
     * Device rotation in degrees, as reported by OrientationListener.
     */
    private int rotation;
    /**
     * Switches on full-size readback, segmentation and compositing.
     */
    private boolean captureEnabled = false;
    /**
     * Starts true, so no frame is processed until resume is called.
     */
    private boolean paused = true;
    private Bitmap baseBitmap;
    private Bitmap overlayBitmap;
    private int overlayRotation;
    /**
     * A nonzero value in either level switches on face detection.
     */
    private float bigEyes = 0f;
    private float faceLift = 0f;
    private OrientationListener orientationListener;
    /**
     * Used only to delay releaseResources and to cancel that delay in resume; handleMessage does
     * nothing for any message. The no-argument Handler binds to the Looper of the thread that
     * constructs it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Registers both the texture callback and the FrameEffectManager listeners at once, but frames
     * are ignored until resume clears paused.
     */
    public BeautyModel(Activity activity) {
        this.activity = activity;
        orientationListener = new OrientationListener(this.activity, this::setRotation);
        registerTextureCallback();
        registerCallbacks();
    }

    private void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * When both levels reach zero, the recorder's face adjustment is turned off at once. Otherwise
     * the new level takes effect on the next face-point result through applyFaceAdjustment.
     */
    public void setBigEyes(float bigEyes) {
        this.bigEyes = bigEyes;
        if (!hasFaceAdjustment()) {
            RecorderCore.enableFaceAdjustment(null);
        }
    }

    public void setFaceLift(float faceLift) {
        this.faceLift = faceLift;
        if (!hasFaceAdjustment()) {
            RecorderCore.enableFaceAdjustment(null);
        }
    }

    private void registerTextureCallback() {
        RecorderCore.setTextureCallBack(new IRecorderTextureCallBackEx() {
            @Override
            public void onGetCameraPreviewSize(int previewWidth, int previewHeight, int sensorOrientation) {
                Log.e("BeautyModel", "onGetCameraPreviewSize: " + previewWidth + "*" + previewHeight);
                BeautyModel.this.sensorOrientation = sensorOrientation;
                BeautyModel.this.previewWidth = previewWidth;
                BeautyModel.this.previewHeight = previewHeight;
            }

            @Override
            public void onDrawFrameEnd() {

            }

            // Returns the texture id the recorder should show: the incoming camera id i, or the
            // composite's id when a segmentation overlay was drawn. A target of 1 means an
            // external OES texture.
            @Override
            public int onDrawFrame(int i, float[] texMatrix, int target) {
                if (BeautyModel.this.previewWidth <= 0 || BeautyModel.this.previewHeight <= 0 || paused) {
                    return i;
                }

                if (!captureEnabled && !hasFaceAdjustment()) {
                    return i;
                }

                // rotatedCanvas and rotatedTexture swap width and height so they can hold a frame
                // turned by 90 degrees.
                if (canvas == null) {
                    canvas = new GLES20Canvas();
                    rotatedCanvas = new GLES20Canvas();
                    canvas.setSize(BeautyModel.this.previewWidth, BeautyModel.this.previewHeight);
                    rotatedCanvas.setSize(BeautyModel.this.previewHeight, BeautyModel.this.previewWidth);
                    canvasTexture = new RawTexture(BeautyModel.this.previewWidth, BeautyModel.this.previewHeight, false);
                    rotatedTexture = new RawTexture(BeautyModel.this.previewHeight, BeautyModel.this.previewWidth, false);
                }

                // For a 1280x720 preview, width is larger, so scaledHeight is 640 and scaledWidth
                // is 640*1280/720, giving 1137. For 480x360, scaledWidth would be 853, which
                // exceeds 480, so the full preview size is used.
                if (scaledWidth <= 0 || scaledHeight <= 0) {
                    if (BeautyModel.this.previewWidth > BeautyModel.this.previewHeight) {
                        BeautyModel.this.scaledHeight = 640;
                        BeautyModel.this.scaledWidth = (int) (BeautyModel.this.scaledHeight * BeautyModel.this.previewWidth * 1f / BeautyModel.this.previewHeight);
                    } else {
                        BeautyModel.this.scaledWidth = 640;
                        BeautyModel.this.scaledHeight = (int) (BeautyModel.this.scaledWidth * BeautyModel.this.previewHeight * 1f / BeautyModel.this.previewWidth);
                    }
                    if (BeautyModel.this.previewWidth < scaledWidth) {
                        scaledWidth = BeautyModel.this.previewWidth;
                        scaledHeight = BeautyModel.this.previewHeight;
                    }
                }

                // Four RGBA bytes per preview pixel. The scaled size never exceeds the preview in
                // either dimension, so both readbacks fit.
                if (pixelBuffer == null) {
                    pixelBuffer = ByteBuffer.allocateDirect(BeautyModel.this.previewWidth * 4 * BeautyModel.this.previewHeight).order(ByteOrder.LITTLE_ENDIAN);
                }

                // The wrapper is rebuilt whenever the recorder hands over a different texture id.
                if (cameraTexture == null || cameraTexture.getId() != i) {
                    cameraTexture = new ExtTexture(canvas, target == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, i);
                    GLES20.glFinish();
                    cameraTexture.setOpaque(false);
                }

                // The downscaled frame serves detection and is also the small input to
                // segmentation.
                Bitmap tempFrame160 = readFrameBitmap(texMatrix, scaledWidth, scaledHeight);

                if (hasFaceAdjustment()) {
                    FrameEffectManager.getInstance().detectFacePoints(tempFrame160, rotation);
                }

                if (captureEnabled) {
                    // The full-size readback happens only while capture is on.
                    Bitmap tempFrameOrigin = readFrameBitmap(texMatrix, BeautyModel.this.previewWidth, BeautyModel.this.previewHeight);

                    FrameEffectManager.getInstance().segmentImage(tempFrameOrigin, tempFrame160, rotation);
                }

                // Composites only after a segmentation pair has arrived and while the overlay is
                // not recycled. The overlay is drawn with premultiplied-alpha blending, then the
                // base with GL_DST_COLOR/GL_ZERO, which multiplies the base into what is already
                // drawn.
                if (captureEnabled) {
                    if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                        canvas.beginRenderTarget(canvasTexture);
                        BitmapTexture baseTexture = new BitmapTexture(baseBitmap);
                        BitmapTexture overlayTexture = new BitmapTexture(overlayBitmap);

                        if (RecorderCore.isFaceFront()) {
                            // This rotates the caller's texMatrix in place, unlike
                            // readFrameBitmap, which works on a copy. Adding 360 keeps the angle
                            // non-negative: back camera with sensor 90, camera 0 and overlay 180
                            // gives (90-90+0-180+360)%360 = 180.
                            GLES20Canvas.rotateTextureMatrix(texMatrix, (sensorOrientation - 90 + RecorderCore.getCameraOrientation() + overlayRotation + 360) % 360);
                        } else {
                            GLES20Canvas.rotateTextureMatrix(texMatrix, (sensorOrientation - 90 + RecorderCore.getCameraOrientation() - overlayRotation + 360) % 360);
                        }
                        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        canvas.drawTexture(overlayTexture, texMatrix, 0, 0, BeautyModel.this.previewWidth, BeautyModel.this.previewHeight);
                        GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
                        canvas.drawTexture(baseTexture, texMatrix, 0, 0, BeautyModel.this.previewWidth, BeautyModel.this.previewHeight);

                        canvas.endRenderTarget();
                        baseTexture.recycle();
                        overlayTexture.recycle();
                        canvas.deleteRecycledResources();
                        i = canvasTexture.getId();
                    }
                }

                return i;
            }

            // Clones texMatrix so the recorder's matrix is left unrotated. At rotation 90 or 270
            // the frame is drawn and read at width by height into canvas; otherwise it goes
            // through rotatedCanvas, and the bitmap comes back height by width.
            private Bitmap readFrameBitmap(float[] texMatrix, int width, int height) {
                texMatrix = texMatrix.clone();
                int angle;
                if (RecorderCore.isFaceFront()) {
                    angle = (sensorOrientation - 90 + RecorderCore.getCameraOrientation() + rotation + 360) % 360;
                } else {
                    angle = (sensorOrientation - 90 + RecorderCore.getCameraOrientation() - rotation + 360) % 360;
                }

                Bitmap frameBitmap;
                if (rotation % 180 != 0) {
                    canvas.beginRenderTarget(canvasTexture);
                    GLES20Canvas.rotateTextureMatrix(texMatrix, angle);
                    canvas.drawTexture(cameraTexture, texMatrix, 0, 0, width, height);
                    ((Buffer) pixelBuffer).clear();
                    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                    GLES20.glFinish();
                    frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    frameBitmap.copyPixelsFromBuffer(pixelBuffer);
                    canvas.endRenderTarget();
                    canvas.deleteRecycledResources();
                    ((Buffer) pixelBuffer).clear();
                } else {
                    rotatedCanvas.beginRenderTarget(rotatedTexture);
                    GLES20Canvas.rotateTextureMatrix(texMatrix, angle);
                    rotatedCanvas.drawTexture(cameraTexture, texMatrix, 0, 0, height, width);
                    ((Buffer) pixelBuffer).clear();
                    GLES20.glReadPixels(0, 0, height, width, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                    GLES20.glFinish();
                    frameBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
                    frameBitmap.copyPixelsFromBuffer(pixelBuffer);
                    rotatedCanvas.endRenderTarget();
                    rotatedCanvas.deleteRecycledResources();
                    ((Buffer) pixelBuffer).clear();
                }
                return frameBitmap;
            }
        }, false);
    }

    /**
     * FrameEffectManager is a shared singleton, so reinitialize calls this again to point both
     * listeners back at this instance.
     */
    public void registerCallbacks() {
        // callback segmentation results
        FrameEffectManager.getInstance().setSegmentationListener(this::setOverlayBitmaps);
        // callback face adjustments
        FrameEffectManager.getInstance().setFacePointsListener(this::applyFaceAdjustment);
    }

    /**
     * A result with either bitmap null is ignored, and the previous pair stays in use.
     */
    private void setOverlayBitmaps(Bitmap baseBitmap, Bitmap overlayBitmap, int overlayRotation) {
        if (baseBitmap == null || overlayBitmap == null) {
            return;
        }
        this.overlayRotation = overlayRotation;
        this.baseBitmap = baseBitmap;
        this.overlayBitmap = overlayBitmap;
    }

    /**
     * Only the first detected face is used; a null or empty list turns the adjustment off.
     */
    private void applyFaceAdjustment(ArrayList<PointF[]> facePoints) {
        if (facePoints == null || facePoints.size() <= 0) {
            RecorderCore.enableFaceAdjustment(null);
        } else {
            RecorderCore.enableFaceAdjustment(new VisualFilterConfig.FaceAdjustment().setBigEyes(bigEyes).setFaceLift(faceLift).setFacePoints(facePoints.get(0)));
        }
    }

    private boolean hasFaceAdjustment() {
        return bigEyes != 0 || faceLift != 0;
    }

    /**
     * resume runs first, so GL state is already cleared and paused is false before the callbacks
     * are registered again.
     */
    public void reinitialize() {
        resume();
        registerCallbacks();
        registerTextureCallback();
    }

    /**
     * Cancels any release still pending from pause, so it cannot wipe state after restart.
     * Dropping the GL references makes onDrawFrame rebuild them at the current preview size.
     */
    public void resume() {
        handler.removeCallbacksAndMessages(null);
        canvas = null;
        rotatedCanvas = null;
        canvasTexture = null;
        rotatedTexture = null;
        if (pixelBuffer != null) {
            ((Buffer) pixelBuffer).clear();
        }
        pixelBuffer = null;
        paused = false;
        orientationListener.enable();
    }

    /**
     * Frame processing stops at once; the release follows 100 ms later unless resume cancels it
     * first.
     */
    public void pause() {
        paused = true;
        orientationListener.disable();
        handler.postDelayed(this::releaseResources, 100);
    }

    /**
     * Only drops the Java references; the next processed frame recreates them.
     */
    private void releaseResources() {
        canvas = null;
        rotatedCanvas = null;
        canvasTexture = null;
        rotatedTexture = null;
        if (pixelBuffer != null) {
            ((Buffer) pixelBuffer).clear();
        }
        pixelBuffer = null;
    }

    /**
     * Releases everything held by the shared FrameEffectManager, not just this instance's
     * listeners.
     */
    public void stopFaceDetection() {
        FrameEffectManager.getInstance().releaseAll();
    }

    public void enableCapture() {
        captureEnabled = true;
    }

    public void disableCapture() {
        captureEnabled = false;
    }
}
