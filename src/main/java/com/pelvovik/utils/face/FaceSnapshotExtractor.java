/*
 * Grabs a still frame from a video editor at a given time, finds faces in it on a pool thread,
 * registers each face crop with a recognizer, saves it as an image, and reports the keys and
 * normalized rectangles to a callback. getInstance hands out a lazily created shared instance.
 * init must run first to set the context, detector, scenes, snapshot size and aspect ratio.
 * extractFaces then starts a capture that flows from captureSnapshot through detectFaces to the
 * callback. The saved-key list is shared state, cleared by each extractFaces call and by release.
 */
package com.pelvovik.utils.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;

import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.face.FaceDetector;
import com.alvaza.models.Scene;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FaceSnapshotExtractor {
    private Context context;
    private ExtractCallback listener;
    private FaceDetector faceDetector = new FaceDetector();
    private FaceRecognizer imageStore;
    private int width,height;
    private float aspectRatio;
    private  VirtualVideo videoEditor;
    /**
     * Keys of the faces saved during the current extraction. This same list object is handed to
     * the callback, so it is cleared in place rather than replaced.
     */
    private ArrayList<String> savedPaths=new ArrayList<>();
    private static volatile FaceSnapshotExtractor mInstance; // 声明一个静态对象
    public interface ExtractCallback {
        void onFacesExtracted(ArrayList<String> paths, FaceResult result);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked null test skip the lock once
     * the instance exists, and the second test inside the lock stops two threads that both saw
     * null from each creating one.
     */
    public static FaceSnapshotExtractor getInstance() {
        if (mInstance == null) {
            synchronized (FaceSnapshotExtractor.class) {
                if (mInstance == null) {
                    mInstance = new FaceSnapshotExtractor();
                }
            }
        }
        return mInstance;
    }

    /**
     * Copies the bitmap's raw pixels into a heap array sized by getByteCount; for the ARGB_8888
     * bitmaps built here a 640×360 snapshot gives 921,600 bytes.
     */
    private byte[] toByteArray(Bitmap bitmap) {
        ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buf);
        return buf.array();
    }

    // 截取快照 + 人脸检测
    private void captureSnapshot(float timestampInSeconds) {
        // The target bitmap uses the size given to init. It reaches detection only when
        // getSnapshot returns true; otherwise the editor is reset and no detection task is queued.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (videoEditor.getSnapshot(context, timestampInSeconds, bitmap, true)) {
            detectFaces(timestampInSeconds, bitmap);
        }else {
            videoEditor.reset();
        }
    }

    private void detectFaces(float timestampInSeconds , Bitmap sourceBitmap) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // A field of the runnable, so that onBackground fills the same object that onEnd hands
            // to the callback.
            FaceResult result = new FaceResult(TimeUtils.convertSeconds(timestampInSeconds));
            @Override
            public void onBackground() {
                byte[] bytes = toByteArray(sourceBitmap);
                // The result holds the face count at index 0, followed by four ints per face
                // (left, top, right, bottom), so face i occupies indices 4i+1 to 4i+4.
                int[] res = faceDetector.faceDetect(bytes, sourceBitmap.getWidth(), sourceBitmap.getHeight(), 4);
                if (res != null&&res.length>0) {
                    int faces = res[0];
                    for (int i = 0; i < faces; i++) {
                        int left = res[i * 4 + 1],
                                top = res[i * 4 + 2],
                                right = res[i * 4 + 3],
                                bottom = res[i * 4 + 4];
                        RectF rect = new RectF(left, top, right, bottom);
                        // Crops exactly the detected box. The crop is recycled on every pass of
                        // the loop, whether it was saved, failed to save, or no recognizer
                        // existed.
                        Bitmap faceBitmap = Bitmap.createBitmap(sourceBitmap, left, top, (int) rect.width(), (int) rect.height());

                        // Faces are registered, saved and reported only while a recognizer exists;
                        // init creates it and release clears it.
                        if (null!=imageStore) {
                            String registerName = TimeUtils.uniquePrefix() + "_" + i;
                            // The registration name is a unique prefix plus the face index. The
                            // returned key names both the temp file and the entry in savedPaths.
                            String key = imageStore.register(registerName, faceBitmap);
                            String faceFile = StoragePaths.getTempFacePath(key);
                            try {
                                int quality = 100;
                                BitmapUtils.saveBitmapToFile(faceBitmap, true, quality, faceFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                                faceBitmap.recycle();
                                // A failed save skips this face: its key is neither added to
                                // savedPaths nor reported in the result.
                                continue;
                            }
                            savedPaths.add(key);
                            // Normalizes the box to fractions of the frame; for example, box (100,
                            // 50, 300, 250) in a 1000×500 frame becomes (0.1, 0.1, 0.3, 0.5).
                            RectF w = new RectF(rect.left * 1.0f / sourceBitmap.getWidth(), rect.top * 1.0f / sourceBitmap.getHeight(), rect.right * 1.0f / sourceBitmap.getWidth(), rect.bottom * 1.0f / sourceBitmap.getHeight());

                            float centerX = w.centerX(),
                                    centerY = w.centerY(),
                                    halfHeight, halfWidth;
                            // Reshapes the box around its center using the snapshot aspect ratio.
                            // Continuing the example with aspectRatio 2 and a square 200×200 box,
                            // the else branch gives halfHeight 0.4 / 2 / 2 = 0.1 and halfWidth 0.4
                            // / 2 = 0.2. Below, these are applied to the x and y edges
                            // respectively.
                            if (rect.width() > rect.height()) {
                                halfHeight = (w.height()) / 2;
                                halfWidth = w.height() * aspectRatio / 2;
                            } else {
                                halfHeight = (w.height()) / aspectRatio / 2;
                                halfWidth = w.height() / 2;
                            }
                            // With the example center (0.2, 0.3), this yields (0.1, 0.1, 0.3,
                            // 0.5). The item's path is the temp file just written.
                            w = new RectF(centerX - halfHeight, centerY - halfWidth, centerX + halfHeight, centerY + halfWidth);
                            FaceResult.FaceItem faceItem = new FaceResult.FaceItem(key, w, faceFile);
                            result.addItem(faceItem);
                        }
                        faceBitmap.recycle();
                    }
                }else {
                    // A null or empty detector result resets the editor and leaves the result
                    // without items.
                    videoEditor.reset();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Passes the shared savedPaths list itself, so a later extractFaces or release
                // that clears it also empties what the callback holds.
                listener.onFacesExtracted(savedPaths, result);
            }
        });

    }

    /**
     * Must run before extractFaces or recognizeFace. It prepares the detector with a flag that is
     * true on API 26 and above, creates the editor and recognizer only if they are absent, and
     * adds a copy of each scene with its first media's show angle set to 0.
     */
    public void init(Context context, float ratio, int w, int h, Scene sourceScene, List<Scene> scenes, ExtractCallback callback) {
        this.context = context;
        faceDetector.prepare(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        this.listener = callback;
        if (videoEditor == null) {
            videoEditor = new VirtualVideo();
        }
        if (imageStore == null) {
            imageStore = new FaceRecognizer(this.context);
        }
        videoEditor.setPreviewAspectRatio(ratio);
        for (Scene scene:scenes){
            Scene s = scene.copy();
            s.getAllMedia().get(0).setShowAngle(0);
            videoEditor.addScene(s);
        }
        width=w;
        height=h;
        // Uses float division, so a 1280×720 snapshot yields about 1.778 rather than the integer
        // 1.
        aspectRatio = width * 1.0f / height;
    }
    public String recognizeFace(Bitmap bitmap) {
        // Delegates to the recognizer created in init; after release that field is null until init
        // runs again.
        return imageStore.recognize(bitmap);
    }

    /**
     * Drops the recognizer and editor so the next init creates fresh ones, and clears the saved
     * keys. The detector, context and listener are kept.
     */
    public void release() {
        imageStore=null;
        videoEditor=null;
        savedPaths.clear();
    }

    public void extractFaces(float timestampInSeconds) {
        // Clears the previous run's keys before queuing the capture. The capture runs on a pool
        // thread and queues detection as a second task.
        savedPaths.clear();
        ThreadPoolUtils.executeEx(()->captureSnapshot(timestampInSeconds));
    }
}
