/*
 * Builds three default de-watermark regions, one each for blur, mosaic and watermark. All three
 * share the same centred rectangle, given as 0–1 fractions of the frame size passed to the
 * constructor.
 */
package com.tradplus.ads;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.alvaza.models.DewatermarkObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成居中的默认去水印区域。
 */
public class WatermarkRegionPlanner {


    private int width;
    private int height;

    public WatermarkRegionPlanner(int w,int h){
        width = w;
        height = h;
    }

    public List<WatermarkRegion> createRegions() {
        RectF showRect = new RectF();
        List<WatermarkRegion> rectFS = new ArrayList<>();
        // Half of a 360-pixel square as a fraction of each side. For example, width 720 gives rw
        // 0.25 and a span from 0.25 to 0.75. Sides under 360 push the edges outside 0–1.
        float rw = 180f / width;
        float rh = 180f / height;
        float sx = 0.5f - rw;
        float sy = 0.5f - rh;
        float dx = 0.5f + rw;
        float dy = 0.5f + rh;
        showRect.left = sx;
        showRect.top = sy;
        showRect.right = dx;
        showRect.bottom = dy;
        // Each region gets its own RectF copy, so changing one region does not move the others.
        rectFS.add(new WatermarkRegion(new RectF(showRect),DewatermarkObject.Type.blur));//blur
        rectFS.add(new WatermarkRegion(new RectF(showRect),DewatermarkObject.Type.mosaic));//mosaic
        rectFS.add(new WatermarkRegion(new RectF(showRect),DewatermarkObject.Type.watermark));
        return rectFS;
    }


    public static class WatermarkRegion {
        /**
         * 区域（百分比：0~1）
         */
        private RectF region;
        /**
         * 类型
         */
        private final DewatermarkObject.Type type;

        public WatermarkRegion(RectF rectFS, @NonNull DewatermarkObject.Type type) {
            region = rectFS;
            this.type = type;
        }

        public RectF getRegion() {
            return region;
        }

        public DewatermarkObject.Type getType() {
            return type;
        }
    }
}
