/*
 * Handles each recorder frame: it may start background face and hand detection on a downscaled
 * bitmap of the frame, may replace the frame's texture with one drawn through a segmentation mask,
 * and then passes the frame to the AI effect for beauty and sticker processing. onDrawFrame runs
 * these steps in that order. It is synchronized, and the asynchronous mask callback locks the same
 * instance before it changes any mask field. Busy flags keep a new face, hand or mask job from
 * starting while one is running. A camera-facing switch signalled by markFaceChanged clears the
 * current mask and drops the next asynchronous mask result.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.alibaba.android.mnnkit.actor.HandGestureDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.infer.AIEffect;
import com.alvaza.infer.bean.Sticker;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class EffectFrameProcessor extends RecorderExtraDrawFrameListener {

    private AIEffect effect;
    private Sticker sticker;

    private BeautyValue beautyValue;
    private Context context;
    private ResultListener faceCallback;
    private HandGestureListener handCallback;

    /**
     * Full frame size in upright orientation. Width and height are swapped when the frame is
     * rotated by 90 or 270 degrees.
     */
    private int width,height;
    /**
     * Size of the downscaled bitmap used for detection and segmentation. A value of zero or less
     * means prepareTextures has not computed it yet.
     */
    private int scaledWidth,scaledHeight;

    private GLES20Canvas canvas;
    private RawTexture outputTexture;
    private ExtTexture inputTexture;

    /**
     * Downscaled bitmap for the current frame. Whichever of detectHands, detectFaces or renderMask
     * runs first creates it, and the next onDrawFrame recycles it, so background workers get
     * copies of it.
     */
    private Bitmap lastBitmap;
    /**
     * Starts at -1 so the first frame never counts as a repeat of the previous one.
     */
    private long lastTimestamp = -1;

    /**
     * Set by the creation callback in the constructor. It stays null until the detector is ready,
     * or after creation fails, and onDrawFrame skips hand detection while it is null.
     */
    private HandGestureDetector handDetector;


    private final ExtraDrawMaskFilterConfig maskConfig = new ExtraDrawMaskFilterConfig();
    private final MaskProcessor maskProcessor = new SelfieMaskSegmenter();
    private boolean maskEnabled = false;
    private boolean maskRequested = false;
    private boolean forceRender = false;
    /**
     * Set when a frame had no mask to draw, so the next mask pass segments synchronously instead
     * of waiting for an async result.
     */
    private boolean maskStale = false;
    /**
     * True while a segmentation job runs, so another one does not start.
     */
    private boolean maskBusy = false;
    /**
     * Keeps only one face detection job in flight. onEnd clears it.
     */
    private boolean detectingFaces = false;
    private boolean handEnabled = false;
    private boolean handBusy = false;
    private int frameIndex = 0;

    /**
     * The mask data and the frame copy it was computed from. These two are always replaced
     * together.
     */
    private ExtraDrawMaskFrame maskFrame;
    private RawTexture  maskTexture;

        private final int sourceType;

    /**
     * Turns the whole mask pass in onDrawFrame on or off.
     */
    private boolean maskRenderEnabled;


    /**
     * Builds the effect right away and sets up the face detector manager and the segmenter. The
     * hand detector arrives later through a callback, so frames can be processed before it exists.
     * A null listener turns off face detection.
     */
    public EffectFrameProcessor(Context context, int sourceType, ResultListener listener, boolean maskRenderEnabled) {

        this.context = context;
        this.effect = new AIEffect(context);
        this.sourceType = sourceType;
        this.faceCallback = listener;
        this.maskRenderEnabled = maskRenderEnabled;

        FaceDetectorManager.getInstance().init(context);
        maskProcessor.initSegmenter();

        HandGestureDetector.HandCreateConfig config = new HandGestureDetector.HandCreateConfig();
        config.mode = HandGestureDetector.HandDetectMode.HAND_DETECT_MODE_VIDEO;
        HandGestureDetector.createInstanceAsync(context, config, new InstanceCreatedListener<HandGestureDetector>() {
            @Override
            public void onSucceeded(HandGestureDetector handGestureDetector) {
                handDetector = handGestureDetector;
            }

            @Override
            public void onFailed(int error, final Error e) {
                handDetector = null;
                Log.e("RecorderCore(CameraEPL)", "onFailed: create hand gesture detector failed: " + e);
            }
        });
    }

    private void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Camera facing recorded by markFaceChanged. It is compared each frame to detect the actual
     * switch.
     */
    private boolean lastFaceFront;

    /**
     * Number of async mask results still to drop after a camera switch. Zero in steady state.
     */
    private int frameCountdown;

    /**
     * Recreates the effect after onDestroyed has released it, reapplying beauty values and the
     * stored sticker. beautyValue must already be set, because applyBeautyParams reads its fields.
     */
    private void ensureEffect() {
        if (effect == null) {
            effect = new AIEffect(context);
            applyBeautyParams();
            if (sticker != null) {
                effect.addSticker(sticker);
            }
        }
    }

    /**
     * Allocates an ARGB_8888 bitmap of the requested size and has the frame fill it.
     */
    private Bitmap createBitmap(ExtraDrawFrame step, int outWidth, int outHeight) {
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        step.asBitmap(bitmap);
        return bitmap;
    }

    /**
     * Computes the frame sizes once, then creates the canvas and the full-size output texture
     * once. The input wrapper is rebuilt whenever the frame's texture id changes.
     */
    private void prepareTextures(ExtraDrawFrame step) {
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            if (step.degress % 180 == 90) {
                setFrameSize(step.height, step.width);
            } else {
                setFrameSize(step.width, step.height);
            }

            // Puts 256 on the longer side and keeps the aspect ratio. For example, 1280x720
            // rotated by 90 gives 720x1280, which scales to 144x256.
            if (this.width > this.height) {
                scaledWidth = 256;
                scaledHeight = (int) (scaledWidth * this.height * 1.0f / this.width);
            } else {
                scaledHeight = 256;
                scaledWidth = (int) (scaledHeight * this.width * 1.0f / this.height);
            }
            // A frame narrower than the scaled width is used at full size. For example, 100x200
            // would scale to 128x256, so it stays at 100x200.
            if (this.width < scaledWidth) {
                scaledWidth = this.width;
                scaledHeight = this.height;
            }
        }
        if (canvas == null) {
            canvas = new GLES20Canvas();
            canvas.setSize(this.width, this.height);
            outputTexture = new RawTexture(this.width, this.height, false);
        }

        // A wrapper bound to an old texture id would sample the wrong texture.
        if (inputTexture == null || inputTexture.getId() != step.textureId) {
            // flags == 1: external OES texture, otherwise a 2D texture
            inputTexture = new ExtTexture(canvas, step.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, step.textureId);
            inputTexture.setOpaque(false);
            inputTexture.setFlipperVertically(false);
        }
    }

    /**
     * Clearing both flags lets later frames reuse this mask and lets a new segmentation start.
     * The texture of the mask it replaces is recycled.
     */
    private void storeMask(RawTexture texture, ByteBuffer mask, int width, int height) {
        if (maskTexture != null && maskTexture != texture) {
            maskTexture.recycle();
        }
        maskFrame = new ExtraDrawMaskFrame(mask, width, height);
        maskTexture = texture;
        maskStale = false;
        maskBusy = false;
    }


    /**
     * Skips the call while a search is running, on a repeated timestamp, when maskEnabled is off,
     * or when there is no listener. The listener gets the first face found, or null.
     */
    private void detectFaces(boolean sameFrame, ExtraDrawFrame step) {
        if (detectingFaces || sameFrame || !maskEnabled || faceCallback == null) {
            return;
        }

        detectingFaces = true;
        if (lastBitmap == null) {
            lastBitmap = createBitmap(step, scaledWidth, scaledHeight);
        }
        // The worker gets its own copy because lastBitmap is recycled on the next frame. The
        // worker recycles the copy when it is done.
        final Bitmap copy = lastBitmap.copy(Bitmap.Config.ARGB_8888, true);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            private ArrayList<FaceInfo> faces;

            @Override
            public void onBackground() {
                faces = new ArrayList<>();
                int index = 0;
                // Makes up to 20 detection attempts on the same copy and stops at the first
                // attempt that yields any face with points.
                while (faces.size() <= 0 && index++ < 20) {
                    FaceDetectionReport[] faceList = FaceDetectorManager.getInstance().detectFaces(copy);
                    if (faceList != null && faceList.length > 0) {
                        for (FaceDetectionReport face : faceList) {
                            PointF[] points = FaceDetectorManager.getInstance().toPoints(face, copy.getWidth(), copy.getHeight());
                            if (points != null) {
                                // Normalizes the face box to 0..1 of the bitmap. For example, left
                                // 36 in a 144-wide bitmap becomes 0.25.
                                RectF rect = new RectF(face.rect.left * 1.0f / copy.getWidth(), face.rect.top * 1.0f / copy.getHeight(),
                                        face.rect.right * 1.0f / copy.getWidth(), face.rect.bottom * 1.0f / copy.getHeight());
                                // Stores the bitmap's aspect ratio, for example 144/256 = 0.5625.
                                float scale = copy.getWidth() * 1.0f / copy.getHeight();
                                FaceInfo info = new FaceInfo(face.faceID, scale, rect, points);
                                faces.add(info);

                            }
                        }
                    }

                }
                copy.recycle();
            }

            @Override
            public void onEnd() {
                super.onEnd();

                detectingFaces = false;

                // Only the first face is reported.
                faceCallback.onResult((faces.size() > 0) ? faces.get(0) : null);
            }
        });

    }

    /**
     * Runs the hand detector on a copy of the downscaled frame and reports the first hand, with
     * its box normalized to 0..1. It reports null when there is no hand or when inference throws.
     */
    private void detectHands(ExtraDrawFrame step) {

        if (handBusy || handCallback == null) {
            return;
        }

        handBusy = true;

        if (lastBitmap == null) {
            lastBitmap = createBitmap(step, scaledWidth, scaledHeight);
        }
        final Bitmap copy = lastBitmap.copy(Bitmap.Config.ARGB_8888, true);

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            private HandGestureDetectionReport hand;

            @Override
            public void onBackground() {

                try {
                    HandGestureDetectionReport[] handGestures = handDetector.inference(copy, 0, 0, MNNFlipType.FLIP_NONE);

                    if (handGestures != null && handGestures.length >= 1) {

                        hand = handGestures[0];

                        float w = copy.getWidth() * 1.0f, h = copy.getHeight() * 1.0f;
                        // Divides by the bitmap size, the same way face boxes are normalized.
                        hand.rect = new RectF(hand.rect.left / w, hand.rect.top / h, hand.rect.right / w, hand.rect.bottom / h);

                    } else {
                        hand = null;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    // A runtime failure inside inference is reported as no hand instead of
                    // stopping the worker.
                    hand = null;
                }

                copy.recycle();
            }

            @Override
            public void onEnd() {
                super.onEnd();

                handBusy = false;

                // The callback may have been cleared while the worker ran, so it is checked again
                // here.
                if (handCallback != null) {
                    handCallback.onResult(hand);
                }

            }
        });

    }

    /**
     * Reuses the current mask for a repeated timestamp, or while another job runs. Otherwise it
     * copies the frame into a new full-size texture and segments the downscaled bitmap. The call
     * waits for the result when the previous frame had no mask, and otherwise attaches the result
     * later. It returns true only when a mask exists and was drawn into outputTexture.
     */
    private boolean renderMask(ExtraDrawFrame step, boolean sameFrame) {
        if (sameFrame && !maskStale && maskFrame != null && maskTexture != null) {
        } else if (!forceRender && maskBusy) {
        } else {
            maskBusy = true;
            if (lastBitmap == null) {
                lastBitmap = createBitmap(step, scaledWidth, scaledHeight);
            }

            // The copy keeps this frame's pixels so the mask can later be drawn over the exact
            // frame it was computed from.
            RawTexture tempTexture = new RawTexture(width, height, false);
//写回纹理
            canvas.beginRenderTarget(tempTexture);
            // Resets the frame's transform matrix in place. The copy is drawn untransformed, and
            // later stages of this frame see the identity matrix.
            Matrix.setIdentityM(step.transforms,0);
            canvas.drawTexture(inputTexture,step.transforms,0,0,width,height);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();

            // Segments synchronously when forced, when a requested mask has not arrived yet, or
            // when the previous frame had no mask.
            boolean pending = maskRequested && maskFrame == null && maskTexture == null;
            if (forceRender || pending || maskStale) {
                MaskTask task = new MaskTask(maskProcessor, tempTexture, lastBitmap, (texture, mask, width, height) ->
                        storeMask(texture, mask, width, height));
                // The lock is taken before the task is submitted. The worker's notifyAll needs the
                // same lock, which this thread only gives up inside wait, so the signal cannot be
                // lost.
                synchronized (task.lock) {
                    ThreadPoolUtils.executeEx(task);
                    try {
                        task.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A copy that did not become the mask's texture is not drawn again.
                if (maskTexture != tempTexture) {
                    tempTexture.recycle();
                }
                // storeMask already clears this on success. Clearing it here also covers a failed
                // or bitmap-only result.
                maskBusy = false;
            }

            else
            {
                // Asynchronous path. This frame draws whatever mask already exists, and the result
                // is attached later together with this frame's copy.
                maskProcessor.segmentAsync(lastBitmap, new ImageResultCallback() {
                    @Override
                    public void onSuccess(ByteBuffer buffer, int width, int height) {
                        // Uses the same monitor as onDrawFrame, so the mask fields never change in
                        // the middle of a frame. After a switch the countdown is 2: the first
                        // result takes it to 1 and is dropped, the second takes it to 0 and is
                        // kept. In steady state it goes from 0 to -1 and is reset to 0.
                        synchronized (EffectFrameProcessor.this) {
                        // drop masks until the countdown set on a camera switch runs out
                        if(--frameCountdown<=0){
                            if (maskTexture != null && maskTexture != tempTexture) {
                                maskTexture.recycle();
                            }
                            maskFrame = new ExtraDrawMaskFrame(buffer, width, height);
                            maskTexture = tempTexture;
                            frameCountdown = 0;
                        } else {
                            tempTexture.recycle();
                        }

                        maskBusy = false;
                        }
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {}

                    @Override
                    public void onFail(String error) {
                        synchronized (EffectFrameProcessor.this) {
                            tempTexture.recycle();
                            maskBusy = false;
                        }
                    }
                },1);
            }

        }
        // With no mask the frame passes through unmasked. The stale flag makes the next frame
        // segment synchronously.
        if (maskFrame == null || maskTexture == null) {
            maskStale = true;
            return false;
        }
        canvas.beginRenderTarget(outputTexture);
        // Points the frame at the mask's own frame copy, a plain 2D texture, so the image and the
        // mask line up.
        step.textureId = maskTexture.getId();
        step.flags = 0;
        step.drawFrameWithMask(maskFrame, maskConfig);
        canvas.endRenderTarget();
        canvas.deleteRecycledResources();
        return true;
    }


    /**
     * Turns the callback-based segmentation into a signal on lock, so the caller can block until
     * it finishes. Every callback notifies, and a buffer result reaches the listener before the
     * waiter wakes.
     */
    private static class MaskTask implements Runnable {
        private final MaskProcessor processor;
        private final Bitmap bitmap;
        private final RawTexture texture;
        private final MaskReadyListener listener;

        public final Object lock = new Object();

        public MaskTask(MaskProcessor processor, RawTexture texture, Bitmap bitmap, MaskReadyListener listener) {
            this.processor = processor;
            this.texture = texture;
            this.bitmap = bitmap;
            this.listener = listener;
        }

        @Override
        public void run() {
            processor.segmentAsync(bitmap, new ImageResultCallback() {
                @Override
                public void onSuccess(Bitmap mask) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                @Override
                public void onSuccess(ByteBuffer mask, int width, int height) {
                    // storeMask runs here, before notifyAll, so the waiting thread sees the new
                    // mask.
                    if (listener != null) {
                        listener.onMaskReady(texture, mask, width, height);
                    }
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFail(String message) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            },1);
        }
    }

    /**
     * Copies every BeautyValue field into the effect's face adjustment.
     */
    private void applyBeautyParams() {
        effect.getFaceAdjustment().adjustBeauty(beautyValue.beauty);
        effect.getFaceAdjustment().adjustThinFace(beautyValue.thin_face);
        effect.getFaceAdjustment().adjustSmallFace(beautyValue.small_face);
        effect.getFaceAdjustment().adjustNarrowFace(beautyValue.narrow_face);
        effect.getFaceAdjustment().adjustEyeTail(beautyValue.eyetail_elevation);

        effect.getFaceAdjustment().adjustEyeSize(beautyValue.eye_size);
        effect.getFaceAdjustment().adjustBrowThin(beautyValue.eyebrow_thickness);
        effect.getFaceAdjustment().adjustBrowTail(beautyValue.eyebrow_tail_elevation);

        effect.getFaceAdjustment().adjustWhitening(beautyValue.whitening);
        effect.getFaceAdjustment().adjustSkinRuddy(beautyValue.ruddy);
        effect.getFaceAdjustment().adjustSmallMouth(beautyValue.small_mouth);

        effect.getFaceAdjustment().adjustNoseWidth(beautyValue.nose_width);
        effect.getFaceAdjustment().adjustNoseHeight(beautyValue.nose_height);

        effect.getFaceAdjustment().adjustBrowDistance(beautyValue.eyebrow_spacing);
        effect.getFaceAdjustment().adjustBrowHeight(beautyValue.eyebrow_height);

        effect.getFaceAdjustment().adjustEyeDistance(beautyValue.binocular_spacing);
        effect.getFaceAdjustment().adjustEyeHeight(beautyValue.eye_height);

        effect.getFaceAdjustment().adjustEyeTail(beautyValue.eyetail_elevation);
    }

    public void setHandCallback(HandGestureListener callback) {
        this.handCallback = callback;
    }

    public void setMaskRenderEnabled(boolean enabled) {
        maskRenderEnabled = enabled;
    }

    /**
     * Applies the sticker now if the effect exists, and keeps it so ensureEffect can reapply it
     * after a recreate.
     */
    public void setSticker(Sticker sticker) {
        if (effect != null) {
            effect.addSticker(sticker);
        }
        this.sticker = sticker;
    }

    public AIEffect getEffect() { return effect; }

    /**
     * Releases and clears the effect. The next onDrawFrame builds a new one through ensureEffect.
     */
    @Override
    public void onDestroyed() {
        if (effect != null) {
            effect.release();
            effect = null;
        }
    }

    /**
     * Per-frame order: handle a camera switch, prepare textures, drop last frame's bitmap, start
     * hand and face detection, draw the mask, then run the effect. A null frame returns 0.
     */
    @Override
    public synchronized long onDrawFrame(ExtraDrawFrame step, long timeUs, Object param) {

        if (step == null) {
            return 0;
        }

        // The switch takes effect on the first frame whose facing differs from the one recorded by
        // markFaceChanged.
        if (faceChangePending && RecorderCore.isFaceFront() != lastFaceFront) {
            lastFaceFront = RecorderCore.isFaceFront();

            faceChangePending = false;
        //  二次保险， 丢前面几个帧的mask
            frameCountdown =2;
           // 清掉之前的掩码， 避免舞台一闪而过的舞台
            if(maskTexture!=null){
                // Clears the old mask's frame copy to transparent so the previous camera's image
                // is not drawn.
                canvas.beginRenderTarget(maskTexture);
                canvas.clearBuffer(new float[]{0, 0, 0, 0});
                canvas.endRenderTarget();
            }

        }

        //初始化画布和纹理
        prepareTextures(step);

        // Each frame builds a fresh downscaled bitmap on demand.
        if (lastBitmap != null && !lastBitmap.isRecycled()) {
            lastBitmap.recycle();
        }
        lastBitmap = null;

        // A repeated timestamp means the same frame, which skips face detection and can reuse the
        // mask.
        boolean sameFrame = lastTimestamp == timeUs;

        //hand detect
        if (handEnabled && handDetector != null) {

            detectHands(step);
        }

        //faces
        detectFaces(sameFrame, step);

        if (maskRenderEnabled) {

            boolean applied = renderMask(step, sameFrame);

            lastTimestamp = timeUs;

            if (applied) {
                // The effect then works on the masked image instead of the camera texture.
                step.textureId = outputTexture.getId();
            }
        }
        lastTimestamp = timeUs;

        //include resume, start effect again
        ensureEffect();

        // The effect's return value becomes the result of this frame.
        return effect.processTexture(step, RecorderCore.isFaceFront(), timeUs);
    }

    private boolean faceChangePending;

    /**
     * Records the current facing so onDrawFrame can notice when the camera actually changes.
     */
    public synchronized void markFaceChanged() {
        faceChangePending = true;
        lastFaceFront = RecorderCore.isFaceFront();
    }

    /**
     * Stores the values and applies them now if the effect exists. A recreated effect picks them
     * up through ensureEffect.
     */
    public void setBeautyValue(BeautyValue value) {
        this.beautyValue = value;
        if (effect != null) {
            applyBeautyParams();
        }
    }

    public void setHandEnabled(boolean enabled) {
        this.handEnabled = enabled;
    }

    /**
     * In this class it gates face detection only. Mask drawing follows maskRenderEnabled.
     */
    public void setMaskEnabled(boolean enabled) {
        this.maskEnabled = enabled;
    }

    /**
     * Receives a frame copy texture together with the mask computed from it.
     */
    private interface MaskReadyListener {
        void onMaskReady(RawTexture texture, ByteBuffer mask, int width, int height);
    }
}
