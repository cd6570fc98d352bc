/*
 * Callbacks from ScreenRecorder for the start of recording, a stop on pause status, and
 * elapsed-time updates.
 */
package com.welnelin.screen;

public interface RecordCallback{
    void onBegin();
    void onPush();
    void onGetRecordStatus(int pts);
}
