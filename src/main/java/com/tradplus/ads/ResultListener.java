/*
 * Callback interface that hands a FaceInfo result to its single method.
 */
package com.tradplus.ads;

public interface ResultListener {
    void onResult(FaceInfo faceInfo);
}
