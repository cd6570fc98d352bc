/*
 * Applies per-frame video effects to frames of one media object: optional face stickers, then
 * background segmentation, then beauty adjustments through an AIEffect engine. onDrawFrame is the
 * entry point; it calls processFrame, which sizes and creates the GL canvas and textures from the
 * first frame and then calls renderSegment. Segment mode 2 draws a mask image read from a file.
 * Segment mode 1 copies the frame and pairs the copy with a segmentation mask; still images
 * segment once and block, while video blocks for its first mask and later refreshes it
 * asynchronously. maskFrame and maskTexture are shared with segmentation callbacks under maskLock,
 * and release frees the GL resources, which are rebuilt on the next frame.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvovik.listener.BitmapCallback;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.face.FaceStickerManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.gles.BitmapTexture;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.infer.AIEffect;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.recorder.api.RecorderCore;

import java.nio.ByteBuffer;

public class BeautyFrameListener implements ExtraDrawFrameListener {

    /**
     * Frame size after rotation. It is set once, from the first frame that reaches
     * prepareTextures.
     */
    private int viewWidth, viewHeight;
    /**
     * Size of the bitmap handed to segmentation. The longer side is 256, or the full view size
     * when the view is smaller.
     */
    private int scaledWidth, scaledHeight;

    private GLES20Canvas canvas;

    private RawTexture outputTexture;
    private ExtTexture inputTexture;
    private Bitmap maskBitmap;

    /**
     * Timestamp of the previous onDrawFrame call. A frame whose timestamp equals it is treated as
     * a repeat of the same frame.
     */
    private long lastTimestamp = -1;

    private final BitmapProcessor faceTracker;
    private final MaskProcessor segmentEngine;
    private final ExtraDrawMaskFilterConfig maskConfig = new ExtraDrawMaskFilterConfig();
    /**
     * The mask and the frame copy it was computed from. Segmentation callbacks replace them as a
     * pair, and drawing reads them under maskLock.
     */
    private ExtraDrawMaskFrame maskFrame;
    private RawTexture maskTexture;

    private AIEffect aiEffect;

    private BeautyValue beautyValue;

    private VideoOb videoOb;
    private final MediaObject mediaObject;
    private final boolean imageSource;
    private final boolean faceAdjustEnabled;
    private final int mediaId;
    private boolean maskPending = false;
    /**
     * Texture drawn most recently. The asynchronous callback does not recycle it, so the draw step
     * can still use it; it is recycled once a different texture is drawn.
     */
    private RawTexture lastMaskTexture;
    private final Object maskLock = new Object();
    private Context context;
    /**
     * True while a segmentation pass is in flight. It is one input to the existing skip condition
     * in renderSegment.
     */
    private boolean maskBusy = false;
    private boolean released = false;
    private boolean adjusting = false;
    private boolean maskSuspended = false;

    /**
     * Runs one segmentation on a pool thread. Every callback path sets done and notifies lock, so
     * runMaskTask can wait on it.
     */
    public class MaskTask implements Runnable {
        private final RawTexture texture;
        private final Bitmap bitmap;
        private final MaskCallback callback;
        private final int segmentType;
        public final Object lock = new Object();
        private boolean done = false;

        public MaskTask(RawTexture texture, Bitmap bitmap, int segmentType, MaskCallback callback) {
            this.texture = texture;
            this.bitmap = bitmap;
            this.segmentType = segmentType;
            this.callback = callback;
        }

        @Override
        public void run() {
            segmentEngine.segmentAsync(bitmap, new ImageResultCallback() {
                @Override
                public void onSuccess(ByteBuffer byteBuffer, int width, int height) {
                    if (callback != null) {
                        callback.onMaskReady(texture, byteBuffer, width, height);
                    }
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (callback != null) {
                        callback.onMaskFailed(texture, bitmap);
                    }
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFail(String error) {
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }
            }, segmentType);
        }
    }

    public interface MaskCallback {
        void onMaskReady(RawTexture sourceTexture, ByteBuffer mask, int width, int height);

        void onMaskFailed(RawTexture sourceTexture, Bitmap bitmap);
    }

    /**
     * Takes the id explicitly and leaves face stickers off. Beauty values already stored on the
     * media object are applied to the engine created just above.
     */
    public BeautyFrameListener(Context context, MediaObject mediaObject, int mediaId) {
        this.context = context;
        this.aiEffect = new AIEffect(this.context, 5);
        this.mediaObject = mediaObject;
        if (mediaObject.getBeautyValue() != null) {
            this.beautyValue = mediaObject.getBeautyValue();
            setBeautyValue(this.beautyValue);
            mediaObject.refresh();
        }
        this.mediaId = mediaId;
        this.faceAdjustEnabled = false;
        // True only for still images that are not motion images. These sources are segmented once
        // and the mask is reused.
        this.imageSource = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage();

        faceTracker = new FaceTrackerImpl();
        segmentEngine = new SelfieMaskSegmenter();
        faceTracker.start();
        segmentEngine.initSegmenter();
    }

    /**
     * Takes the id from the media object and turns on sticker application in onDrawFrame.
     */
    public BeautyFrameListener(Context context, MediaObject mediaObject) {
        this.context = context;
        this.aiEffect = new AIEffect(this.context, 5);
        this.mediaObject = mediaObject;
        if (mediaObject.getBeautyValue() != null) {
            this.beautyValue = mediaObject.getBeautyValue();
            setBeautyValue(this.beautyValue);
            mediaObject.refresh();
        }
        this.mediaId = mediaObject.getId();
        this.faceAdjustEnabled = true;
        this.imageSource = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage();

        faceTracker = new FaceTrackerImpl();
        segmentEngine = new SelfieMaskSegmenter();
        faceTracker.start();
        segmentEngine.initSegmenter();
    }

    /**
     * Recreates the engine after release and reapplies the current beauty values. It is only
     * reached when beautyValue is non-null, which applyBeauty needs.
     */
    private void ensureAiEffect() {
        if (this.aiEffect == null) {
            this.aiEffect = new AIEffect(this.context, 5);
            applyBeauty();
        }
    }

    /**
     * Sizes are derived only while scaledWidth or scaledHeight is not positive. Example: a
     * 1920x1080 frame rotated 90 degrees gives a 1080x1920 view, so scaledHeight is 256 and
     * scaledWidth is 256*1080/1920 = 144. A 200x100 view would give scaledWidth 256, which exceeds
     * 200, so the full 200x100 is used.
     */
    private void prepareTextures(ExtraDrawFrame frame) {
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            if ((frame.degress % 180) == 90){
                setViewSize(frame.height, frame.width);
            }else{
                setViewSize(frame.width, frame.height);
            }

            if (viewWidth > viewHeight) {
                scaledWidth = 256;
                scaledHeight = (int) (1.0f * scaledWidth * viewHeight / viewWidth);
            } else {
                scaledHeight = 256;
                scaledWidth = (int) (1.0f * scaledHeight * viewWidth / viewHeight);
            }

            if (viewWidth < scaledWidth) {
                scaledWidth = viewWidth;
                scaledHeight = viewHeight;
            }
        }

        // After release the canvas is null, so the canvas and the output texture are rebuilt here
        // at the view size.
        if (canvas == null) {
            canvas = new GLES20Canvas();
            canvas.setSize(viewWidth, viewHeight);
            outputTexture = new RawTexture(viewWidth, viewHeight, false);
        }

        // The wrapper is rebuilt when the frame's texture id changes. flags 1 selects an external
        // OES texture; any other value selects a 2D texture.
        if (inputTexture == null || inputTexture.getId() != frame.textureId) {
            inputTexture = new ExtTexture(canvas, frame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, frame.textureId);
            inputTexture.setOpaque(false);
            inputTexture.setFlipperVertically(false);
        }
    }

    /**
     * Returns the frame's own texture when the media object has no VideoOb tag, or when rendering
     * throws a RuntimeException.
     */
    private int processFrame(ExtraDrawFrame frame, boolean sameTimestamp) {
        prepareTextures(frame);

        videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null) {
            return frame.textureId;
        }

        // Fills the segmentation bitmap from the frame at the scaled size. The bitmap is allocated
        // once and reused for later frames.
        if (videoOb.isFaceAdjust() || videoOb.getSegment() != 0) {
            if (maskBitmap == null) {
                maskBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            }
            frame.asBitmap(maskBitmap);
        }

        try {
            return renderSegment(frame, sameTimestamp);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return frame.textureId;
    }

    /**
     * Mode 2 draws the decoded mask file into the output texture. Mode 1 draws the frame copy with
     * its segmentation mask. Any other mode, a missing file, or a missing mask returns the input
     * texture id.
     */
    private int renderSegment(ExtraDrawFrame frame, boolean sameTimestamp) throws RuntimeException {
        if (videoOb.getSegment() == 2) {
            String maskFile = videoOb.getSegmentReversePath();
            if (FileUtils.isExist(maskFile)) {
                Bitmap bmp = BitmapFactory.decodeFile(maskFile);

                canvas.beginRenderTarget(outputTexture);
                // Applies the frame's rotation to its transform matrix before the bitmap is drawn.
                GLES20Canvas.rotateTextureMatrix(frame.transforms, frame.degress);
                BitmapTexture texture = new BitmapTexture(bmp);
                texture.setFlipperVertically(false);
                canvas.drawTexture(texture, frame.transforms, 0, 0, viewWidth, viewHeight);
                canvas.endRenderTarget();
                canvas.deleteRecycledResources();
                // Only the bitmap texture is freed; the drawn result stays in outputTexture.
                texture.recycle();
                return outputTexture.getId();
            }
        } else if (videoOb.getSegment() == 1) {
            // 第一步，异步分割
            // Only skipped when a mask exists for the same frame and a segmentation is still running
            boolean updateMask = !(sameTimestamp && !maskPending
                    && maskFrame != null && maskTexture != null && !maskSuspended && maskBusy);
            // Copies the current frame into a new 2D texture at view size with an identity
            // transform. The copy becomes maskTexture when its mask arrives, so the mask and the
            // pixels it was computed from stay together.
            if (updateMask) {
                maskBusy = true;
                RawTexture tempTexture = new RawTexture(viewWidth, viewHeight, false);
                canvas.beginRenderTarget(tempTexture);
                Matrix.setIdentityM(frame.transforms, 0);
                canvas.drawTexture(inputTexture, frame.transforms, 0, 0, viewWidth, viewHeight);
                canvas.endRenderTarget();
                canvas.deleteRecycledResources();
                // A still image is segmented only while no mask exists. Once a mask exists, the
                // new copy is discarded and the stored pair is reused.
                if (imageSource) {
                    if (maskFrame == null || maskTexture == null) {
                        runMaskTask(tempTexture, maskBitmap, new MaskCallback() {
                            @Override
                            public void onMaskReady(RawTexture sourceTexture, ByteBuffer mask, int width, int height) {
                                maskFrame = new ExtraDrawMaskFrame(mask, width, height);
                                maskTexture = tempTexture;
                                maskPending = false;
                                maskBusy = false;
                            }

                            @Override
                            public void onMaskFailed(RawTexture sourceTexture, Bitmap bitmap) {
                                maskBusy = false;
                                maskPending = false;
                            }
                        });
                        // The copy is freed if segmentation failed and did not adopt it.
                        if (maskTexture != tempTexture) {
                            tempTexture.recycle();
                        }
                    } else {
                        maskBusy = false;
                        tempTexture.recycle();
                    }
                } else if (maskFrame != null && maskTexture != null) {
                    segmentEngine.segmentAsync(maskBitmap, new ImageResultCallback() {
                        @Override
                        public void onSuccess(ByteBuffer byteBuffer, int width, int height) {
                            synchronized (maskLock) {
                                // The old texture is freed here unless it is lastMaskTexture,
                                // which the draw step recycles when it is replaced.
                                if (maskTexture != null && maskTexture != lastMaskTexture) {
                                    maskTexture.recycle();
                                }
                                maskFrame = new ExtraDrawMaskFrame(byteBuffer, width, height);
                                maskTexture = tempTexture;
                            }
                            maskBusy = false;
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            tempTexture.recycle();
                            maskBusy = false;
                        }

                        @Override
                        public void onFail(String error) {
                            tempTexture.recycle();
                            // On the error string "no_init", maskBusy is left unchanged.
                            if (!"no_init".equals(error)) {
                                maskBusy = false;
                            }
                        }
                    }, 1);
                } else {
                    // Video without a mask yet blocks for its first segmentation, so this frame
                    // can already be drawn with a mask.
                    runMaskTask(tempTexture, maskBitmap, new MaskCallback() {
                        @Override
                        public void onMaskReady(RawTexture sourceTexture, ByteBuffer mask, int width, int height) {
                            maskFrame = new ExtraDrawMaskFrame(mask, width, height);
                            maskTexture = tempTexture;
                            maskPending = false;
                            maskBusy = false;
                        }

                        @Override
                        public void onMaskFailed(RawTexture sourceTexture, Bitmap bitmap) {
                            maskBusy = false;
                            maskPending = false;
                        }
                    });
                    if (maskTexture != tempTexture) {
                        tempTexture.recycle();
                    }
                }

            }

            // Holding maskLock stops the asynchronous callback from swapping the pair between the
            // null check and the draw.
            synchronized (maskLock) {
                if (maskFrame != null && maskTexture != null) {
                    canvas.beginRenderTarget(outputTexture);

                    // Points the frame at the 2D copy the mask was computed from. flags 0 matches
                    // the 2D case used in prepareTextures.
                    frame.textureId = maskTexture.getId();
                    frame.flags = 0;
                    frame.drawFrameWithMask(maskFrame, maskConfig);

                    canvas.endRenderTarget();
                    canvas.deleteRecycledResources();
                    // Frees the previously drawn copy once a newer one has replaced it.
                    if (lastMaskTexture != null && lastMaskTexture != maskTexture) {
                        lastMaskTexture.recycle();
                    }
                    lastMaskTexture = maskTexture;
                    return outputTexture.getId();
                }
            }
        }
        return frame.textureId;
    }

    /**
     * Blocks the calling thread until the task signals done. The while loop re-checks done after
     * every wake-up, and an interrupt ends the wait early after printing its trace.
     */
    private void runMaskTask(RawTexture texture, Bitmap bitmap, MaskCallback callback) {
        MaskTask maskTask = new MaskTask(texture, bitmap, 1, callback);
        ThreadPoolUtils.execute(maskTask);
        synchronized (maskTask.lock) {
            try {
                while (!maskTask.done) {
                    maskTask.lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushes each field of beautyValue into the engine's face adjustment. Both aiEffect and
     * beautyValue must be non-null.
     */
    private void applyBeauty() {
        this.aiEffect.getFaceAdjustment().adjustBeauty(beautyValue.beauty);
        this.aiEffect.getFaceAdjustment().adjustThinFace(beautyValue.thin_face);
        this.aiEffect.getFaceAdjustment().adjustSmallFace(beautyValue.small_face);
        this.aiEffect.getFaceAdjustment().adjustNarrowFace(beautyValue.narrow_face);
        this.aiEffect.getFaceAdjustment().adjustEyeTail(beautyValue.eyetail_elevation);
        this.aiEffect.getFaceAdjustment().adjustEyeSize(beautyValue.eye_size);
        this.aiEffect.getFaceAdjustment().adjustBrowThin(beautyValue.eyebrow_thickness);
        this.aiEffect.getFaceAdjustment().adjustBrowTail(beautyValue.eyebrow_tail_elevation);
        this.aiEffect.getFaceAdjustment().adjustWhitening(beautyValue.whitening);
        this.aiEffect.getFaceAdjustment().adjustSkinRuddy(beautyValue.ruddy);
        this.aiEffect.getFaceAdjustment().adjustSmallMouth(beautyValue.small_mouth);
        this.aiEffect.getFaceAdjustment().adjustNoseWidth(beautyValue.nose_width);
        this.aiEffect.getFaceAdjustment().adjustNoseHeight(beautyValue.nose_height);
        this.aiEffect.getFaceAdjustment().adjustBrowDistance(beautyValue.eyebrow_spacing);
        this.aiEffect.getFaceAdjustment().adjustBrowHeight(beautyValue.eyebrow_height);
        this.aiEffect.getFaceAdjustment().adjustEyeDistance(beautyValue.binocular_spacing);
        this.aiEffect.getFaceAdjustment().adjustEyeHeight(beautyValue.eye_height);
        this.aiEffect.getFaceAdjustment().adjustEyeTail(beautyValue.eyetail_elevation);
    }

    private void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public int getMediaId() {
        return mediaId;
    }

    /**
     * Frees the textures and the mask bitmap, stops the face tracker and releases the effect
     * engine. Clearing the canvas makes the next processed frame recreate the canvas, the output
     * texture and the input wrapper, and ensureAiEffect the engine.
     */
    public void release() {
        if (inputTexture != null) {
            inputTexture.recycle();
            inputTexture = null;
        }
        if (outputTexture != null) {
            outputTexture.recycle();
            outputTexture = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        canvas = null;
        maskBusy = true;
        released = true;
        faceTracker.stop();
        if (aiEffect != null) {
            aiEffect.release();
            aiEffect = null;
        }
        synchronized (maskLock) {
            if (lastMaskTexture != null) {
                lastMaskTexture.recycle();
                lastMaskTexture = null;
            }
            maskTexture = null;
            maskFrame = null;
        }
    }

    /**
     * Stores the values. They are applied now if the engine exists, and otherwise applied when
     * ensureAiEffect recreates it.
     */
    public void setBeautyValue(BeautyValue values) {
        this.beautyValue = values;
        if (this.aiEffect != null) {
            this.applyBeauty();
        }
    }

    /**
     * Presetting the timestamp makes the next frame with the same timestamp count as a repeat.
     */
    public void setTimestamp(long timestamp) {
        this.lastTimestamp = timestamp;
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object params) {
        if (frame == null) {
            return 0;
        }

        int textureId;
        if (frame.fromMaskObject()) {
            textureId = frame.textureId;
        } else {
            if (faceAdjustEnabled) {
                FaceStickerManager.getInstance().applyToFrame(timestamp, mediaObject, frame);
            }
            // A repeat is detected by comparing with the timestamp of the previous call.
            textureId = processFrame(frame, this.lastTimestamp == timestamp);
        }
        this.lastTimestamp = timestamp;
        if (beautyValue != null && beautyValue.isModify()) {
            frame.textureId = textureId;
            ensureAiEffect();
            // Sets bit 0x20000 in the frame flags and keeps the other bits.
            frame.flags |= 0x20000;
            return aiEffect.processTexture(frame, RecorderCore.isFaceFront(), timestamp);
        }
        return textureId;
    }

    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
    }

    /**
     * While suspended, the skip condition in renderSegment never holds, so every frame starts a
     * new segmentation pass.
     */
    public void setMaskSuspended(boolean suspended) {
        this.maskSuspended = suspended;
    }
}
