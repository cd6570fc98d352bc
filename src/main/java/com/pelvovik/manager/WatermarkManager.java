/*
 * Builds a watermark CollageInfo from an image and places it in the frame's bottom-right corner,
 * keeping the image's aspect ratio. The bundled default image is first copied from assets to local
 * storage if it is not already there.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.graphics.RectF;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

/**
 * 水印
 */
public class WatermarkManager {
    private static volatile WatermarkManager instance;
    public static final String DEFAULT_PATH = "watermark.png";

    public static WatermarkManager getInstance() {
        if (instance == null) {
            synchronized (WatermarkManager.class) {
                if (instance == null)
                    instance = new WatermarkManager();
            }
        }
        return instance;
    }

    private WatermarkManager() {
    }


    /**
     * The asset is copied only when the local file is missing, so later calls reuse the copy; the
     * default is fully opaque.
     */
    public CollageInfo getDefault(Context context, float rate, float duration) {
        String localPath = StoragePaths.getAssetPath(DEFAULT_PATH);
        if (!FileUtils.isExist(localPath)) {
            CoreUtils.assetRes2File(context.getAssets(), DEFAULT_PATH, localPath);
        }
        return getWatermark(localPath, rate, duration, 1f);
    }


    public CollageInfo getWatermark(String path, float rate, float duration, float alpha) {
        MediaObject object = null;
        try {
            object = new MediaObject(path);
        } catch (InvalidArgumentException e) {
            // Returns null when the image path cannot be opened as a MediaObject.
            return null;
        }
        object.setClearImageDefaultAnimation(true);
        // Positions are fractions of the frame with a 0.01 margin. When the frame is wider than
        // the image, the height is fixed at 0.3; otherwise the width is. For example, rate 1.778
        // with a square image gives x = 1 - 0.3/1.778 - 0.01 ≈ 0.821, so the rect is (0.821, 0.69,
        // 0.99, 0.99), which stays square in pixels.
        float ratio = object.getWidth() * 1.0f / object.getHeight();
        float x, y;
        float px = 0.01f;
        if (rate > ratio) {
            x = 1f - ratio * 0.3f / rate - px;
            y = 0.69f;
            RectF showRect = new RectF(x, y, 0.99f, 0.99f);
            object.setShowRectF(showRect);
        } else {
            x = 0.69f;
            y = 1f - rate * 0.3f / ratio - px;
            RectF showRect = new RectF(x, y, 0.99f, 0.99f);
            object.setShowRectF(showRect);

        }
        CollageInfo watermark = new CollageInfo(object, null, null);
        watermark.setAlpha(alpha);
        // The watermark spans the timeline from 0 to the given duration.
        watermark.getMediaObject().setTimelineRange(0, duration);
        return watermark;
    }


    public void initDefault(Context context) {
        String localPath = StoragePaths.getAssetPath(DEFAULT_PATH);
        if (!FileUtils.isExist(localPath)) {
            CoreUtils.assetRes2File(context.getAssets(), DEFAULT_PATH, localPath);
        }

    }
}
