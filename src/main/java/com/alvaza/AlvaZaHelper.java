/*
 * Bridges bitmap work to the native AlvaZaHelper library and forwards custom mask, animation,
 * transition and effect packages to CustomFilterLoader. imageTransform passes a texture rectangle
 * and four corner points to the native transform. It wraps the RGBA bytes returned in a new bitmap
 * sized from the bounds the native code writes back. mergeBitmap draws one bitmap over another in
 * plain Java.
 */
package com.alvaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;

import java.nio.ByteBuffer;

public class AlvaZaHelper {
    static {
        // The native library loads with the class, so a missing library fails on first use of
        // AlvaZaHelper.
        System.loadLibrary("AlvaZaHelper");
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private AlvaZaHelper() {

    }
    /** 图片变换 outRegion: [x0,y0,x1,y1]*/
    public static Bitmap imageTransform(Bitmap bmp, Rect textureRect, Point LeftTop, Point LeftBottom, Point RightTop, Point RightBottom, Rect outRegion) {
        // Receives x0, y0, x1, y1 from the native call. The bounds are inclusive, so 10, 20, 109,
        // 69 give a 100 by 50 bitmap and an outRegion of 10, 20, 110, 70, with right and bottom
        // exclusive.
        float[] bounds = new float[4];
        byte[] rgba = apiImageTransform(bmp,
                1.0f * textureRect.left, 1.0f * textureRect.top, 1.0f * textureRect.right, 1.0f * textureRect.bottom,
                1.0f * LeftTop.x, 1.0f * LeftTop.y,
                1.0f * LeftBottom.x, 1.0f * LeftBottom.y,
                1.0f * RightTop.x, 1.0f * RightTop.y,
                1.0f * RightBottom.x, 1.0f * RightBottom.y,
                bounds);
        int outWidth = (int) (bounds[2] - bounds[0] + 1);
        int outHeight = (int) (bounds[3] - bounds[1] + 1);
        if (outRegion != null) {
            outRegion.left = (int) bounds[0];
            outRegion.top = (int) bounds[1];
            outRegion.right = (int) bounds[2] + 1;
            outRegion.bottom = (int) bounds[3] + 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);

        // The returned array must hold at least outWidth * outHeight * 4 bytes in RGBA order;
        // copyPixelsFromBuffer throws if it is shorter.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
        return bitmap;
    }

    public static Bitmap mergeBitmap(Bitmap base, Bitmap target, Rect targetRegin) {
        if (base == null || base.isRecycled() || target == null || target.isRecycled())
            return null;
        // The result has base's size. base fills it, target is scaled into targetRegin, and
        // anything outside is clipped. The inputs are not recycled, and the caller owns the new
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect baseRect = new Rect(0, 0, base.getWidth(), base.getHeight());
        canvas.drawBitmap(base, null, baseRect, null);
        canvas.drawBitmap(target, null, targetRegin, null);
        return bitmap;
    }

    /**
     * Returns the transformed pixels and writes four bound values into outRegion, which
     * imageTransform reads as x0, y0, x1, y1.
     */
    private static native byte[] apiImageTransform(Bitmap bitmap,
                                                   float texturecoords_left, float texturecoords_top, float texturecoords_right, float texturecoords_bottom,
                                                   float LeftTop_x, float LeftTop_y,
                                                   float LeftBottom_x, float LeftBottom_y,
                                                   float RightTop_x, float RightTop_y,
                                                   float RightBottom_x, float RightBottom_y,
                                                   float[] outRegion);
    // 注册自定义蒙版
    public static int registerMask(String datPath) {
        return CustomFilterLoader.registerMask(datPath);
    }

    // 注册自定义动画
    public static IAnimation registerAnim(String datPath) {
        return CustomFilterLoader.registerAnim(datPath);
    }

    // 注册自定义动画; is3D: a 3D package (only its config and its model), whose config the renderer reads
    public static IAnimation registerAnim(String datPath, boolean is3D) {
        // true selects the 3D loader; false behaves like the one-argument overload.
        return is3D ? CustomFilterLoader.register3DAnim(datPath) : CustomFilterLoader.registerAnim(datPath);
    }

    // 注册自定义转场
    public static ITransition registerTransition(String datPath) {
        return CustomFilterLoader.registerTransition(datPath);
    }

    // 注册自定义特效
    public static IEffect registerEffect(String datPath) {
        return CustomFilterLoader.registerEffect(datPath);
    }
}
