/*
 * Click handler for the confirm button of the cancel prompt: it walks from its owner through
 * this$1 and this$0 to the activity, then calls SdkEntry.cancelCompressVideo().
 */
package com.dalrivio.lite.demo;

import android.content.DialogInterface;

import com.dalrivio.lite.api.SdkEntry;

/**
 * 取消提示点确定后
 */
class VideoCompressActivity$12$2$2 implements DialogInterface.OnClickListener {
    final VideoCompressActivity$12$2 this$2;

    VideoCompressActivity$12$2$2(VideoCompressActivity$12$2 videoCompressActivity$12$2) {
        this$2 = videoCompressActivity$12$2;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int i) {
        VideoCompressActivity$12 videoCompressActivity$12 = this$2.this$1;
        // A null previewVideoView skips the cancel, so the click then does nothing.
        if (videoCompressActivity$12.this$0.previewVideoView != null) {
            SdkEntry.cancelCompressVideo();
        }
    }
}
