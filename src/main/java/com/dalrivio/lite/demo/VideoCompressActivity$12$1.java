/*
 * Dialog cancel listener that keeps its creating VideoCompressActivity$12 but runs no code when
 * the dialog is cancelled.
 */
package com.dalrivio.lite.demo;

import android.content.DialogInterface;

class VideoCompressActivity$12$1 implements DialogInterface.OnCancelListener {
    /**
     * Owner reference, stored by the constructor and not read in this class.
     */
    final VideoCompressActivity$12 this$1;

    VideoCompressActivity$12$1(VideoCompressActivity$12 videoCompressActivity$12) {
        this$1 = videoCompressActivity$12;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
