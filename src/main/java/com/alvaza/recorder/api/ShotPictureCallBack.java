/*
 * Receives the picture, or a failure, from RecorderCore's callback-taking shotPicture.
 */
package com.alvaza.recorder.api;

import android.graphics.Bitmap;

public interface ShotPictureCallBack {
    void onShotPicture(Bitmap bitmap);

    void onShotFailed(int state, java.lang.String msg);
}
