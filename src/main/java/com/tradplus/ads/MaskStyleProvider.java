package com.tradplus.ads;

import android.content.Context;
import android.graphics.RectF;

import com.alvaza.models.DewatermarkObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The styles of the watermark tool (blur, mosaic, remove watermark), one per
 * DewatermarkObject.Type in the order of the type's ordinal, so a style id (the ordinal) is also
 * its index. Each starts on a centred square, a third of the container's shorter side, in
 * coordinates relative to the container (0 to 1).
 */
public class MaskStyleProvider {
    private final int width;
    private final int height;

    public MaskStyleProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<MaskStyle> getStyles(Context context) {
        RectF rectF = defaultRect();
        List<MaskStyle> styles = new ArrayList<>();
        for (DewatermarkObject.Type type : DewatermarkObject.Type.values()) {
            styles.add(new MaskStyle(type, new RectF(rectF)));
        }
        return styles;
    }

    private RectF defaultRect() {
        float w = 1 / 3f;
        float h = 1 / 3f;
        if (width > 0 && height > 0) {
            float side = Math.min(width, height) / 3f;
            w = side / width;
            h = side / height;
        }
        return new RectF(0.5f - w / 2, 0.5f - h / 2, 0.5f + w / 2, 0.5f + h / 2);
    }

    public static class MaskStyle {
        private final DewatermarkObject.Type type;
        private final RectF rectF;

        public MaskStyle(DewatermarkObject.Type type, RectF rectF) {
            this.type = type;
            this.rectF = rectF;
        }

        public DewatermarkObject.Type getType() {
            return type;
        }

        public RectF getRectF() {
            return rectF;
        }
    }
}
