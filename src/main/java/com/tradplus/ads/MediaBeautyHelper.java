package com.tradplus.ads;

import android.util.Log;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.model.BeautyFaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the editor's beauty on a media as the filters the beauty panel reads back: skin (beauty,
 * whitening, ruddy, detail), big eyes and face lift, and the fine face shape. They replace the
 * media's earlier beauty filters; its other filters stay, and a part left at 0 adds none.
 */
public class MediaBeautyHelper {
    private static final String TAG = "MediaBeautyHelper";

    public static void apply(MediaObject media, float bigEye, float faceLift, BeautyFaceInfo faceInfo,
                             float beauty, float whitening, float ruddy, float detail) {
        if (media == null) {
            return;
        }
        List<VisualFilterConfig> filters = new ArrayList<>();
        for (VisualFilterConfig config : media.getFilterList()) {
            if (!(config instanceof VisualFilterConfig.SkinBeauty)
                    && !(config instanceof VisualFilterConfig.FaceAdjustment)
                    && !(config instanceof VisualFilterConfig.FaceAdjustmentExtra)) {
                filters.add(config);
            }
        }
        if (beauty != 0 || whitening != 0 || ruddy != 0 || detail != 0) {
            filters.add(new VisualFilterConfig.SkinBeauty(beauty).setWhitening(whitening).setRuddy(ruddy)
                    .setBeautyDetail(detail));
        }
        if (bigEye != 0 || faceLift != 0) {
            filters.add(new VisualFilterConfig.FaceAdjustment().setBigEyes(bigEye).setFaceLift(faceLift));
        }
        if (faceInfo != null && faceInfo.isAdjust() && media.getHeight() > 0) {
            filters.add(faceInfo.getFiveSensesConfig(media.getWidth() * 1f / media.getHeight(), null));
        }
        try {
            media.changeFilterList(filters);
        } catch (InvalidArgumentException e) {
            Log.e(TAG, "apply: " + e.getMessage());
        }
    }
}
