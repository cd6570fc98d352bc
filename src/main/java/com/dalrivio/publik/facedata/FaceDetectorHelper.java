/*
 * Wraps one shared ML Kit face detector and turns its face contours into twelve normalized,
 * rotated points per face. initDetector must run before detect, which returns null while no
 * detector exists, and releaseDetector closes the client again. getFacePoints relies on contour
 * data, which initDetector turns on.
 */
package com.dalrivio.publik.facedata;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

/**
 * 外部工具-人脸检测
 */
public class FaceDetectorHelper {

    private FaceDetector detector;

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile FaceDetectorHelper instance;

    public static FaceDetectorHelper getInstance() {
        if (instance == null) {
            synchronized (FaceDetectorHelper.class) {
                if (instance == null) {
                    instance = new FaceDetectorHelper();
                }
            }
        }
        return instance;
    }

    public FaceDetectorHelper initDetector() {
        // Closing any earlier client first lets repeated calls replace the detector rather than
        // leave the old one open.
        releaseDetector();
        // All contours are enabled because getFacePoints reads them; faces narrower than 0.2 of
        // the image width are skipped.
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                        .setMinFaceSize(0.2f)
                        .build();
        detector = FaceDetection.getClient(options);
        return this;
    }

    public void releaseDetector() {
        if (detector != null) {
            detector.close();
            detector = null;
        }
    }

    public Task<List<Face>> detect(Bitmap bitmap) {
        // Rotation 0 is passed, so the bitmap is analyzed as stored; getFacePoints applies the
        // caller's rotation afterwards.
        return detect(InputImage.fromBitmap(bitmap, 0));
    }

    public Task<List<Face>> detect(InputImage image) {
        if (detector != null) {
            return detector.process(image);
        }
        // Null here means no detector has been set up, and callers must check for it.
        return null;
    }

    /**
     * 获取关键点，坐标按图片宽高归一化，并绕中心旋转 -rotation 度
     *
     * @param face     人脸
     * @param width    图片宽
     * @param height   图片高
     * @param rotation 旋转角度
     * @return PointF[12]
     */
    public PointF[] getFacePoints(Face face, float width, float height, float rotation) {
        // Twelve x,y pairs: slots 0 to 2 and 6 to 11 come from the face outline, slot 3 from the
        // nose bridge, and slots 4 and 5 from the eyes. A slot whose contour is missing stays 0,0.
        float[] points = new float[24];
        if (face != null) {
            FaceContour contour = face.getContour(FaceContour.FACE);
            if (contour != null) {
                List<PointF> pointFS = contour.getPoints();


                PointF point = pointFS.get(26);
                // Each coordinate is divided by the image size, so x 320 in a 640 wide image gives
                // 0.5.
                points[0] = point.x / width;
                points[1] = point.y / height;

                PointF point1 = pointFS.get(18);
                points[2] = point1.x / width;
                points[3] = point1.y / height;

                PointF point2 = pointFS.get(10);
                points[4] = point2.x / width;
                points[5] = point2.y / height;

                PointF point3 = pointFS.get(29);
                // Outline points continue at slot 6, array index 12, after the slots filled by the
                // nose and eye blocks below.
                points[12] = point3.x / width;
                points[13] = point3.y / height;

                PointF point4 = pointFS.get(7);
                points[14] = point4.x / width;
                points[15] = point4.y / height;


                PointF point5 = pointFS.get(25);
                points[16] = point5.x / width;
                points[17] = point5.y / height;

                PointF point6 = pointFS.get(11);
                points[18] = point6.x / width;
                points[19] = point6.y / height;

                PointF point7 = pointFS.get(22);
                points[20] = point7.x / width;
                points[21] = point7.y / height;

                PointF point8 = pointFS.get(14);
                points[22] = point8.x / width;
                points[23] = point8.y / height;
            }


            //鼻梁下端的点
            FaceContour noseBridge = face.getContour(FaceContour.NOSE_BRIDGE);
            if (noseBridge != null) {
                PointF point = noseBridge.getPoints().get(1);
                points[6] = point.x / width;
                points[7] = point.y / height;
            }

            //左眼中点
            FaceContour leftEye = face.getContour(FaceContour.LEFT_EYE);
            if (leftEye != null) {
                List<PointF> pointF = leftEye.getPoints();
                PointF me1 = pointF.get(4);
                PointF me2 = pointF.get(12);
                // Average of eye contour points 4 and 12, then normalized: x values 100 and 140 in
                // a 480 wide image give 120 / 480 = 0.25.
                points[8] = (me1.x + me2.x) / 2 / width;
                points[9] = (me1.y + me2.y) / 2 / height;
            }


            //右眼中点
            FaceContour rightEye = face.getContour(FaceContour.RIGHT_EYE);
            if (rightEye != null) {
                List<PointF> pointF = rightEye.getPoints();
                PointF me1 = pointF.get(4);
                PointF me2 = pointF.get(12);
                points[10] = (me1.x + me2.x) / 2 / width;
                points[11] = (me1.y + me2.y) / 2 / height;
            }
        }

        Matrix matrix = new Matrix();
        // Rotates by -rotation about 0.5,0.5, the centre of the normalized image. With rotation 90
        // the point 0.25,0.5 maps to 0.5,0.75, and with 180 an unfilled 0,0 slot becomes 1,1.
        matrix.postRotate(-rotation, 0.5f, 0.5f);
        matrix.mapPoints(points, points);

        PointF[] facePoints = new PointF[12];
        // i steps two floats at a time while j counts points, which yields 12 PointF objects.
        for (int i = 0, j = 0; i < points.length; i += 2) {
            facePoints[j++] = new PointF(points[i], points[i + 1]);
        }
        return facePoints;
    }

}
