/*
 * Renders one frame into a new bitmap of the requested size, using a temporary VirtualVideo that
 * the caller fills through a VideoConfigurer, then releases that video and returns the bitmap.
 */
package com.dalrivio.publik.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.WorkerThread;

import com.alvaza.VirtualVideo;
import com.dalrivio.publik.R;

public class SnapshotCapture {
    // 获取快照
    @WorkerThread
    public static Bitmap createSnapshot(Context context,
                                        int width, int height,
                                        VideoConfigurer videoConfigurer) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        VirtualVideo virtualVideo = new VirtualVideo();
        float mWidth = width  * 1.0f;
        float mHeight = height  * 1.0f;
        // Aspect ratio of the requested size; for example, 1280 by 720 gives about 1.78.
        float ratio = mWidth / mHeight;
        virtualVideo.setPreviewAspectRatio(ratio);

        videoConfigurer.apply(virtualVideo);
        virtualVideo.getSnapshot(context,0.01f,bmp,false,true,context.getResources().getColor(R.color.transparent));
        // Released right after the snapshot, since the video is created for this single call.
        virtualVideo.release();

        return bmp;
    }
}
