package com.pelvovik.demo.text.bean;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

/**
 * Canvas background, either a color or an image/video file. A non-empty path takes precedence over
 * the color.
 */
public class BackgroundBean {
    /*
    纯色。透明色。图片 视频
     */

    private int color = Color.BLACK; // 颜色
    private String path; // 图片 视频。


    public BackgroundBean(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    //  画布比例
    public MediaObject createMediaObject(float scale) {
        // Returns null when no path is set or the media can't be opened.
        MediaObject mediaObject;
        try {
            if (!TextUtils.isEmpty(path)) {
                mediaObject = new MediaObject(path);
                float vScale = mediaObject.getWidth()*1f/ mediaObject.getHeight();
                // Media wider than the canvas is stretched past both sides so it fills the height.
                // For example, 16:9 media on a 1:1 canvas gives v = 0.3889, so the rect is
                // (-0.389, 0, 1.389, 1).
                if (vScale > scale) {
                    float v = (vScale/scale - 1) / 2;
                    mediaObject.setShowRectF(new RectF(-v, 0, 1+v, 1));
                } else {
                    // Taller media overflows top and bottom instead. Equal ratios give v = 0.
                    float v = (scale/vScale - 1) / 2;
                    mediaObject.setShowRectF(new RectF(0, -v, 1, 1+v));
                }
                return mediaObject;
                }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        return null;

    }

    public String getPath() {
        return path;
    }

    /*
    设置颜色
     */
    public void setColor(int color) {
        this.color = color;
    }



    public void setPath(String path) {
        this.path = path;
    }
}
