package com.tradplus.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.infer.AIEffect;
import com.alvaza.infer.bean.Sticker;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.ExtraDrawFrame;
import com.pelvovik.demo.live.CameraSource;
import com.pelvovik.listener.PointsCallback;
import com.pelvovik.utils.AppPrefs;

/**
 * The live room's camera: it runs the camera and puts its picture,
 * through the face effect (beauty, face shape, sticker), in place of the collage media's own
 * picture, as that media's frame hook. While asked, it hands copies of the camera's frames to a
 * listener (the colour picker) and looks for a face on them (the points go to a PointsCallback).
 */
public class LiveCameraController implements ExtraDrawFrameListener {

    /**
     * Gets a copy of a camera frame, which it recycles when done.
     */
    public interface FrameListener {
        void onFrame(Bitmap bitmap);
    }

    /**
     * Camera pictures are asked for in this size (portrait), the camera takes the nearest it has.
     */
    private static final int PREVIEW_WIDTH = 720;
    private static final int PREVIEW_HEIGHT = 1280;
    /**
     * The longer side of the frame copies handed on.
     */
    private static final int COPY_SIZE = 256;

    private final Activity activity;
    private final PointsCallback pointsCallback;
    private final CameraSource camera;
    private AIEffect effect;
    private FrameListener frameListener;
    private boolean frontFacing;
    /**
     * The camera's picture is shown (the preview allows it and the room is not a duet).
     */
    private boolean cameraEnabled = true;
    /**
     * The camera is off (the collage is off the timeline) until the next build.
     */
    private boolean hidden;
    private boolean opened;
    private boolean previewStarted;
    private volatile boolean capturing;
    private volatile boolean tracking;
    private volatile boolean trackBusy;
    private int cameraTexture;
    private float rotation;
    private float scale = 1f;

    public LiveCameraController(Activity activity, PointsCallback callback) {
        this.activity = activity;
        this.pointsCallback = callback;
        this.camera = new CameraSource(activity);
        this.effect = new AIEffect(activity);
        this.frontFacing = AppPrefs.getPrefs().getBoolean("key_live_camera", true);
    }

    /**
     * The player is prepared: the camera opens (when its picture is shown).
     */
    public void onPrepared() {
        if (cameraEnabled && !hidden && !opened) {
            camera.openCamera(frontFacing, PREVIEW_WIDTH, PREVIEW_HEIGHT);
            opened = true;
            previewStarted = false;
        }
    }

    /**
     * A new build begins: the player's drawing context is made again, so the camera's picture is
     * bound to a new texture at the next frame.
     */
    public void onRebuild() {
        hidden = false;
        cameraTexture = 0;
        previewStarted = false;
    }

    /**
     * The camera is turned off (the collage leaves the timeline) until the next build.
     */
    public void hideCamera() {
        hidden = true;
        closeCamera();
    }

