/*
 * Each call builds its own VirtualVideo, lets the callback add content, captures one frame on a
 * transparent background and releases the editor; both methods block and are marked for worker
 * threads.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.WorkerThread;

import com.pelvovik.R;
import com.pelvovik.listener.VideoCallback;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;

public class SnapshotUtils {

    /**
     * 生成指定尺寸的快照
     *
     * @param context
     * @param width
     * @param height
     */
    @WorkerThread
    public static Bitmap createSnapshot(Context context,int width,int height,VideoCallback callback){
        // The bitmap is returned whether or not the capture succeeded, and the caller owns it.
        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        VirtualVideo videoEditor = new VirtualVideo();
        videoEditor.setPreviewAspectRatio(width * 1f / height);
        callback.onVideo(videoEditor);
        videoEditor.getSnapshot(context,0.01f, bitmap,
                false, true, context.getResources().getColor(R.color.transparent));
        videoEditor.release();
        return bitmap;
    }

    @WorkerThread
    public static String saveSnapshotToFile(Context context,float aspectRatio,float time,VideoCallback callback){
        String filepath = null;

        // The longer side is fixed at 1280: aspect 16/9 gives 1280 by 720, 0.5 gives 640 by 1280,
        // and exactly 1 takes the else branch for 1280 by 1280.
        BaseVirtual.Size size = new BaseVirtual.Size(0,0);
        if(aspectRatio > 1){
            size.width = 1280;
            size.height = (int)(size.width / aspectRatio);
        }else{
            size.width = (int)(1280 * aspectRatio);
            size.height = 1280;
        }

        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        VirtualVideo videoEditor = new VirtualVideo();
        videoEditor.setPreviewAspectRatio(aspectRatio);
        callback.onVideo(videoEditor);
        boolean ret = videoEditor.getSnapshot(context,time, bitmap,
                false, true, context.getResources().getColor(R.color.transparent));

        // Returns null when the capture fails or saving throws; the bitmap is recycled afterwards,
        // since only the path leaves this method.
        if (ret) {
            filepath = StoragePaths.getVirtualCoverPath();
            try {
                BitmapUtils.saveBitmapToFile(bitmap, true, 100, filepath);
            } catch (Exception e) {
                e.printStackTrace();
                filepath = null;
            }
        }
        bitmap.recycle();
        videoEditor.release();
        return filepath;
    }

}
