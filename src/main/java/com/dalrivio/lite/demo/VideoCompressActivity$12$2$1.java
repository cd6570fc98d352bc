/*
 * Dialog button click listener tied to a VideoCompressActivity$12$2 instance; clicking runs no
 * code of its own.
 */
package com.dalrivio.lite.demo;

import android.content.DialogInterface;

class VideoCompressActivity$12$2$1 implements DialogInterface.OnClickListener {
    final VideoCompressActivity$12$2 this$2;

    VideoCompressActivity$12$2$1(VideoCompressActivity$12$2 videoCompressActivity$12$2) {
        this$2 = videoCompressActivity$12$2;
    }

    /**
     * Both the dialog and the button index i are ignored.
     */
    @Override
    public void onClick(DialogInterface paramDialogInterface, int i) {

    }
}
