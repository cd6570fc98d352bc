/*
 * Runs ML Kit selfie segmentation and face detection on video frames and blends segmentation
 * results back into the render pipeline. segmentImage and detectFacePoints are one-shot requests:
 * each runs on a ThreadPoolUtils thread, reports through its listener, and drops new calls while a
 * busy flag is set. MaskDrawListener instances are attached to media objects through
 * setExtraDrawListener. On each draw they read the frame back into bitmaps, segment it, blend the
 * latest mask with the frame in an output texture and return that texture id. The ML clients live
 * in the SegmenterHelper and FaceDetectorHelper singletons, which the set and add methods create
 * and the release methods close.
 */
package com.dalrivio.publik.facedata;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.gles.BitmapTexture;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.model.CollageInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 帧效果管理类：人脸检测、分割
 * <p>
 * 可以用在 场景、画中画、媒体对象
 */
public class FrameEffectManager {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built manager.
     */
    private static volatile FrameEffectManager instance;

    /**
     * Busy flag for segmentImage. It is set before work is queued and cleared on each completion
     * path, so calls that arrive meanwhile are ignored rather than queued.
     */
    private boolean segmenting = false;
    /**
     * Same role as segmenting, for detectFacePoints.
     */
    private boolean detectingFace = false;

    private SegmentationListener segmentationListener;
    private FacePointsListener facePointsListener;

    //用来监听 场景 处理分割
    private final ArrayList<MaskDrawListener> sceneMaskDrawers = new ArrayList<>();
    //用来监听 画中画 处理分割
    private final ArrayList<MaskDrawListener> collageMaskDrawers = new ArrayList<>();
    //用来监听 对象 处理分割
    private final ArrayList<MaskDrawListener> objectMaskDrawers = new ArrayList<>();

