/*
 * Decodes image or video media into bitmaps held near a requested side length, then rotates, flips
 * and crops them. Each decode path first works out a target size, either from an image asset's
 * aspect or from the media's own. It then derives a sample size with MiscUtils.getInSampleSize and
 * decodes through BitmapExFactory or the MiscUtils system decoders. For media objects, decodeMedia
 * also runs applyFlipRotate and, when the result is still too large, scaleBitmap. Intermediate
 * bitmaps are recycled once a new one replaces them, and failures come back as null.
 */
package com.alvaza.utils.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.render.model.ImageAsset;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

public class CaptionBitmapUtils {

    /**
     * The first decode reads only the bounds. Resampling happens only when a side exceeds lenSpec,
     * and then the target takes the asset's aspect rather than the file's. If BitmapExFactory
     * returns null, the file is decoded again with the system decoder; a thrown exception is
     * logged and null comes back.
     */
    static BitmapEx decodeFileScaled(String filePath, ImageAsset asset, int lenSpec) {
        BitmapExFactory.Options options = new BitmapExFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapExFactory.decodeFile(filePath, options);
        int mediaHeight = options.outHeight;
        int mediaWidth = options.outWidth;

        int inSampleSize = 1;
        if (mediaWidth > lenSpec || mediaHeight > lenSpec) {
            VirtualVideo.Size size = new VirtualVideo.Size(0, 0);
            computeTargetSize(asset, size, lenSpec);
            inSampleSize = MiscUtils.getInSampleSize(mediaWidth, mediaHeight, size.width, size.height);
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        BitmapEx bmp = null;
        try {
            bmp = BitmapExFactory.decodeFile(filePath, options);
            if (bmp == null) {
                bmp = decodeImageSized(filePath, inSampleSize);
                if (bmp == null) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LottieHandlerUtils", "getBitmap: " + filePath);
        }
        return bmp;
    }

    /**
     * Takes width and height from the media object instead of reading the file, and crops to the
     * asset's aspect ratio. The Android bitmap is recycled after the copy into a BitmapEx whether
     * or not that copy succeeded, so a failed copy yields null.
     */
    static BitmapEx decodeMediaScaled(MediaObject mediaObject, ImageAsset asset, int lenSpec) {
        int mediaHeight = mediaObject.getHeight();
        int mediaWidth = mediaObject.getWidth();
        VirtualVideo.Size size = new VirtualVideo.Size(mediaWidth, mediaHeight);
        int inSampleSize = 1;
        if (mediaWidth > lenSpec || mediaHeight > lenSpec) {
            computeTargetSize(asset, size, lenSpec);
            inSampleSize = MiscUtils.getInSampleSize(mediaWidth, mediaHeight, size.width, size.height);
        }
        float targetRatio = (float) asset.getWidth() / (asset.getHeight() + 0.0f);

        Bitmap bitmap = decodeMedia(mediaObject, inSampleSize, mediaWidth, size, targetRatio);
        if (bitmap == null || bitmap.isRecycled())
            return null;
        BitmapEx bmp = null;
        try {
            bmp = BitmapEx.createBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmap.recycle();
        return bmp;
    }


    /**
     * Works like decodeMediaScaled but keeps the media's own aspect and returns the Android bitmap
     * itself, which the caller then owns.
     */
    public static Bitmap getBitmap(MediaObject mediaObject, int lenSpec) {
        int mediaHeight = mediaObject.getHeight();
        int mediaWidth = mediaObject.getWidth();
        VirtualVideo.Size size = new VirtualVideo.Size(mediaWidth, mediaHeight);
        int inSampleSize = 1;
        if (mediaWidth > lenSpec || mediaHeight > lenSpec) {
            fitSize(lenSpec, mediaWidth, mediaHeight, size);
            inSampleSize = MiscUtils.getInSampleSize(mediaWidth, mediaHeight, size.width, size.height);
        }
        float targetRatio = (float) mediaObject.getWidth() / (float) mediaObject.getHeight();

        return decodeMedia(mediaObject, inSampleSize, mediaWidth, size, targetRatio);
    }

    /**
     * The sample size is used only for images; video frames come back at full size and are reduced
     * by scaleBitmap. The clip rectangle is in the media's pixel space and is rescaled to the
     * decoded bitmap: media 4000 wide decoded to 1000 gives a ratio of 4 and a scale of 0.25.
     */
    private static Bitmap decodeMedia(MediaObject mediaObject, int inSampleSize, int mediaWidth, VirtualVideo.Size size, float targetRatio) {
        Bitmap bmp;
        // 获取第一帧图片
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE)
            bmp = MiscUtils.sysDecodeImageFile(mediaObject.getMediaPath(), inSampleSize);
        else {
            bmp = MiscUtils.sysDecodeVideoFile(mediaObject.getMediaPath());
        }

        if (bmp == null) {
            LogUtil.i("LottieHandlerUtils", "getBmpByMedia: bmp is null , " + mediaObject.getMediaPath());
            return null;
        }
        Rect rect = null;
        RectF rectF = mediaObject.getClipRectF();
        if (rectF != null && !rectF.isEmpty()) {
            float ratio = mediaWidth / (bmp.getWidth() + 0.0f);
            rect = toRect(rectF, 1.0f / ratio);
        }
        // 裁剪 翻转
        Bitmap bitmap = applyFlipRotate(targetRatio, bmp, mediaObject.getAngleInternal(), rect, mediaObject.getFlipType());
        // applyFlipRotate may already have recycled bmp, hence the isRecycled check before
        // recycling here.
        if (bmp != bitmap) {
            if (!bmp.isRecycled())
                bmp.recycle();
        }
        // This step only shrinks; a bitmap already within size is returned as is.
        if (bitmap.getWidth() > size.width || bitmap.getHeight() > size.height) {
            return scaleBitmap(bitmap, size.width, size.height);
        }
        return bitmap;
    }

    /**
     * Takes the larger of the two scale factors, so the result covers the box instead of fitting
     * inside it. For example, 2000x1500 into 1000x1000 gives factors 0.5 and 0.667, a scale of
     * 0.667, and about 1333x1000. The input is recycled when a new bitmap is made.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth == maxWidth && bitmapHeight == maxHeight) {

            return bitmap;
        }
        double scaleWidth = ((maxWidth + 0.0) / bitmapWidth) * 1.0;
        double scaleHeight = ((maxHeight + 0.0) / bitmapHeight) * 1.0;
        float scale;
        if (scaleWidth > scaleHeight) {
            scale = (float) scaleWidth;
        } else {
            scale = (float) scaleHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bpmScale = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix,
                true);
        if (bpmScale != bitmap) {
            bitmap.recycle();
        }
        return bpmScale;
    }

    /**
     * Rotation and flip go into one matrix, rotation first, and are applied in a single
     * createBitmap call. The crop is then taken from the transformed bitmap. Without a clip
     * rectangle, the crop is the rectangle MiscUtils.fixClipRect gives for targetRatio, skipped
     * when the ratios already match. On OutOfMemoryError the bitmap reached so far is returned
     * uncropped.
     */
    private static Bitmap applyFlipRotate(float targetRatio, Bitmap source, int rotate, Rect clipRect, FlipType type) {
        Matrix matrix = null;
        Bitmap modify = null;
        Bitmap cropBmp = source;
        boolean isRotOrFlip;
        int sourceHeight = 0;
        int sourceWidth = 0;
        try {
            if (type == null) {
                type = FlipType.FLIP_TYPE_NONE;
            }
            // A null flip type counts as no flip.
            isRotOrFlip = rotate != 0 || type != FlipType.FLIP_TYPE_NONE;
            if (isRotOrFlip) {// 使用了旋转或者翻转
                matrix = new Matrix();
                if (rotate != 0) {
                    matrix.postRotate(rotate);
                }
                if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == type) {// 水平垂直
                    matrix.postScale(-1.0f, -1.0f);
                    matrix.postTranslate(source.getWidth(), source.getHeight());
                } else if (FlipType.FLIP_TYPE_VERTICAL == type) {// 垂直
                    matrix.postScale(1.0f, -1.0f);
                    matrix.postTranslate(0, source.getHeight());
                } else if (FlipType.FLIP_TYPE_HORIZONTAL == type) {// 水平
                    matrix.postScale(-1.0f, 1.0f);
                    matrix.postTranslate(source.getWidth(), 0);
                }
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                        source.getHeight(), matrix, true);
                if (source != cropBmp && !cropBmp.isRecycled()) {
                    cropBmp.recycle();
                }
            }
            if (clipRect != null && !clipRect.isEmpty()) {
                // The clip is clamped to the bitmap: negative origins move to 0 and the size is
                // cut at the right and bottom edges.
                int x = Math.max(0, clipRect.left);// 避免负数index出现
                int y = Math.max(0, clipRect.top);
                int width = Math.min(source.getWidth() - x, clipRect.width());// 避免超出边界
                int height = Math.min(clipRect.height(), source.getHeight() - y);
                modify = Bitmap.createBitmap(source, x, y, width, height);
                if (modify != source) {
                    source.recycle();
                }
            } else {
                sourceWidth = source.getWidth();
                sourceHeight = source.getHeight();
                float ratio = sourceWidth / (float) sourceHeight;
                // This is an exact float comparison, so any difference, however small, still goes
                // through a crop.
                if (targetRatio == ratio) {
                    return source;
                }
                Rect rect = new Rect();
                MiscUtils.fixClipRect(targetRatio, sourceWidth, sourceHeight, rect);

                int x = Math.max(0, rect.left);// 避免负数index出现
                int y = Math.max(0, rect.top);
                int width = Math.min(sourceWidth - x, rect.width());// 避免超出边界
                int height = Math.min(rect.height(), sourceHeight - y);
                modify = Bitmap.createBitmap(source, x, y, width, height);
                if (modify != source) {
                    source.recycle();
                }
            }
        } catch (OutOfMemoryError e) {
            return source;
        }
        return modify;
    }

