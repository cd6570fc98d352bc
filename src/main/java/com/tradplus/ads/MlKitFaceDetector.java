/*
 * Holds an ML Kit face detector for the length of the handler's start/stop cycle. onStart builds a
 * fresh detector and onStop closes and clears it.
 */
package com.tradplus.ads;

import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

public class MlKitFaceDetector extends ActionHandler {
    private FaceDetector detector;

    @Override
    public void onStart() {
        // Closing any earlier detector first means a repeated start replaces it instead of leaving
        // two open.
        onStop();

        // Fast mode with all contours and no landmarks or classification. Faces narrower than 0.2
        // of the image width are ignored.
        FaceDetectorOptions.Builder builder = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setMinFaceSize(0.2F);

        detector = FaceDetection.getClient(builder.build());
    }

    @Override
    public void onStop() {
        if (detector != null) {
            detector.close();
            detector = null;
        }
    }
}
