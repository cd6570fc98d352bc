/*
 * Gives this package its own name for the face detector helper, adding nothing.
 */
package com.dalrivio.lite.facedetect;

import com.dalrivio.publik.facedata.FaceDetectorHelper;

public class FaceDetectHelper extends FaceDetectorHelper {

}