    /**
     * Scales about the origin and truncates each edge toward zero. A ratio of zero or less skips
     * the scaling.
     */
    private static Rect toRect(RectF rectF, float ratio) {
        if (ratio > 0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio, 0, 0);
            RectF dst = new RectF();
            matrix.mapRect(dst, rectF);
            return new Rect((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
        }
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    /**
     * Fits the asset's aspect into a square whose side is lenSpec, capped at 1170 * 2.
     */
    private static void computeTargetSize(ImageAsset asset, VirtualVideo.Size targetSize, int lenSpec) {
        int targetWidth = asset.getWidth();
        int targetHeight = asset.getHeight();
        fitSize(Math.min(lenSpec, 1170 * 2), targetWidth, targetHeight, targetSize);
    }

    /**
     * The longer side becomes lenSpec and the other follows the aspect, truncated: 4000x3000 with
     * lenSpec 1000 gives 1000x750, and 3000x4000 gives 750x1000. A lenSpec of zero or less leaves
     * the given size unchanged.
     */
    private static void fitSize(int lenSpec, int targetWidth, int targetHeight, VirtualVideo.Size targetSize) {
        if (lenSpec > 0) {
            float rx = targetWidth / (float) targetHeight;
            if (rx >= 1.0f) {
                targetWidth = lenSpec;
                targetHeight = (int) (lenSpec / rx);
            } else {
                targetWidth = (int) (lenSpec * rx);
                targetHeight = lenSpec;
            }
        }
        targetSize.width = targetWidth;
        targetSize.height = targetHeight;
    }

    /**
     * Fallback decode through the system decoder. The Android bitmap is recycled after the copy,
     * and null comes back when either the decode or the copy fails.
     */
    private static BitmapEx decodeImageSized(String path, int inSampleSize) {
        Bitmap bmp = MiscUtils.sysDecodeImageFile(path, inSampleSize);
        if (bmp != null) {
            BitmapEx bitmapEx = BitmapEx.createBitmap(bmp);
            bmp.recycle();
            if (bitmapEx != null && !bitmapEx.isRecycled()) {
                return bitmapEx;
            }
        }
        return null;
    }
}
