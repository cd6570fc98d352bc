/*
 * Subclasses the frame effect manager under this package without adding members.
 */
package com.dalrivio.lite.facedetect;

import com.dalrivio.publik.facedata.FrameEffectManager;

public class FaceDetectorBase extends FrameEffectManager {
}
