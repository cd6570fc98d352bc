/*
 * Extended recorder callback whose prepared event also hands over a SurfaceTexture.
 */
package com.alvaza.recorder.api;

import android.graphics.SurfaceTexture;

public interface IRecorderExtSourceCallBack extends IRecorderCallBackShot {
    void onPrepared(int result, String info, SurfaceTexture st);
}
