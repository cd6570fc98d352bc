/*
 * Generic info callback with two integers, an object, and code constants.
 */
package com.alvaza.recorder.api;

public interface IRecorderInfoCallBack {
    int WHAT_FPS = 1;
    int WHAT_SHOT_PICTURE_RESULT = 2;
    void onInfo(int arg1, int arg2, Object obj);
}
