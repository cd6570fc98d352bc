package com.tradplus.ads;

import android.graphics.RectF;
import android.view.View;

import com.alvaza.utils.MiscUtils;

/**
 * Where a media of a given aspect shows inside the preview: the largest rect of that aspect
 * centred in the view, as fractions (0..1) of the view's size.
 */
public class PreviewFitHelper {

    public static RectF fitInView(View container, float aspect) {
        RectF rect = new RectF();
        MiscUtils.fixShowRectF(aspect, container.getWidth(), container.getHeight(), rect);
        return rect;
    }
}
