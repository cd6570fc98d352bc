/*
 * Models an image item whose pixels, speed, blend mode and repeat flag are held in native slots
 * reached through the inherited native_* accessors. On a view resize, onSizeChanged works out the
 * rectangle the image covers for the current fill mode and passes it to setShowRect. For the zoom
 * animations it then replaces that with a clip/show pair, one enlarged about the view centre, and
 * finally defers to the superclass. The duration it reports is divided by the stored playback
 * speed. Parceling writes superclass state first and then the raw byte array, and CREATOR reads
 * them back in that same order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.Arrays;

public class ImageObject extends VisualM {

    /**
     * Scratch rectangle reused on every resize: it is reset to the full view and narrowed to the
     * image area in fill modes other than 0.
     */
    private final Rect bounds = new Rect();

    protected ImageObject() {

    }

    @Override
    public void onSizeChanged(int viewWidth, int viewHeight, EnhanceVideoEditor editor) {

        // 更新同步辅助“区域”
        bounds.set(0, 0, viewWidth, viewHeight);
        boolean update = false;
        float originalAspect = getAspectRatio();
        int fillMode = getMode();

        // Mode 0 never calls setShowRect here. Any other mode sets update, even when the aspects
        // match, and bounds then stays the full view.
        if (fillMode != 0) {
            // 根据屏幕比例，计算裁剪，填充后，图片本身的需要呈现在屏幕的哪个区域
            float viewAspect = (float) viewWidth / (float) viewHeight;
            // Only a mismatch between the two compared aspect values narrows bounds.
            if (M.roundToOneDecimal(originalAspect) != M.roundToOneDecimal(viewAspect)) {

                if (fillMode == 2) {
                    // 以输出为主
                    M.fitRectByAspect(originalAspect, viewWidth, viewHeight, bounds);
                } else {
                    // 参考原画为主.
                    int targetWidth = Math.round(originalAspect * viewHeight);
                    if (viewWidth >= targetWidth) {
                        // 算出两个侧板应该设置的宽度
                        int w = (viewWidth - targetWidth) / 2;
                        bounds.left = w;
                        bounds.right = bounds.left + targetWidth;
                        bounds.top = 0;
                        bounds.bottom = viewHeight;
                    } else {
                        // The image is too wide at full height, so it is fitted to the view width
                        // instead. A 16:9 image in a 1080x1920 view gives targetHeight
                        // (int)(1080/1.778)=607, so top is 656 and bottom is 1263.
                        targetWidth = viewWidth;
                        int targetHeight = (int) (targetWidth / originalAspect);
                        bounds.left = 0;
                        bounds.right = viewWidth;
                        bounds.top = (viewHeight - targetHeight) / 2;
                        bounds.bottom = bounds.top + targetHeight;
                    }
                }
            }
            update = true;
        }
        if (update) {
            // 变换裁剪区域
            setShowRect(bounds, null);
        }

        // 三种特效背景模式
        if (getAnimation() == VisualM.AnimationType.ZOOM_OUT) {
            // 需要进行缩放区域处理(以中心进行缩放)
            RectF clip = new RectF(bounds);
            // ZOOM_OUT uses bounds as the clip and a copy scaled by 1.05 about the view centre as
            // the show rect. The ZOOM_IN branch passes the same two rectangles in swapped order.
            // Either call overrides the show rect set above.
            RectF showRect = new RectF();
            M.matrix.reset();
            M.matrix.setScale(1.05f, 1.05f, viewWidth / 2f, viewHeight / 2f);
            M.matrix.mapRect(showRect, clip);

            setShowRect(clip, showRect);
        } else if (getAnimation() == VisualM.AnimationType.ZOOM_IN) {
            RectF clip = new RectF(bounds);
            RectF showRect = new RectF();
            M.matrix.reset();
            M.matrix.setScale(1.05f, 1.05f, viewWidth / 2f, viewHeight / 2f);
            M.matrix.mapRect(showRect, clip);

            setShowRect(showRect, clip);
        }

        // The superclass resize runs only after the show rectangles have been set.
        super.onSizeChanged(viewWidth, viewHeight, editor);
    }

    @Override
    public void setDuration(int duration) {
        super.setDuration(duration);
    }

    /**
     * A zero or negative duration falls back to 4000 ms.
     */
    public ImageObject(int duration) {
        if (duration <= 0) {
            duration = 4000;
        }
        setDuration(duration);
    }

    @Override
    public M copy() {
        return new ImageObject(this);
    }

    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {

        @Override
        public ImageObject createFromParcel(Parcel source) {
            final ImageObject result = new ImageObject();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };

    /**
     * @param channel desc:合成通道
     * @param width   desc:图像的宽度
     * @param height  desc:图像的高度
     */
    public ImageObject(int channel, int width, int height) {
        this(channel, null, width, height);
    }

    /**
     * @param channel desc:合成通道
     * @param data    desc:缓存的图片数据
     * @param width   desc:图像的宽度
     * @param height  desc:图像的高度
     */
    public ImageObject(int channel, byte[] data, int width, int height) {
        // Goes through the no-argument constructor, so no default duration is set, unlike the
        // path-based constructor.
        this();
        setWidth(width);
        setHeight(height);
        setRawData(channel, data);
    }

    /**
     * 由文件构造，图像处于静态。
     *
     * @param path     desc:文件的绝对路径
     * @param duration desc:对象的默认显示时长,单位:毫秒
     * @param width    desc:图片资源的宽度
     * @param height   desc:图片资源的高度
     */
    public ImageObject(String path, final int duration, int width, int height) {
        // Takes its duration default from ImageObject(int), then sets the file source and marks
        // the animation static.
        this(duration);
        setWidth(width);
        setHeight(height);
        setMediaPath(path);
        setAnimationType(VisualM.AnimationType.STATIC);
    }

    /**
     * Splits a packed ARGB int into bytes in B, G, R, A order, so 0xFF112233 becomes {0x33, 0x22,
     * 0x11, 0xFF}.
     */
    private byte[] intToBytes(int argb) {
        final byte pixel_B = (byte) (argb & 0xff);
        final byte pixel_G = (byte) ((argb >> 8) & 0xff);
        final byte pixel_R = (byte) ((argb >> 16) & 0xff);
        final byte pixel_A = (byte) ((argb >> 24) & 0xff);
        return new byte[]{pixel_B, pixel_G, pixel_R, pixel_A};
    }

    /**
     * 获取播放速度.1以上代表加速，1以下代表减速，1代表保持正常速度
     */
    public float getSpeed() {
        // The speed is kept as hundredths in the low 16 bits, so a stored 150 reads back as 1.5.
        return (float) (native_getLong(19) & 0xFFFF) / 100;
    }

    /**
     * 设置播放速度
     *
     * @param speed desc:播放速度 (0.1 - 100)
     * @return boolean
     */
    public boolean setSpeed(float speed) {
        // Accepted speeds are truncated to hundredths, so 1.234 is stored as 123 and reads back as
        // 1.23. The top value 100 becomes 10000, which still fits the 16 bits getSpeed reads.
        // Out-of-range input returns false and leaves the stored speed unchanged.
        if (speed >= 0.1 && speed <= 100) {
            native_setData(19, (long) (speed * 100));
            return true;
        }
        return false;
    }

    /**
     * 返回当前对象的类型.
     */
    @Override
    protected int getMediaType() {
        return 2;
    }

    /**
     * 设置播放时是否循环播放.
     *
     * @param isRepeat desc:false不循环，true循环。
     */
    public void setRepeat(boolean isRepeat) {
        if (isRepeat) {
            addFlags(8L);
        } else {
            clearFlags(8L);
        }
    }

    public void setBlendMode(int mode) {
        native_setData(23, mode);
    }

    /**
     * 以单一颜色填充图像
     *
     * @param color desc:填充的颜色
     */
    public ImageObject setSolidColor(int color) {
        // The color becomes a 1x1 pixel buffer, going through the same change check as any other
        // source.
        return setSourceBytes(intToBytes(color), 1, 1);
    }

    /**
     * 设置即时图像
     *
     * @param width
     */
    public ImageObject setSourceBytes(byte[] argb, int width, int height) {
        // Acts only when the new bytes differ from those held natively. It then clears the media
        // path, updates the size, stores the bytes and adds 3 to keyframeSet. Identical data
        // changes nothing, including width and height.
        byte[] myData = native_getByteArray(0);
        if (!Arrays.equals(myData, argb)) {
            setMediaPath(null);  //清除文件路径
            setWidth(width);
            setHeight(height);
            native_setData(0, argb);
            keyframeSet.add(3L);
        }
        return this;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Must mirror writeToParcel: superclass state first, then the byte array.
        super.readFromParcel(in);


        byte[] mByteArray = in.createByteArray();
        native_setData(0, mByteArray);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        byte[] mByteArray = native_getByteArray(0);
        dest.writeByteArray(mByteArray);
    }

    public ImageObject(ImageObject imgbj) {
        super(imgbj);
    }

    @Override
    protected int getDuration(boolean ignoreTimeSpeed) {
        // 按播放速度换算时长
        if (ignoreTimeSpeed || getSpeed() == 0) {
            // A zero speed, such as when nothing has been stored yet, returns the unscaled
            // duration instead of dividing by zero.
            return super.getDuration(ignoreTimeSpeed);
        } else {
            // At speed 2.0 a 4000 ms base duration reports 2000; at 0.5 it reports 8000.
            return (int) (super.getDuration(false) / getSpeed());
        }
    }

}
