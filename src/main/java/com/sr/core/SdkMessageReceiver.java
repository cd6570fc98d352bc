/*
 * Decodes the service's local broadcasts into typed callbacks for a subclass. Type 6 ends a
 * recording: result 0 means success with a path list, and anything else is an error carrying
 * "result_msg". Type 9 marks record begin, 11 carries duration, and 12 reports a screenshot, which
 * succeeds only on result 0. Other actions and types are ignored, and onReceive is final, so
 * subclasses supply only the callbacks.
 */
package com.sr.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

abstract class SdkMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.srsdk.ACTION_MSG".equals(action)) {
            int msgType = intent.getIntExtra("com.srsdk.messageType", 0);
            if (msgType == 6) {
                // A missing result defaults to -1, so it is treated as an error rather than a
                // success.
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    ArrayList<String> paths = intent.getStringArrayListExtra("intent_extra_rec_save_file_list");
                    onSuccess(paths);
                } else {
                    String error = intent.getStringExtra("result_msg");
                    onError(result, error);
                }
            } else if (msgType == 9) {
                onRecordBegin();
            } else if (msgType == 11) {
                int duration = intent.getIntExtra("intent_extra_record_duration", 0);
                onRecordStatus(duration);
            } else if (msgType == 12) {
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {

                    // The shot variant is read as a string and parsed; when it is absent or not a
                    // number, -1 is passed on.
                    int action1 = -1;
                    String actionStr = intent.getStringExtra("intent_action");

                    try {
                        action1 = Integer.parseInt(actionStr);
                    } catch (Exception ignore) { }
                    // The saved shot path is read as a single string from the key also used for
                    // the recording path list.
                    onShotSuccess(intent.getStringExtra("intent_extra_rec_save_file_list"), action1);
                } else {
                    onShotFailed(intent.getStringExtra("result_msg"));
                }
            }
        }
    }

    protected abstract void onRecordBegin();
    protected abstract void onRecordStatus(int duration);
    protected abstract void onSuccess(ArrayList<String> paths);
    protected abstract void onError(int status, String errorMsg);
    protected abstract void onShotSuccess(String paths, int shotAction);
    protected abstract void onShotFailed(String errorMsg);
}
