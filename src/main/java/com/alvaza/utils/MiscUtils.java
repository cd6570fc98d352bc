/*
 * Static geometry and media helpers. They fit crop and display rectangles to a width/height ratio,
 * snap sizes to multiples of 16 or to even numbers, and turn pixel rectangles into 0..1 fractions
 * of a surface. Other helpers test whether a path or asset exists and open content/file URIs as
 * descriptors, so images and video frames decode from them and fall back to the plain path. The
 * rest pick a bitmap sample size, measure touch points and convert milliseconds to seconds.
 * Several calls only forward to GroupLinker, M or CaptionBitmapUtils, and the synchronized methods
 * share the class lock, so none of them run at the same time.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.render.CaptionBitmapUtils;
import com.alvaza.utils.render.ContextProvider;
import com.alvaza.utils.render.GroupLinker;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MiscUtils {
    /**
     * 向上向下整数对齐
     *
     * @param value 输入数字
     * @param align 对齐规则
     * @return 输出整数
     */
    public static int alignValue(int value, int align) {
        // Rounds value to the nearest multiple of align, with halves rounding up. An align of zero
        // returns value unchanged, because value % 0 would throw.
        if (align == 0)
            return value;
        int m = value % align;
        if (m != 0) {
            // With align 16, 37 leaves m = 5 < 8 and becomes 32, while 40 leaves m = 8 and becomes
            // 48. For negative values m is negative, so the value moves toward zero: -5 becomes 0.
            if (m >= align / 2)
                return value + (align - m);
            else
                value -= m;
        }
        return value;
    }

    /**
     * 是否文件存在
     */
    public static boolean existsFile(Context context, String path) {
        if (TextUtils.isEmpty(path))
            return false;

        // Asset-scheme paths are checked by opening them from the app's assets, since File cannot
        // see them. Without a context they fall through to the File check.
        if (path.startsWith("asset://") && null != context) {
            // 加强文件判断
            InputStream mStream = null;
            try {
                if (path.startsWith("asset:///"))
                    path = path.replace("asset:///", "");
                else
                    path = path.replace("asset://", "");
                mStream = context.getAssets().open(path);
            } catch (IOException ex) {
                return false;
            } finally {
                // The stream is only a probe, so it is closed whenever open succeeded, and a
                // failure to close does not change the answer.
                if (null != mStream) {
                    try {
                        mStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 适用于拼接场景,缩放初始zoom边界值到可显示范围
     */
    public static void fixZoomTarget(int orgW, int orgH, Rect trans, int zoom) {
        GroupLinker.fitWithinMax(orgW, orgH, trans, zoom);
    }

    /**
     * 根据比例重新计算裁剪区域
     *
     * @see #fixClipRect(float, int, int, Rect)
     */
    public static void fixClipRect(RectF zoomRectF, int orgW, int orgH, Rect result) {
        // An empty rect has no usable ratio, so result is left untouched.
        if (null == zoomRectF || zoomRectF.isEmpty())
            return;
        // The ratio is the zoom rect's width over its height; 1280 × 720 gives about 1.78.
        float ratio = zoomRectF.width() / (zoomRectF.height() + 0.0f);
        fixClipRect(ratio, orgW, orgH, result);
    }

    /**
     * 根据比例重新计算边界，按照设置的ratio重新调整边界值。
     * <p>
     * 输入ratio为输入-输出的宽高比，orgW和orgH为原始视频的宽高
     *
     * @param ratio  输入-输出宽高比
     * @param orgW   视频宽
     * @param orgH   视频高
     * @param result 修改后结果
     */
    public static void fixClipRect(float ratio, int orgW, int orgH, Rect result) {
        fixClipRect(ratio, orgW, orgH, result, false);
    }

    /**
     * {@link #fixClipRect(float, int, int, Rect)}
     *
     * @param align true时，输出的画布宽度能满足16的整数倍
     */
    public static synchronized void fixClipRect(float ratio, int orgW, int orgH, Rect result, boolean align) {
        // Alignment works on whatever M.fitRectByRatio leaves in result, so the two steps must run
        // in this order.
        M.fitRectByRatio(orgW, orgH, ratio, result);
        if (align) {
            align(orgW, result, 16);
        }
    }

    private static void align(int orgW, Rect result, int align) {
        final int wi = result.width();//width input
        // Widths that are already a multiple of align are kept as they are.
        if (wi % align != 0) {
            // When fewer than align pixels remain beside the crop, widening cannot fit, so the
            // crop takes the whole source width orgW instead.
            if ((orgW - result.width()) < align) {
                result.left = 0;
                result.right = orgW;
            } else {
                // This is the next multiple above the current width: wi = 100 with align 16 gives
                // wo = 112 and off = 12.
                final int wo = (wi / align + 1) * align;//需要的输出宽度
                final int off = wo - wi;
                // Moving left by off and then shifting both edges right by off / 2 widens the crop
                // evenly. For off = 12 the left edge ends 6 pixels further left and the right edge
                // 6 further right; an odd off puts the extra pixel on the left.
                result.left -= off;
                result.offset(off / 2, 0);
            }
        }
    }


    /**
     * 适用于拼接场景,缩放初始zoom边界值到可显示范围
     */
    public static void fixZoomTarget(int orgW, int orgH, Rect trans, int zoom, int offset) {
        GroupLinker.fitInside(orgW, orgH, trans, zoom, offset);
    }

    /**
     * 根据媒体的宽高，按照宽高比例计算裁剪区域，并设置到媒体上
     *
     * @param mediaObject 媒体对象
     * @param ratio       即视频的输入-输出 时的宽高比
     */
    public static synchronized void fixClipRect(MediaObject mediaObject, float ratio) {
        // The fit runs on a fresh integer Rect that is then copied to a RectF, so the clip stored
        // on the media has whole-pixel edges in the media's own size.
        Rect result = new Rect();
        RectF clip = new RectF();
        M.fitRectByRatio(mediaObject.getWidth(), mediaObject.getHeight(), ratio, result);
        clip.set(result.left, result.top, result.right, result.bottom);
        mediaObject.setClipRectF(clip);
    }

    /**
     * 根据给定的预览界面的宽高,指定的输出比例，修改预览显示框,居中
     * <ul>
     * <li/>这里没有判断画布宽高是否满足16的整数倍，需要额外处理
     * </ul>
     *
     * @param dst    宽高比，大于1横屏，小于1竖屏。
     * @param result 预览转换
     */
    public static synchronized void fixShowRectF(float dst,
                                                 int surfaceW, int surfaceH, RectF result) {
        // The result is the centered display box as fractions of the surface: a 1080 × 1920
        // surface with ratio 1 gives 0, 0.219, 1, 0.781.
        float vW = surfaceW + 0.0f;
        float vH = surfaceH + 0.0f;
        Rect rect = new Rect();
        fixShowRect(dst, surfaceW, surfaceH, rect);
        result.set(rect.left / vW, rect.top / vH, rect.right / vW, rect.bottom / vH);
    }

    /**
     * 根据预览窗口大小与显示宽高比计算出显示区域，
     * <p>
     * 该区域范围为surfaceBox内，处于中间。
     *
     * @param ration     宽高比，大于1横屏，小于1竖屏。
     * @param result     预览转换
     */
    public static synchronized void fixShowRect(float ration, int surfaceW, int surfaceH, Rect result) {
        float vW = surfaceW + 0.0f;
        float vH = surfaceH + 0.0f;
        // A ratio wider than the surface gets full width with bars above and below; otherwise it
        // gets full height with bars at the sides. A 1080 × 1920 surface with ratio 1 gives hr =
        // 1080 and dis = 420, so the rect is (0, 420, 1080, 1500). The casts truncate, so edges
        // can fall up to a pixel short.
        if (ration > (vW / vH)) {
            float hr = vW / ration;//高
            float dis = (vH - hr) / 2.0f;
            result.set(0, (int) dis, surfaceW, (int) (dis + hr));
        } else {
            float hw = vH * ration;//宽
            float dis = (vW - hw) / 2.0f;
            result.set((int) dis, 0, (int) (dis + hw), surfaceH);
        }
    }

    /**
     * 根据预览窗口大小与显示宽高比计算出显示区域，
     *
     * @param width  预览 窗口大小
     * @param height 预览 窗口大小
     * @param dst    宽高比，大于1横屏，小于1竖屏。
     * @param result 预览转换
     */
    @Deprecated
    public static synchronized void fixShowRectFByExpanding(float dst,
                                                            int width, int height, RectF result) {
        // Expanding boxes can reach past the surface, so these fractions may be below 0 or above
        // 1.
        float vW = width + 0.0f;
        float vH = height + 0.0f;
        fixShowRectByExpanding(dst, width, height, result);
        result.left /= vW;
        result.top /= vH;
        result.right /= vW;
        result.bottom /= vH;


    }

    public static synchronized void fixShowRectByExpanding(float dst,
                                                           int width, int height, RectF result) {
        float vW = width + 0.0f;
        float vH = height + 0.0f;
        // Unlike fixShowRect, the box covers the whole surface and overflows on the other axis.
        // For 1080 × 1920 with ratio 1, hw = 1920 and dis = -420, giving (-420, 0, 1500, 1920).
        // The values stay float, so nothing is truncated.
        if (dst > (vW / vH)) {
            float hw = vH * dst;
            float dis = (vW - hw) / 2.0f;
            result.set(dis, 0, dis + hw, vH);
        } else {
            float hr = vW / dst;
            float dis = (vH - hr) / 2.0f;
            result.set(0, dis, vW, dis + hr);
        }
    }

    /**
     * 按照指定比例裁剪边界。
     * <p>
     * 例如orgRatio为0.5,该取宽比高为0.5，所以会从原始clip上取一个宽高比为0.5的区域。
     * 当取得比较中间区域时，取后的结果即为输出结果。
     * 若取后的区域大小超过原始大小，则仍然输出原始区域。
     *
     * @param orgRatio 要获取的宽高比，系数比0.5:宽：高=1:2。
     * @param clip     原始区域
     * @return 创建一个orgRatio的clip
     */
    public static Rect buildSize(float orgRatio, Rect clip) {
        int orgW = clip.width();
        int orgH = clip.height();
        float cr = orgW / (orgH + 0.0f);
        // A target at least as wide as the clip keeps the full width and trims height around
        // centerY; a narrower one keeps the full height and trims width around centerX. A clip of
        // 0, 0, 1000, 1000 with ratio 0.5 gives (250, 0, 750, 1000), and with ratio 2 gives (0,
        // 250, 1000, 750).
        if (orgRatio >= cr) {
            //限定宽度
            int h = (int) (orgW / orgRatio);
            h /= 2;
            int y = clip.centerY();//剪切框的中心
            // Clamping to the clip keeps the result inside the original edges. Halving with
            // integer division can leave it a pixel smaller than the exact ratio.
            return new Rect(clip.left, Math.max(clip.top, y - h), clip.right, Math.min(clip.bottom, y + h));
        } else {
            int w = (int) (orgH * orgRatio / 2.0f);
            int x = clip.centerX();
            return new Rect(Math.max(clip.left, x - w), clip.top, Math.min(clip.right, x + w), clip.bottom);
        }
    }

    /**
     * {@link #buildSize(float, Rect)}
     */
    public static RectF buildSizeInPreview(float orgRatio, Rect clip) {
        RectF rectF = new RectF(buildSize(orgRatio, clip));
        float orgW = clip.width();
        float orgH = clip.height();
        // Edges are divided by the clip's width and height without subtracting its left and top.
        // They read as 0..1 fractions of the clip only when the clip starts at 0, 0.
        rectF.set(rectF.left / orgW, rectF.top / orgH, rectF.right / orgW, rectF.bottom / orgH);
        return rectF;
    }

    /**
     * 对输出比例进行必要的判断，优化显示效果
     */
    public static synchronized void fixClipAlignValue(Rect mClip, float ratio, int width, int height) {
        // An empty clip is returned as is and also skips the even-size trimming below.
        if (mClip.isEmpty())
            return;

        // The adjustment runs only when the clip reaches past the right or bottom bound or is
        // larger than the bounds. A clip that sticks out only past the left or top goes straight
        // to trimming.
        if (mClip.right > width || mClip.bottom > height || mClip.width() > width || mClip.height() > height) {
            // 图片大小尺寸(超出)
            int orgW = width;
            int orgH = height;
            // A clip too large to fit is rebuilt from the ratio over the full bounds. Otherwise it
            // fits by moving, so each edge that sticks out is shifted back inside without changing
            // the size.
            if (mClip.width() > orgW || mClip.height() > orgH) {
                fixClipRect(ratio, orgW, orgH, mClip);
            } else {
                if (mClip.left < 0 && mClip.width() < orgW)
                    mClip.offset(0 - mClip.left, 0);
                if (mClip.top < 0 && mClip.height() < orgH)
                    mClip.offset(0, 0 - mClip.top);
                if (mClip.right > orgW && mClip.width() < orgW)
                    mClip.offset(orgW - mClip.right, 0);
                if (mClip.bottom > orgH && mClip.height() < orgH)
                    mClip.offset(0, orgH - mClip.bottom);
            }
        }
        // 裁剪框大小调整.
        if (mClip.width() % 2 != 0)
            mClip.right = mClip.right - 1;

        // As with the width step above, an odd height loses one pixel at the bottom, so 101 × 75
        // ends as 100 × 74.
        if (mClip.height() % 2 != 0)
            mClip.bottom = mClip.bottom - 1;
    }

    public static String getAEPath() {
        return GroupLinker.getDownloadDir();
    }

    /**
     * 使能相应的素材库目录
     *
     * @param mc      素材目录
     * @param timeend 到期时间
     */
    public static boolean enableMVDir(String mc, long timeend) {
        return GroupLinker.isRecent(mc, timeend);
    }

    /**
     * 标记相应的素材目录已修改
     */
    public static void setMVDirModifi(String mc) {
        GroupLinker.markNow(mc);
    }

    /**
     * 按照系统常用API获取压缩尺寸，能简单高效的取得目标尺寸
     * precondition: 保证在图片过大的时候使用
     */
    public static int getInSampleSize(int orgW, int orgH, int rw, int rh) {
        // Options only carries the given size into calculateInSampleSize; nothing is decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = orgW;
        options.outHeight = orgH;
        return calculateInSampleSize(options, rw, rh);
    }

    /**
     * @see {@link BitmapFactory.Options#inSampleSize}
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int rw, int rh) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Images within both requested bounds keep a sample size of 1.
        if (height > rh || width > rw) {
            // Both dimensions are compared against the larger requested size
            final float reqSize = rh > rw ? rh : rw;
            // The ratios round to nearest. For 4000 × 3000 with rw 1000 and rh 800, reqSize is
            // 1000, widthRatio 4 and heightRatio 3, so the result is 4. A size just over a tiny
            // bound can round to 0, as with 20 × 100, rw 10 and rh 1000.
            final int heightRatio = Math.round(height / reqSize);
            final int widthRatio = Math.round(width / reqSize);
            // Choose the largest ratio as inSampleSize value
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static synchronized RectF zoomRectF(RectF src, float fx, float fy) {
        // The copy is returned only when neither factor is a number at or above 0, which also
        // covers NaN. One usable factor is enough to scale, and the other is then applied as
        // given.
        if (!(fx >= 0) && !(fy >= 0))
            return new RectF(src);
        Matrix matrix = new Matrix();
        // Scaling about the center keeps the rect centered: (0, 0, 100, 100) with fx = fy = 2
        // becomes (-50, -50, 150, 150).
        matrix.postScale(fx, fy, src.centerX(), src.centerY());
        RectF rectF = new RectF();
        matrix.mapRect(rectF, src);
        return rectF;
    }

    // 计算两个手指间的旋转角度
    private static int computeAngle(int p1x, int p1y, int p2x, int p2y, int centerX, int centerY) {
        // 勾股定理运算，计算出两点彼此的长度.
        double a = spacing(p2x, p2y, p1x, p1y);
        double b = spacing(p2x, p2y, centerX, centerY);
        double c = spacing(centerX, centerY, p1x, p1y);
        // Law of cosines for the angle at p1, between the lines to p2 and to the center.
        // Coincident points give 0/0 = NaN, and (int) NaN becomes 0. Rounding can push cosb just
        // outside -1..1, so it is clamped to keep acos from returning NaN.
        double cosb = (a * a + c * c - b * b) / (2 * a * c);
        if (cosb > 1)
            cosb = 1;
        if (cosb < -1)
            cosb = -1;
        // 反余弦运算，计算弧度,再转换成角度.
        double radian = Math.acos(cosb);
        double angle = radian / Math.PI * 180;
        // The angle is truncated to whole degrees from 0 to 180 and carries no sign for direction.
        // With p1 (0, 0), p2 (1, 0) and center (0, 1): a = 1, b = √2, c = 1, so cosb = 0 and the
        // angle is 90.
        return (int) angle;
    }

    // 两点间距离
    public static double spacing(Point a, Point b) {
        return spacing(a.x, a.y, b.x, b.y);
    }

    //获取两个坐标的直线距离
    public static double spacing(float p1x, float p1y, float p2x, float p2y) {
        float x = p1x - p2x;
        float y = p1y - p2y;
        // This is the straight-line distance: (0, 0) to (3, 4) gives 5.
        return Math.sqrt(x * x + y * y);
    }

    public static int getDegree(int p1x, int p1y, int p2x, int p2y, int centerX, int centerY) {
        return computeAngle(p1x, p1y, p2x, p2y, centerX, centerY);
    }

    public static Bitmap sysDecodeImageFile(String imagePath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // Sample sizes below 1 become 1, so 0 or a negative value from calculateInSampleSize
        // decodes at full size.
        options.inSampleSize = Math.max(sampleSize, 1);
        // The shared ContextProvider context lets content URIs open as descriptors; other paths
        // decode straight from the file system.
        return decodeFile(ContextProvider.getContext(), imagePath, options);
    }

    public static FileDescriptor getFileDescriptor(Context context, String videUri) {

        try {
            // Only strings starting with content or file are opened through the ContentResolver.
            // Any other path, a null context or an open failure yields null, which callers treat
            // as a signal to use the plain path.
            if (videUri.startsWith("content") || videUri.startsWith("file")) {
                if (context != null) {
                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(videUri), "r");
                    return pfd.getFileDescriptor();
                } else {
                    Log.e("MiscUtils", "getFileDescriptor: context is null ");
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static FileDescriptor getFileDescriptor(String videUri) {
        return getFileDescriptor(ContextProvider.getContext(), videUri);
    }

    public static Bitmap sysDecodeVideoFile(String videoPath) {
        MediaMetadataRetriever mmr = null;
        Bitmap bitmap = null;
        try {
            mmr = new MediaMetadataRetriever();

            // A descriptor is tried first for content and file URIs; otherwise the string goes to
            // the retriever as a path.
            FileDescriptor fileDescriptor = getFileDescriptor(videoPath);
            if (fileDescriptor != null) {
                mmr.setDataSource(fileDescriptor);
            } else {
                mmr.setDataSource(videoPath);
            }
            bitmap = mmr.getFrameAtTime();
            // When getFrameAtTime gives no frame, Android P and later try the frame at index 0,
            // while older versions return null.
            if (null == bitmap) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    bitmap = mmr.getFrameAtIndex(0);
                }
            }
        } catch (RuntimeException ex) {
            // Retriever failures are logged and give a null bitmap.
            ex.printStackTrace();
        } finally {
            // The retriever is released on every path, including after an exception.
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }

    public static Bitmap decodeFile(Context context, String path, BitmapFactory.Options options) {
        // The descriptor is tried first so content URIs decode. A null descriptor falls back to
        // BitmapFactory.decodeFile on the path, which returns null if the file cannot be decoded.
        FileDescriptor fileDescriptor = MiscUtils.getFileDescriptor(context, path);
        if (fileDescriptor != null)
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        else
            return BitmapFactory.decodeFile(path, options);
    }

    public static boolean isUri(String path) {
        // This is the same prefix test getFileDescriptor uses, with a null or empty check added.
        return !TextUtils.isEmpty(path) && (path.startsWith("content") || path.startsWith("file"));
    }

    public static Bitmap getBitmapByMedia(MediaObject object, int time) {
        return CaptionBitmapUtils.getBitmap(object, time);
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        // Checks the permission for this process and user id and returns
        // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }


    /**
     * @param mw   限制的尺寸
     * @param mh   原始宽度
     * @param orw  原始高度
     * @param size 输出尺寸
     */
    public static void scaleSize(int mw, int mh, int orw, VirtualVideo.Size size) {
        // mh and orw act as the source width and height and are returned unchanged when mw is 0 or
        // less.
        int tw = mh;
        int th = orw;
        if (mw > 0) {
            // The longer side becomes mw, scaling up or down, and the other side keeps the aspect
            // a. With mh 2000, orw 1000 and mw 500, a is 2, the width 500 and the height 250.
            float a = mh / (float) orw;
            if (a >= 1) {
                tw = mw;
                th = (int) (tw / a);
            } else {
                th = mw;
                tw = (int) (mw * a);
            }

        }
        size.width = tw;
        size.height = th;
    }

    public static float ms2s(int time) {
        // 1500 ms gives 1.5 s.
        return time / 1000f;
    }

    public static int s2ms(float time) {
        // The cast truncates, so sub-millisecond parts are dropped: 1.0005 s gives 1000 ms.
        return (int) (time * 1000f);
    }
}
