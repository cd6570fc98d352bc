/*
 * Estimates how confident Android's FaceDetector is that a media item shows a face, looking for at
 * most one face in a bitmap scaled through MiscUtils. Returns 0 when no bitmap is available, no
 * face is found or detection throws a RuntimeException.
 */
package com.pelvovik.utils;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

public class FaceDetectHelper {
    public static float detectFaceConfidence(MediaObject mediaObject) {
        float confidence = 0F;
        Bitmap bitmap = MiscUtils.getBitmapByMedia(mediaObject, 640);
        if (bitmap == null)
            return 0;
        Bitmap tmp = bitmap;
        try {
            // FaceDetector only accepts RGB_565 bitmaps, so a mutable copy in that format is
            // analysed.
            tmp = bitmap.copy(Bitmap.Config.RGB_565, true);
            FaceDetector faceDetector = new FaceDetector(tmp.getWidth(), tmp.getHeight(), 1);
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            int face = faceDetector.findFaces(tmp, faces);
            LogUtil.i("FaceDetectorHelper", "getFace: 找到脸部数量:" + face + " tmp:" + tmp.getWidth() + "*" + tmp.getHeight());
            bitmap.recycle();
            if (face > 0)
                confidence = faces[0].confidence();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (tmp != null)
                tmp.recycle();
            bitmap.recycle();
        }
        return confidence;
    }
}