    public static FrameEffectManager getInstance() {
        if (instance == null) {
            synchronized (FrameEffectManager.class) {
                if (instance == null) {
                    instance = new FrameEffectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Closes both ML clients and detaches the object drawers. Scene and collage drawers stay
     * attached until addScene, addScenes or addCollages replaces them.
     */
    public void releaseAll() {
        releaseSegmenter();
        releaseFaceDetector();
        clearObjects();
    }

    //设置分割
    public void setSegmentationListener(SegmentationListener l) {
        // Creates the segmenter before storing the listener; segmentImage does nothing until a
        // listener is set.
        SegmenterHelper.getInstance().initSegmenter();
        segmentationListener = l;
    }

    public void releaseSegmenter() {
        segmenting = false;
        // Clearing the flag lets a later segmentImage start even if a request was still running
        // when the client was closed.
        SegmenterHelper.getInstance().releaseSegmenter();
    }

    /**
     * 场景的分割处理，每帧都进行分割
     */
    public void addScenes(List<Scene> scenes, boolean sync) {
        //清除之前的，防止重复添加
        clearScenes();
        // Only the first media object of each scene gets a drawer. Scene drawers do not create the
        // segmenter, so frames are drawn from their own texture until a segmenter exists.
        for (Scene scene : scenes) {
            MediaObject baseObject = scene.getAllMedia().get(0);
            MaskDrawListener maskDrawer = new MaskDrawListener(baseObject);
            maskDrawer.setSyncMode(sync);
            baseObject.setExtraDrawListener(maskDrawer);
            sceneMaskDrawers.add(maskDrawer);
        }
    }

    /**
     * 场景的分割处理，每帧都进行分割
     */
    public void addScene(Scene scene, boolean sync) {
        //清除之前的，防止重复添加
        clearScenes();
        MediaObject baseObject = scene.getAllMedia().get(0);
        MaskDrawListener maskDrawer = new MaskDrawListener(baseObject);
        maskDrawer.setSyncMode(sync);
        baseObject.setExtraDrawListener(maskDrawer);
        sceneMaskDrawers.add(maskDrawer);
    }

    private void clearScenes() {
        // Each release frees the drawer's GL objects and detaches it from its media object before
        // the list is emptied.
        if (sceneMaskDrawers.size() > 0) {
            for (MaskDrawListener scene : sceneMaskDrawers) {
                scene.release();
            }
            sceneMaskDrawers.clear();
        }
    }

    /**
     * 画中画的分割处理，每帧都进行分割
     */
    public void addCollages(List<CollageInfo> infos, boolean sync) {
        //清除之前的，防止重复添加
        clearCollages();
        // A null or empty list leaves no collage drawers, since the old ones were already cleared
        // above.
        if (infos != null && infos.size() > 0) {
            for (CollageInfo info : infos) {
                MediaObject object = info.getMediaObject();
                // The collage id is stored on the drawer along with its media object.
                MaskDrawListener maskDrawer = new MaskDrawListener(object, info.getId());
                maskDrawer.setSyncMode(sync);
                object.setExtraDrawListener(maskDrawer);
                collageMaskDrawers.add(maskDrawer);
            }

        }
    }

    //清掉分割处理监听
    private void clearCollages() {
        if (collageMaskDrawers.size() > 0) {
            for (MaskDrawListener collage : collageMaskDrawers) {
                collage.release();
            }
            collageMaskDrawers.clear();
        }
    }


    /**
     * 对一帧的图片进行分割
     *
     * @param background   与分割结果一起回调的原图
     * @param image        需要分割的图
     * @param frameTouchId 回调时原样返回的标记
     */
    public void segmentImage(Bitmap background, Bitmap image, int frameTouchId) {
        // Runs only with a listener, a non-null image and no request in flight; otherwise the
        // frame is dropped.
        if (segmentationListener != null && !segmenting && image != null) {
            segmenting = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Task<SegmentationMask> maskTask = SegmenterHelper.getInstance().segment(image);
                    // Null means no segmenter client exists, so the flag is cleared and no
                    // callback is made.
                    if (maskTask == null) {
                        //遮罩结果为null
                        segmenting = false;
                        return;
                    }
                    // MaskSuccessListener passes background through unchanged as the frame and
                    // builds the alpha mask from the result. The listener therefore gets
                    // background, mask and the caller's frameTouchId.
                    maskTask.addOnSuccessListener(new MaskSuccessListener(background, new MaskCallback() {
                        @Override
                        public void onMaskReady(Bitmap frame, Bitmap mask) {
                            segmenting = false;
                            if (segmentationListener != null)
                                segmentationListener.onSegmentation(frame, mask, frameTouchId);
                            segmenting = false;
                        }
                    })).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Failure is reported as two nulls with tag 0, so the listener cannot
                            // tell which frame failed.
                            if (segmentationListener != null)
                                segmentationListener.onSegmentation(null, null, 0);
                            segmenting = false;
                        }
                    });
                }
            });
        }
    }

    public interface SegmentationListener {
        void onSegmentation(Bitmap frame, Bitmap mask, int tag);
    }


    /**
     * 设置人脸检测
     */
    public void setFacePointsListener(FacePointsListener l) {
        // initDetector closes any previous detector before creating a new one, so repeated calls
        // leave one client.
        FaceDetectorHelper.getInstance().initDetector();
        facePointsListener = l;
    }

    public void releaseFaceDetector() {
        // Clearing the flag lets detection restart once a detector is set up again.
        detectingFace = false;
        FaceDetectorHelper.getInstance().releaseDetector();
    }

    /**
     * 开始人脸检测
     *
     * @param image    当前检测的人脸图片
     * @param rotation 该图片旋转角度
     */
    public void detectFacePoints(Bitmap image, float rotation) {
        // Same one-at-a-time guard as segmentImage, using detectingFace.
        if (!detectingFace && facePointsListener != null && image != null) {
            detectingFace = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Task<List<Face>> facesTask;
                    // Null when no detector exists; the else branch below then clears the flag
                    // without calling the listener.
                    facesTask = FaceDetectorHelper.getInstance().detect(image);
                    if (facesTask != null)
                        facesTask.addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                // No faces gives an empty list and failure gives null, so the
                                // listener can tell them apart. Each entry holds the twelve points
                                // from getFacePoints, normalized by this image's width and height.
                                ArrayList<PointF[]> faceDetected = new ArrayList<>();
                                if (faces.size() > 0) {
                                    for (Face face : faces) {
                                        PointF[] facePoints = FaceDetectorHelper.getInstance().getFacePoints(face, image.getWidth(), image.getHeight(), rotation);
                                        faceDetected.add(facePoints);
                                    }
                                }
                                if (facePointsListener != null)
                                    facePointsListener.onPointF(faceDetected);
                                detectingFace = false;
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (facePointsListener != null)
                                    facePointsListener.onPointF(null);
                                detectingFace = false;
                            }
                        });
                    else
                        detectingFace = false;
                }
            });
        }
    }

    public interface FacePointsListener {
        void onPointF(ArrayList<PointF[]> pointFS);
    }


    /**
     * 对预览对象的分割处理，每帧都进行分割
     */
    public void addObject(MediaObject object, boolean sync) {
        // A null object is ignored and nothing is created.
        if (object == null) return;

        // Unlike the scene and collage paths, this path creates the segmenter itself.
        SegmenterHelper.getInstance().initSegmenter();

        MaskDrawListener maskDrawer = new MaskDrawListener(object);
        maskDrawer.setSyncMode(sync);
        object.setExtraDrawListener(maskDrawer);
        // Object drawers accumulate across calls; only clearObjects or releaseAll removes them.
        objectMaskDrawers.add(maskDrawer);
    }

    /**
     * 清掉对象分割处理监听
     */
    public void clearObjects() {

        if (objectMaskDrawers.size() > 0) {
            for (MaskDrawListener maskDrawListener : objectMaskDrawers) {
                maskDrawListener.release();
            }
            objectMaskDrawers.clear();
        }
    }


    /**
     * ------------------------------------------实现类------------------------------------------
     */


    /**
     * 对对象每一帧进行分割处理
     */
    public static class MaskDrawListener implements ExtraDrawFrameListener {
        /**
         * Render target for both the readbacks and the final blend, sized to the first frame. Its
         * id is returned once a blend has been drawn.
         */
        private RawTexture outputTexture;
        /**
         * Wraps the frame's own texture id and is rebuilt whenever that id changes.
         */
        private ExtTexture inputTexture;
        private GLES20Canvas canvas;
        /**
         * Latest segmentation pair as delivered by MaskSuccessListener: foregroundBitmap is the
         * full-size frame copy and backgroundBitmap the alpha mask.
         */
        private Bitmap foregroundBitmap;
        private Bitmap backgroundBitmap;
        /**
         * Direct buffer sized for one full frame in RGBA, width * 4 * height bytes (1920x1080
         * needs 8,294,400), reused for both readback sizes.
         */
        private ByteBuffer pixelBuffer;

        /**
         * Size of the bitmap sent to the segmenter; it is set on the first frame and kept
         * afterwards.
         */
        private int previewWidth, previewHeight;

        /**
         * Volatile because the GL thread sets it and ML Kit callback threads clear it.
         */
        private volatile boolean processing = false;
        private boolean syncMode = false;

        private MediaObject mediaObject;
        private int collageId;

        MaskDrawListener(MediaObject object) {
            mediaObject = object;
        }

        public MaskDrawListener(MediaObject object, int id) {
            mediaObject = object;
            collageId = id;
        }

        @Override
        public long onDrawFrame(ExtraDrawFrame extraDrawFrame, long timestamp, Object tag) {
            if (extraDrawFrame == null) return 0;

            // Scales the shorter side to 640 and keeps the aspect ratio: 1920x1080 gives 1137x640
            // and 1080x1920 gives 640x1137. When the shorter side is under 640 the computed width
            // exceeds the frame, so the frame size is used instead, as with 480x270. The preview
            // is never larger than the frame.
            if (previewWidth <= 0 || previewHeight <= 0) {
                //分割获取的图片大小定义
                if (extraDrawFrame.width > extraDrawFrame.height) {
                    previewHeight = 640;
                    previewWidth = (int) (previewHeight * extraDrawFrame.width * 1.0f / extraDrawFrame.height);
                } else {
                    previewWidth = 640;
                    previewHeight = (int) (previewWidth * extraDrawFrame.height * 1.0f / extraDrawFrame.width);
                }
                //预防原始分辨率就很小
                if (extraDrawFrame.width < previewWidth) {
                    previewWidth = extraDrawFrame.width;
                    previewHeight = extraDrawFrame.height;
                }
            }

            // GL objects are created lazily on the first draw, on the thread calling onDrawFrame,
            // and sized from that frame.
            if (canvas == null) {
                canvas = new GLES20Canvas();
                canvas.setSize(extraDrawFrame.width, extraDrawFrame.height);

                outputTexture = new RawTexture(extraDrawFrame.width, extraDrawFrame.height, false);
            }

            if (pixelBuffer == null) {
                pixelBuffer = ByteBuffer.allocateDirect(extraDrawFrame.width * 4 * extraDrawFrame.height);
                pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }

            // A flags value of 1 selects an external OES texture; any other value selects a plain
            // 2D texture.
            if (inputTexture == null || inputTexture.getId() != extraDrawFrame.textureId) {
                inputTexture = new ExtTexture(
                        canvas,
                        extraDrawFrame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D,
                        extraDrawFrame.textureId);

                GLES20.glFinish();
                inputTexture.setOpaque(false);
            }

            boolean ok = renderMask(extraDrawFrame);

            // Until a segmentation result exists, the frame's own texture id is returned so the
            // frame is drawn unchanged.
            return ok ? outputTexture.getId() : extraDrawFrame.textureId;
        }

        private boolean renderMask(ExtraDrawFrame frame) {
            //如果是同步模式，会阻塞等待当前帧分割结束
            //非同步模式，不等待，使用已有的分割结果预览
            if (syncMode || !processing) {
                // In async mode this stops later frames from starting segmentation until a
                // callback clears it.
                processing = true;
                // The small copy is what the segmenter sees; the full-size copy is the colour
                // image later blended with the mask.
                Bitmap previewBitmap = readFrame(frame, previewWidth, previewHeight);
                Bitmap resultBitmap = readFrame(frame, frame.width, frame.height);

                if (syncMode) {
                    // Argument order is full-size frame, then preview: SegmentTask segments the
                    // preview and passes the full-size copy through to the callback.
                    SegmentTask segmentTask = new SegmentTask(resultBitmap, previewBitmap, new MaskCallback() {
                        @Override
                        public void onMaskReady(Bitmap foreground, Bitmap background) {
                            backgroundBitmap = background;
                            foregroundBitmap = foreground;
                        }
                    });
                    ThreadPoolUtils.execute(segmentTask);
                    // Blocks the render thread until SegmentTask notifies. The done flag is
                    // checked first, so a notify that comes before wait starts is not missed.
                    synchronized (segmentTask.lock) {//此处阻塞等待分割处理
                        try {
                            while (!segmentTask.done)
                                segmentTask.lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The preview is segmented in the background, and this frame draws with
                    // whatever result the last finished callback stored.
                    Task<SegmentationMask> maskTask = SegmenterHelper.getInstance().segment(previewBitmap);
                    if (maskTask != null) {
                        maskTask.addOnSuccessListener(new MaskSuccessListener(resultBitmap, new MaskCallback() {
                                    @Override
                                    public void onMaskReady(Bitmap foreground, Bitmap background) {
                                        // These callbacks run on the Task callback thread, not the
                                        // GL thread; the fields are written under this listener's lock.
                                        synchronized (MaskDrawListener.this) {
                                            processing = false;
                                            backgroundBitmap = background;
                                            foregroundBitmap = foreground;
                                        }
                                    }
                                }))
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // On failure the previous bitmaps stay in place, so
                                        // drawing keeps using the last good mask.
                                        processing = false;
                                    }
                                });

                    } else
                        processing = false;
                }
            }

            //拉取要显示的图片
            Bitmap foreground, background;
            // Both fields are read under the same lock the async callback writes them under, so
            // the pair comes from one callback.
            synchronized (this) {
                foreground = foregroundBitmap;
                background = backgroundBitmap;
            }
            if (background != null && foreground != null) {//有分割结果了，可以开始变成加上特效
                canvas.beginRenderTarget(outputTexture);

                //ExtTexture 原始图片的旋转角度等绘制状态
                GLES20Canvas.rotateTextureMatrix(frame.transforms, frame.degress + 180);

                BitmapTexture foreTexture = new BitmapTexture(foreground);//前景图片 大小与frame.width frame.height一样
                BitmapTexture backTexture = new BitmapTexture(background);//背景图片 透明背景，里面有透明度mask

                //先画透明度mask
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                // The mask bitmap is stretched over the full frame area. This blend keeps the
                // source colour and weights what is already in the target by one minus the mask
                // alpha.
                canvas.drawTexture(backTexture, frame.transforms, 0, 0, frame.width, frame.height);

                //再用mask与原图颜色相乘画人
                GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
                // GL_DST_COLOR with GL_ZERO multiplies each frame colour by the target colour left
                // by the mask pass. Where the target is black the frame pixel becomes black, and
                // where it is white the frame pixel is kept.
                canvas.drawTexture(foreTexture, frame.transforms, 0, 0, frame.width, frame.height);

                canvas.endRenderTarget();
                // Both BitmapTextures are built on every frame and recycled here, so no mask
                // texture outlives the draw.
                canvas.deleteRecycledResources();
                foreTexture.recycle();
                backTexture.recycle();

                return true;
            }
            return false;
        }

        /**
         * Draws the input texture into the output texture at width x height, then reads that
         * region back into a new ARGB_8888 bitmap. The size must not exceed the frame, because
         * pixelBuffer holds exactly one full frame.
         */
        private Bitmap readFrame(ExtraDrawFrame frame, int width, int height) {
            canvas.beginRenderTarget(outputTexture);
            GLES20Canvas.rotateTextureMatrix(frame.transforms, frame.degress + 180);
            canvas.drawTexture(inputTexture, frame.transforms, 0, 0, width, height);

            pixelBuffer.clear();

            // glFinish waits for the draw to finish before its pixels are read.
            GLES20.glFinish();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

            // Resets the position so the copy starts at byte 0. GL_RGBA bytes match the R, G, B, A
            // byte order that ARGB_8888 uses in memory.
            pixelBuffer.rewind();

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixelBuffer);

            canvas.endRenderTarget();
            canvas.deleteRecycledResources();
            pixelBuffer.clear();

            return bitmap;
        }


        /**
         * Frees the textures and the pixel buffer; onDrawFrame null-checks each one and would
         * recreate it.
         */
        public void release() {
            if (inputTexture != null) {
                inputTexture.recycle();
                inputTexture = null;
            }
            if (pixelBuffer != null) {
                pixelBuffer.clear();
                pixelBuffer = null;
            }

            if (outputTexture != null) {
                outputTexture.recycle();
                outputTexture = null;
            }
            // The canvas is dropped without freeing anything; the listener is detached from its
            // media object so no later frame rebuilds the GL state.
            canvas = null;
            if (mediaObject != null) {
                mediaObject.setExtraDrawListener(null);
            }
        }

        //设置同步标记
        public void setSyncMode(boolean sync) {
            syncMode = sync;
        }
    }


    /**
     * The first argument is the image handed through unchanged; the second is the mask built from
     * the segmentation result.
     */
    public interface MaskCallback {
        void onMaskReady(Bitmap foreground, Bitmap background);
    }

    public static class MaskSuccessListener implements OnSuccessListener<SegmentationMask> {
        /**
         * Holds the bitmap given to the constructor, which dispatchMask passes on as the first
         * callback argument.
         */
        private final Bitmap mask;
        private final MaskCallback callback;

        @Override
        public void onSuccess(SegmentationMask segmentationMask) {
            dispatchMask(segmentationMask);
        }

        public MaskSuccessListener(Bitmap bitmap, MaskCallback c) {
            mask = bitmap;
            callback = c;
        }

        public void dispatchMask(SegmentationMask segmentationMask) {
            if (callback != null)
                callback.onMaskReady(mask, createMaskBitmap(segmentationMask));
        }

        /**
         * 根据segmentationMask生成
         */
        private Bitmap createMaskBitmap(SegmentationMask mask) {
            // One float per mask pixel is read in order with relative getFloat, width * height
            // values in all.
            ByteBuffer bb = mask.getBuffer();
            int width = mask.getWidth();
            int height = mask.getHeight();

            int count = width * height;
            int[] pixels = new int[count];

            for (int i = 0; i < count; i++) {
                float backgroundConfidence = bb.getFloat();
                // Each value v becomes a white pixel with alpha (int)(255 * v): 1.0 gives 255,
                // 0.25 gives 63, and 0 gives a fully transparent pixel.
                pixels[i] = Color.argb((int) (255.0f * backgroundConfidence), 255, 255, 255);
            }

            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Segments one image for renderMask's sync mode and signals completion through lock and done,
     * which the render thread waits on.
     */
    public static class SegmentTask implements Runnable {
        private final Bitmap foreground;
        private final Bitmap image;
        private final MaskCallback callback;

        public final Object lock = new Object();
        /**
         * Written only while lock is held. Success, failure and a missing client each set it, so
         * every path below wakes the waiter.
         */
        private boolean done = false;

        public SegmentTask(Bitmap foreground, Bitmap image, MaskCallback callback) {
            this.foreground = foreground;
            this.image = image;
            this.callback = callback;
        }

        @Override
        public void run() {
            Task<SegmentationMask> maskTask = SegmenterHelper.getInstance().segment(image);
            if (maskTask != null) {
                maskTask.addOnSuccessListener(new MaskSuccessListener(foreground, new MaskCallback() {
                            @Override
                            public void onMaskReady(Bitmap frame, Bitmap mask) {
                                // The callback runs before done is set, so the drawer's bitmaps
                                // are already stored when the waiting thread wakes.
                                if (callback != null)
                                    callback.onMaskReady(frame, mask);
                                synchronized (lock) {
                                    done = true;
                                    lock.notifyAll();
                                }
                            }
                        }))
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                synchronized (lock) {
                                    done = true;
                                    lock.notifyAll();
                                }
                            }
                        });
            } else {
                // With no segmenter client, completion is signalled at once so the render thread
                // stops waiting.
                synchronized (lock) {
                    done = true;
                    lock.notifyAll();
                }
            }
        }
    }
}
