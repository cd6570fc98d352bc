/*
 * Adjusts the display rectangle of a scene's first media object to a given proportion, or clears
 * it when that object has no usable clip rectangle.
 */
package com.dalrivio.publik.remote;

import android.content.Context;
import android.graphics.RectF;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.utils.TimeUtils;

public class ProportionModel {
    private final String tag = "ProportionFragmentModel";

    public void applyProportion(final Context context,final Scene scene, float proportion) {
        // Only the first media object of the scene is adjusted.
        MediaObject object = scene.getAllMedia().get(0);
        RectF rectF = object.getClipRectF();
        // A null or empty clip rect clears the show rect instead of computing one.
        if (rectF == null || rectF.isEmpty()) {
            object.setShowRectF(null);
        } else {
            TimeUtils.fixShowRect(object, proportion);
        }
    }
}
