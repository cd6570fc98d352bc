/*
 * Receives the faces found by a successful detection task, appends one face-reshaping filter per
 * face to the filter list it was given, and then hands that list to the result callback. The
 * bitmap's width and height are used to map each face to points. The adjustment point supplies the
 * two strengths. The given list is modified in place and then passed on as-is.
 */
package com.dalrivio.lite;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.face.Face;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.lite.facedetect.FaceDetectHelper;

import java.util.List;

class FaceDetectSuccessListener implements OnSuccessListener<List<Face>> {

    private final List<VisualFilterConfig> filters; //过滤器
    private final FilterResultCallback callback;
    private final PointF faceAdjust;
    private final Bitmap bitmap;

    public FaceDetectSuccessListener(Bitmap bitmap, final PointF faceAdjust, final List<VisualFilterConfig> filters, FilterResultCallback callback) {
        this.bitmap = bitmap;
        this.callback = callback;
        this.faceAdjust = faceAdjust;
        this.filters = filters;
    }

    @Override
    public void onSuccess(List<Face> faceList) {
        handleFaces(faceList);
    }

    /**
     * With no callback, nothing is added and nothing is reported. With an empty face list, the
     * unchanged filters are still passed on, so a set callback gets a reply for every detection.
     */
    public void handleFaces(List<Face> faceList) {
        if (callback != null) {
            //跟人脸是否在列表无关
            int faceSize = faceList.size();
            //调用检测后获取的人脸信息
            if (faceSize > 0) {
                for (Face face : faceList) {
                    // faceAdjust.x sets the big-eyes strength and faceAdjust.y the face-lift
                    // strength. Both are read for every face, so faceAdjust must be set before any
                    // face is found.
                    filters.add(
                            new VisualFilterConfig.FaceAdjustment()
                                    .setBigEyes(faceAdjust.x)
                                    .setFaceLift(faceAdjust.y)
                                    .setFacePoints(FaceDetectHelper.getInstance().getFacePoints(face, bitmap.getWidth(), bitmap.getHeight(),0.0f)));

                }
            }
            callback.onSuccess(filters);
        }
    }
}