    /**
     * @param enabled whether the camera's picture is shown; off, the collage shows its own picture
     */
    public void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
        if (!enabled) {
            closeCamera();
        } else if (!hidden) {
            onPrepared();
        }
    }

    /**
     * Switches between the front and the back camera.
     *
     * @return true when the front camera is used now
     */
    public boolean switchCamera() {
        frontFacing = !frontFacing;
        if (opened) {
            camera.switchCamera();
            previewStarted = false;
        }
        return frontFacing;
    }

    public AIEffect getEffect() {
        return effect;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    /**
     * @param capture whether copies of the camera's frames go to the frame listener (while a
     *                colour is picked from the picture)
     */
    public void setCapturing(boolean capture) {
        capturing = capture;
    }

    /**
     * @param track whether faces are looked for on the camera's frames (for the beauty panel)
     */
    public void setFaceTracking(boolean track) {
        if (track && !tracking) {
            FaceDetectorManager.getInstance().init(activity);
        }
        tracking = track;
    }

    /**
     * Beauty and face-shape strengths; null leaves them.
     */
    public void setBeautyValue(BeautyValue value) {
        if (value == null) {
            return;
        }
        effect.getFaceAdjustment().adjustBeauty(value.beauty).adjustWhitening(value.whitening)
                .adjustSkinRuddy(value.ruddy).adjustThinFace(value.thin_face)
                .adjustSmallFace(value.small_face).adjustNarrowFace(value.narrow_face)
                .adjustEyeSize(value.eye_size).adjustEyeHeight(value.eye_height)
                .adjustEyeDistance(value.binocular_spacing).adjustEyeTail(value.eyetail_elevation)
                .adjustBrowThin(value.eyebrow_thickness).adjustBrowHeight(value.eyebrow_height)
                .adjustBrowDistance(value.eyebrow_spacing).adjustBrowTail(value.eyebrow_tail_elevation)
                .adjustNoseWidth(value.nose_width).adjustNoseHeight(value.nose_height)
                .adjustSmallMouth(value.small_mouth);
    }

    public void setSticker(Sticker sticker) {
        effect.addSticker(sticker);
    }

    /**
     * @param degrees how far the camera's picture is turned (over the camera's own turn)
     */
    public void setRotation(float degrees) {
        rotation = degrees;
    }

    /**
     * @param value how much the camera's picture is enlarged (1: as it comes)
     */
    public void setScale(float value) {
        scale = value;
    }

    /**
     * The screen comes back: the camera opens again.
     */
    public void onResume() {
        onPrepared();
    }

    /**
     * The screen is left: the camera is let go.
     */
    public void onStop() {
        closeCamera();
    }

    public void onDestroy() {
        capturing = false;
        tracking = false;
        camera.destroy();
        opened = false;
        effect.release();
    }

    private void closeCamera() {
        if (opened) {
            camera.releaseCamera();
            opened = false;
            previewStarted = false;
        }
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame frame, long timestampNs, Object tag) {
        if (frame == null) {
            return 0;
        }
        if (!opened) {
            return frame.textureId;
        }
        if (cameraTexture == 0) {
            int[] names = new int[1];
            GLES20.glGenTextures(1, names, 0);
            cameraTexture = names[0];
        }
        if (!previewStarted) {
            camera.startPreview(cameraTexture);
            previewStarted = true;
        }
        camera.waitForFrame();
        frame.textureId = cameraTexture;
        frame.flags = ExtraDrawFrame.FRAME_TYPE_OES;
        frame.width = camera.getPreviewSize().width;
        frame.height = camera.getPreviewSize().height;
        frame.degress = (int) (camera.getOrientation() + rotation) % 360;
        if (scale != 1f && frame.transforms != null) {
            Matrix.translateM(frame.transforms, 0, 0.5f, 0.5f, 0);
            Matrix.scaleM(frame.transforms, 0, 1f / scale, 1f / scale, 1);
            Matrix.translateM(frame.transforms, 0, -0.5f, -0.5f, 0);
        }
        if ((capturing && frameListener != null) || (tracking && !trackBusy)) {
            handOn(frame);
        }
        return effect.processTexture(frame, frontFacing, timestampNs / 1000);
    }

    private void handOn(ExtraDrawFrame frame) {
        int w = COPY_SIZE, h = COPY_SIZE;
        if (frame.width > 0 && frame.height > 0) {
            if (frame.width > frame.height) {
                h = Math.max(1, COPY_SIZE * frame.height / frame.width);
            } else {
                w = Math.max(1, COPY_SIZE * frame.width / frame.height);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.asBitmap(bitmap);
        if (tracking && !trackBusy) {
            trackBusy = true;
            final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            ThreadPoolUtils.execute(() -> {
                try {
                    findFace(copy);
                } finally {
                    copy.recycle();
                    trackBusy = false;
                }
            });
        }
        if (capturing && frameListener != null) {
            frameListener.onFrame(bitmap);
        } else {
            bitmap.recycle();
        }
    }

    /**
     * Reports the first face's points (fractions of the picture), the same points as shown
     * (mirrored for the front camera) and the picture's width over its height; a failure when
     * there is no face.
     */
    private void findFace(Bitmap bitmap) {
        FaceDetectionReport[] faces = FaceDetectorManager.getInstance().detectFaces(bitmap);
        PointF[] points = faces == null || faces.length == 0 ? null
                : FaceDetectorManager.getInstance().toPoints(faces[0], bitmap.getWidth(), bitmap.getHeight());
        if (points == null) {
            pointsCallback.onFail("no face");
            return;
        }
        PointF[] shown = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            shown[i] = new PointF(frontFacing ? 1 - points[i].x : points[i].x, points[i].y);
        }
        pointsCallback.onPoints(points, shown, bitmap.getWidth() * 1f / bitmap.getHeight());
    }
}
