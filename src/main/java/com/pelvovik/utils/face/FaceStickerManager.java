/*
 * Finds registered faces in rendered video frames and moves the stickers tied to them so they
 * follow the faces. init stores the view and video sizes, the sticker source and the editor, then
 * prepares the detector. refreshData registers each sticker's face image with the recognizer and
 * stores the returned key on the sticker. For each frame, applyToFrame renders the frame into a
 * bitmap, crops it to the media's clip area, and passes it to detectFacesAndApply. That method
 * converts detected boxes to normalized view coordinates and pushes each sticker's caption objects
 * to the editor, either shown at a face or hidden. With two or more faces, stickers are matched by
 * key; with one face, every sticker follows it.
 */
package com.pelvovik.utils.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import com.pelvovik.model.StickerInfo;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.VirtualVideo;
import com.alvaza.face.FaceDetector;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FaceStickerManager {
    private static volatile FaceStickerManager mInstance; // 声明一个静态对象
    private String TAG = "FaceHandelr";
    private FaceDetector faceDetector = new FaceDetector();
    private Context context;
    /**
     * View size in pixels. Normalized rectangles are multiplied by these values for rotation and
     * for the rectangle stored on each sticker.
     */
    private int viewWidth, viewHeight;

    /**
     * Video size, used only to compute aspectRatio.
     */
    private int videoWidth, videoHeight;
    private VirtualVideo videoEditor;
    /**
     * Working copy of the source's clipped stickers, each given a face key by refreshData.
     */
    private ArrayList<StickerInfo> stickers = new ArrayList<>();
    private FaceRecognizer imageStore;
    /**
     * Set by refreshData once it finds at least one sticker and never cleared here, so
     * applyToFrame also rechecks the sticker count.
     */
    private boolean hasFaces = false;
    private RectF defaultRect = new RectF(0, 0, 0.2f, 0.2f);
    private RectF tempRect = new RectF();
    /**
     * Video width over height, recomputed in init and updateSize and passed to detection as the
     * ratio for reshaping face boxes.
     */
    private float aspectRatio = 1.0f;
    private EditDataHandler stickerSource;
    /**
     * When true, applyToFrame still resyncs the sticker list but skips detection.
     */
    private boolean disabled = false;

    /**
     * Fills a new ARGB_8888 bitmap of the given size from the frame; the caller owns it and
     * recycles it.
     */
    private Bitmap createFrameBitmap(ExtraDrawFrame extraDrawFrame, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);
        extraDrawFrame.asBitmap(bitmap);
        return bitmap;
    }

    /**
     * Same double-checked lazy creation: the volatile field plus the second null test inside the
     * lock give one shared instance from getInstance even when threads race on first use.
     */
    public static FaceStickerManager getInstance() {
        if (mInstance == null) {
            synchronized (FaceStickerManager.class) {
                if (mInstance == null) {
                    mInstance = new FaceStickerManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Raw pixel copy of the whole bitmap into a heap array of getByteCount bytes, which is 4 ×
     * width × height for ARGB_8888.
     */
    private byte[] toByteArray(Bitmap bitmap) {
        ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buf);
        return buf.array();
    }

    /**
     * Converts a rectangle from media pixels to frame pixels in place. Each edge is divided by the
     * media size and multiplied by the frame size; for example, left 200 on a 1920-wide media in a
     * 960-wide frame becomes 100. Null or empty rectangles are left untouched.
     */
    private void scaleRectToFrame(RectF rectF, MediaObject mediaObject, ExtraDrawFrame frame) {
        if (rectF == null) return;
        if (rectF.width() <= 0 || rectF.height() <= 0) return;
        float left = rectF.left / mediaObject.getWidth(),
                right = rectF.right / mediaObject.getWidth(),
                top = rectF.top / mediaObject.getHeight(),
                bottom = rectF.bottom / mediaObject.getHeight();
        rectF.set(left * frame.width, top * frame.height, right * frame.width, bottom * frame.height);
    }

    /**
     * Detects faces in one frame bitmap and updates the stickers. objectRectF is the media's
     * normalized placement in the view, rotateAngle its display rotation, texAspectRatio the video
     * aspect ratio and dualFilpMode its flip. Each face box is carried into that placement,
     * rotated about it, reshaped, flipped, and then applied to the stickers.
     */
    private void detectFacesAndApply(long runTime, Bitmap bitmap, RectF objectRectF, int rotateAngle, float texAspectRatio, FlipType dualFilpMode) {
        int numberFaces = 4;
        FaceResult faceResult = new FaceResult(TimeUtils.convertRunTime(runTime));
        byte[] bytes = toByteArray(bitmap);
        int[] result = faceDetector.faceDetect(bytes, bitmap.getWidth(), bitmap.getHeight(), numberFaces);
        // A result of length 1 or less, or a face count of 0, leaves every sticker as it was for
        // this frame.
        if (result != null && result.length > 1) {
            int faces = result[0];
            // With two or more faces, each face is recognized and stickers are matched to faces by
            // key; the single-face branch below skips key matching.
            if (faces > 1) {

                for (int i = 0; i < faces; i++) {
                    int left = result[i * 4 + 1];
                    int top = result[i * 4 + 2];
                    int right = result[i * 4 + 3];
                    int bottom = result[i * 4 + 4];
                    RectF rect = new RectF(left, top, right, bottom);
                    Bitmap bp = Bitmap.createBitmap(bitmap, left, top, (int) rect.width(), (int) rect.height());
                    String faceKey = imageStore.recognize(bp);
                    // A face the recognizer answers with "false" still adds a keyless item, so
                    // after each pass the item count equals the loop index plus one.
                    if (bp != null && !faceKey.equals("false")) {
                        // Normalizes the box to the bitmap; for example, (100, 50, 300, 250) in a
                        // 1000×500 crop gives (0.1, 0.1, 0.3, 0.5).
                        RectF w = new RectF(left * 1.0f / bitmap.getWidth(),
                                top * 1.0f / bitmap.getHeight(),
                                right * 1.0f / bitmap.getWidth(),
                                bottom * 1.0f / bitmap.getHeight());
                        // Maps from the cropped bitmap into the media's placement. With
                        // objectRectF (0.5, 0, 1, 1), left 0.1 becomes 0.5 + 0.1 × 0.5 = 0.55 and
                        // right 0.3 becomes 0.65.
                        if (objectRectF != null) {
                            if (objectRectF.width() > 0 && objectRectF.height() > 0) {
                                w.left = objectRectF.left + w.left * objectRectF.width();
                                w.right = objectRectF.left + w.right * objectRectF.width();
                                w.top = objectRectF.top + w.top * objectRectF.height();
                                w.bottom = objectRectF.top + w.bottom * objectRectF.height();
                            }
                        }
                        // Rotates only the box center, by -rotateAngle about the placement center
                        // in view pixels. The box is then rebuilt around the new center with its
                        // old normalized size, so it moves but is not itself turned.
                        if (rotateAngle != 0 && objectRectF != null) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(-rotateAngle, objectRectF.centerX() * viewWidth, objectRectF.centerY() * viewHeight);
                            float[] floats = new float[2];
                            matrix.mapPoints(floats, new float[]{w.centerX() * viewWidth, w.centerY() * viewHeight});
                            float halfW = w.width() / 2,
                                    halfH = w.height() / 2;
                            w.left = floats[0] / viewWidth - halfW;
                            w.right = floats[0] / viewWidth + halfW;
                            w.top = floats[1] / viewHeight - halfH;
                            w.bottom = floats[1] / viewHeight + halfH;
                        }
                        float centerX = w.centerX(),
                                centerY = w.centerY(),
                                halfHeight, halfWidth;

                        // Reshapes around the center using texAspectRatio. A square detected box
                        // whose normalized height is 0.4, with ratio 2, gives halfHeight 0.1 and
                        // halfWidth 0.2. The set call uses these as the x and y half-extents.
                        if (rect.width() > rect.height()) {
                            halfHeight = (w.height()) / 2;
                            halfWidth = w.height() * texAspectRatio / 2;
                        } else {
                            halfHeight = (w.height()) / texAspectRatio / 2;
                            halfWidth = w.height() / 2;
                        }
                        w.set(centerX - halfHeight, centerY - halfWidth, centerX + halfHeight, centerY + halfWidth);
                        // The path is null because nothing is saved here. The rectangle is
                        // mirrored about the placement center according to the media's flip.
                        FaceResult.FaceItem faceItem = new FaceResult.FaceItem(faceKey, flipRect(dualFilpMode, objectRectF, w), null);
                        faceResult.addItem(faceItem);
                    } else {
                        FaceResult.FaceItem faceItem = new FaceResult.FaceItem();
                        faceResult.addItem(faceItem);
                    }
                    // Stickers are updated only after the last face's item is added, when the item
                    // count reaches the face count; earlier passes only collect items.
                    if (faces == faceResult.getItems().size()) {
                        for (int j = 0; j < stickers.size(); j++) {
                            StickerInfo info = stickers.get(j);
                            ArrayList<FaceResult.FaceItem> items = faceResult.getItems();
                            // Stays true when no face carries this sticker's key; the sticker is
                            // then hidden.
                            boolean isBreak = true;
                            for (int k = 0; k < items.size(); k++) {
                                FaceResult.FaceItem item = items.get(k);
                                // Keyless items from unrecognized faces are skipped. The first
                                // item whose key equals the sticker's key is used, and the break
                                // ends the search.
                                if (item.getKey() != null) {
                                    if (info.getFaceKey().equals(item.getKey())) {
                                        for (CaptionLiteObject captionLiteObject : info.getList()) {

                                            // Each caption gets its own copy of the face
                                            // rectangle, scaled about its center by the sticker's
                                            // disf when that is not 1. For example, disf 2 turns
                                            // (0.1, 0.1, 0.3, 0.5) into (0, -0.1, 0.4, 0.7).
                                            RectF rectF = new RectF(item.getRect());
                                            if (info.getDisf() != 1.0f) {
                                                float disf = info.getDisf();
                                                Matrix matrix = new Matrix();
                                                matrix.postScale(disf, disf, rectF.centerX(), rectF.centerY());
                                                matrix.mapRect(rectF);
                                            }
                                            // Shows the caption at the face with alpha 1. The
                                            // sticker then records the rectangle in view pixels,
                                            // the angle and full alpha.
                                            videoEditor.syncRendererData(captionLiteObject, rectF, rotateAngle, 1.0f);
                                            RectF newRect = new RectF(rectF.left * viewWidth, rectF.top * viewHeight, rectF.right * viewWidth, rectF.bottom * viewHeight);
                                            info.setRotateAngle(rotateAngle);
                                            info.setRectOriginal(newRect);
                                            info.setAlpha(1.0f);
                                        }
                                        isBreak = false;
                                        break;
                                    }
                                }
                            }
                            if (isBreak) {
                                // Hidden stickers keep their caption's current show rectangle but
                                // are sent alpha 0.
                                for (CaptionLiteObject captionLiteObject : info.getList()) {
                                    videoEditor.syncRendererData(captionLiteObject, captionLiteObject.getShowRectF(), rotateAngle, 0.0f);
                                }
                                info.setAlpha(0);
                            }
                        }
                    }
                    bp.recycle();
                }
            } else if (faces == 1) {
                int left = result[1];
                int top = result[2];
                int right = result[3];
                int bottom = result[4];
                RectF rect = new RectF(left, top, right, bottom);
                Bitmap bp = Bitmap.createBitmap(bitmap, left, top, (int) rect.width(), (int) rect.height());
                String faceKey = imageStore.recognize(bp);
                // Unlike the multi-face branch, there is no "false" check here. The item takes the
                // recognizer's answer as its key, and the mapping, rotation and reshaping below
                // match that branch.
                if (bp != null) {

                    RectF w = new RectF(left * 1.0f / bitmap.getWidth(),
                            top * 1.0f / bitmap.getHeight(),
                            right * 1.0f / bitmap.getWidth(),
                            bottom * 1.0f / bitmap.getHeight());
                    if (objectRectF != null) {
                        if (objectRectF.width() > 0 && objectRectF.height() > 0) {
                            w.left = objectRectF.left + w.left * objectRectF.width();
                            w.right = objectRectF.left + w.right * objectRectF.width();
                            w.top = objectRectF.top + w.top * objectRectF.height();
                            w.bottom = objectRectF.top + w.bottom * objectRectF.height();
                        }
                    }

                    if (rotateAngle != 0 && objectRectF != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-rotateAngle, objectRectF.centerX() * viewWidth, objectRectF.centerY() * viewHeight);
                        float[] floats = new float[2];
                        matrix.mapPoints(floats, new float[]{w.centerX() * viewWidth, w.centerY() * viewHeight});
                        float halfW = w.width() / 2,
                                halfH = w.height() / 2;
                        w.left = floats[0] / viewWidth - halfW;
                        w.right = floats[0] / viewWidth + halfW;
                        w.top = floats[1] / viewHeight - halfH;
                        w.bottom = floats[1] / viewHeight + halfH;
                    }

                    float centerX = w.centerX(),
                            centerY = w.centerY(),
                            halfHeight, halfWidth;
                    if (rect.width() > rect.height()) {
                        halfHeight = (w.height()) / 2;
                        halfWidth = w.height() * texAspectRatio / 2;
                    } else {
                        halfHeight = (w.height()) / texAspectRatio / 2;
                        halfWidth = w.height() / 2;
                    }
                    w.set((centerX - halfHeight), (centerY - halfWidth), (centerX + halfHeight), (centerY + halfWidth));
                    FaceResult.FaceItem faceItem = new FaceResult.FaceItem(faceKey, flipRect(dualFilpMode, objectRectF, w), null);
                    faceResult.addItem(faceItem);
                } else {
                    FaceResult.FaceItem faceItem = new FaceResult.FaceItem();
                    faceResult.addItem(faceItem);
                }
                // Every sticker follows the single face, and the face center is stored on the
                // sticker before its captions are placed.
                for (int j = 0; j < stickers.size(); j++) {
                    StickerInfo info = stickers.get(j);
                    ArrayList<FaceResult.FaceItem> items = faceResult.getItems();
                    // Here items holds exactly one entry, the one just added.
                    if (items.size() > 0) {
                        RectF rectF = items.get(0).getRect();
                        // A missing or empty face rectangle hides every sticker with alpha 0.
                        if (rectF != null) {
                            if (rectF.width() > 0 && rectF.height() > 0) {
                                info.setCenterxy(new float[]{rectF.centerX(), rectF.centerY()});
                                for (CaptionLiteObject captionLiteObject : info.getList()) {
                                    RectF drawRect = new RectF(rectF);
                                    if (info.getDisf() != 1.0f) {
                                        float disf = info.getDisf();
                                        Matrix matrix = new Matrix();
                                        matrix.postScale(disf, disf, drawRect.centerX(), drawRect.centerY());
                                        matrix.mapRect(drawRect);
                                    }
                                    videoEditor.syncRendererData(captionLiteObject, drawRect, rotateAngle, 1.0f);
                                    // The stored rectangle is the drawn rectangle in view pixels;
                                    // for example, (0.1, 0.1, 0.3, 0.5) on a 1080×1920 view gives
                                    // (108, 192, 324, 960).
                                    RectF newRect = new RectF(drawRect.left * viewWidth, drawRect.top * viewHeight, drawRect.right * viewWidth, drawRect.bottom * viewHeight);
                                    info.setRotateAngle(rotateAngle);
                                    info.setRectOriginal(newRect);
                                    info.setAlpha(1.0f);
                                }
                            } else {
                                for (CaptionLiteObject captionLiteObject : info.getList()) {
                                    videoEditor.syncRendererData(captionLiteObject, captionLiteObject.getShowRectF(), rotateAngle, 0.0f);
                                }
                                info.setAlpha(0);
                            }
                        } else {
                            for (CaptionLiteObject captionLiteObject : info.getList()) {
                                videoEditor.syncRendererData(captionLiteObject, captionLiteObject.getShowRectF(), rotateAngle, 0.0f);
                            }
                            info.setAlpha(0);
                        }
                    }
                }
                bp.recycle();
            }
        }
    }

    /**
     * Mirrors a rectangle about the center of gl. Horizontal negates x, vertical negates y, and
     * the combined type does both in turn; any other type leaves the identity matrix, so the copy
     * equals the input. For example, a horizontal flip about center x 0.5 maps (0.1, 0.1, 0.3,
     * 0.5) to (0.7, 0.1, 0.9, 0.5), and mapRect keeps left below right.
     */
    private RectF flipRect(FlipType flipType, RectF gl, RectF rect) {
        Matrix matrix = new Matrix();
        RectF newRect = new RectF(rect);
        if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            matrix.postScale(-1, 1, gl.centerX(), gl.centerY());
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            matrix.postScale(1, -1, gl.centerX(), gl.centerY());
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            matrix.postScale(-1, 1, gl.centerX(), gl.centerY());
            matrix.postScale(1, -1, gl.centerX(), gl.centerY());
        }
        matrix.mapRect(newRect, rect);
        return newRect;
    }

    /**
     * Removes the first sticker equal to info from the working list; a null argument or an empty
     * list is ignored.
     */
    public void removeSticker(StickerInfo info) {
        if (stickers.size() > 0 && info != null) {
            stickers.remove(info);
        }
    }

    /**
     * Must run before applyToFrame. It stores the view size, sticker source and editor, prepares
     * the detector with a flag that is true on API 26 and above, creates the recognizer once, and
     * registers the stickers' faces. A 1920×1080 video gives aspectRatio about 1.778.
     */
    public void init(Context context, int w, int h, EditDataHandler sticker, VirtualVideo videoEditor, int videoW, int videoH) {
        this.context = context;
        viewWidth = w;
        viewHeight = h;
        stickerSource = sticker;
        faceDetector.prepare(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        this.videoEditor = videoEditor;
        this.videoWidth = videoW;
        this.videoHeight = videoH;
        aspectRatio = videoWidth * 1.0f / videoHeight;
        if (imageStore == null) {
            imageStore = new FaceRecognizer(context);
        }
        refreshData();
    }

    /**
     * Replaces the working list with the source's clipped stickers and clears all faces from the
     * recognizer. It then registers each sticker's face image under a unique name and stores the
     * returned key on the sticker. A sticker whose image fails to decode keeps its previous key
     * and is only logged.
     */
    public void refreshData() {
        stickers = stickerSource.getClippedStickers();
        imageStore.clearFaces();

        for (int i = 0; i < stickers.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(stickers.get(i).getFaceBitmapPath());
            if (bitmap != null) {
                String registerName = TimeUtils.uniquePrefix() + "_" + i;
                String key = imageStore.register(registerName, bitmap);
                stickers.get(i).setFaceKey(key);
            } else {
                Log.e(TAG, "refreshData====>:bitmap==null ");
            }
        }
        if (stickers.size() > 0) {
            hasFaces = true;
        }
    }

    /**
     * Called when the view or video size changes; it recomputes the aspect ratio and rebuilds
     * every face registration.
     */
    public void updateSize(int w, int h, int screenW, int screenH) {
        viewWidth = w;
        viewHeight = h;
        this.videoWidth = screenW;
        this.videoHeight = screenH;
        aspectRatio = videoWidth * 1.0f / videoHeight;
        refreshData();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void applyToFrame(long runTime, MediaObject targetMedia, ExtraDrawFrame frame) {
        // Re-registers whenever the source's sticker count differs from the working list. Only the
        // counts are compared.
        if (stickerSource != null && stickers.size() != stickerSource.getClippedStickers().size()) {
            refreshData();
        }
        // Detection runs only when faces are registered, at least one sticker exists and the
        // manager is not disabled.
        if (hasFaces && stickers.size() >= 1 && !disabled) {
            Bitmap bitmap = createFrameBitmap(frame, frame.width, frame.height);
            if (bitmap == null) return;
            int rotateAngle = targetMedia.getShowAngle();
            FlipType dualFilpMode = targetMedia.getFlipType();
            // The core show rectangle serves as the media's normalized placement. The clip
            // rectangle is converted to frame pixels and used to crop the frame.
            RectF objectRectF = targetMedia.getCoreShowRectF();
            RectF drawAreaRectF = targetMedia.getClipRectF();
            scaleRectToFrame(drawAreaRectF, targetMedia, frame);
            if (drawAreaRectF != null) {
                if (drawAreaRectF.width() > 0 && drawAreaRectF.height() > 0) {
                    try {
                        // If createBitmap returns the same bitmap, nothing is recycled. If
                        // cropping throws, detection falls back to the whole frame.
                        Bitmap cropped = Bitmap.createBitmap(bitmap, (int) drawAreaRectF.left, (int) drawAreaRectF.top, (int) drawAreaRectF.width(), (int) drawAreaRectF.height());
                        Bitmap source = bitmap;
                        bitmap = cropped;
                        if (source != cropped) {
                            source.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            detectFacesAndApply(runTime, bitmap, objectRectF, rotateAngle, aspectRatio, dualFilpMode);
            // Whichever bitmap survived, full or cropped, is recycled after detection.
            bitmap.recycle();
        }
    }

    /**
     * Swaps the editor that receives caption updates without rerunning init.
     */
    public void setVideoEditor(VirtualVideo videoEditor) {
        this.videoEditor = videoEditor;
    }
}
