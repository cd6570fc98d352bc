package com.tradplus.ads;

import android.util.Log;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.utils.CameraUtils;
import com.dalrivio.camera.utils.IMediaParamImp;

/**
 * Puts a media's toning (its filter, colour adjustments, vignette and beauty) on the media
 * itself, in place of the filters it had.
 */
public class MediaToningHelper {
    private static final String TAG = "MediaToningHelper";

    public static void apply(MediaObject media, IMediaParamImp paramImp) {
        if (media == null) {
            return;
        }
        try {
            media.changeFilterList(CameraUtils.buildVisualFilters(paramImp));
        } catch (InvalidArgumentException e) {
            Log.e(TAG, "apply: " + e.getMessage());
        }
    }
}
