/*
 * Takes one screenshot through a MediaProjection. It mirrors the screen at its real pixel size
 * into a one-image ImageReader through a virtual display, waits 300 ms on a handler, then copies
 * the latest frame into a bitmap, crops off the row padding and saves it to a file. After a save
 * it inserts the file into the gallery and reports to RecSdkService with the gallery uri and the
 * caller's action; a failed save or a missing frame reports an error message instead. Each of
 * these outcomes also posts a ShotNotifier message.
 */
package com.sr.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.sr.uisdk.UiResourceIds;
import com.sr.uisdk.api.SRUISdkEntry;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;

import java.io.File;
import java.nio.ByteBuffer;

class ScreenshotTask {


    /**
     * Service used for system services, strings and storage, and for sending results back with
     * sendMessage.
     */
    private RecSdkService service;

    /**
     * Used only to delay the capture; it adds no message handling of its own.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    ScreenshotTask(RecSdkService ser) {
        this.service = ser;
    }

    /**
     * outputPath may be empty, in which case a timestamped file is chosen later; action is passed
     * back unchanged in the success message. The method returns before the capture runs.
     */
    void capture(MediaProjection projection, final String outputPath, final int action) {

        WindowManager window = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();

        window.getDefaultDisplay().getRealMetrics(outMetrics);
        final int width = outMetrics.widthPixels;
        final int height = outMetrics.heightPixels;
        // maxImages of 1 is enough because only the newest frame is read, through
        // acquireLatestImage.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        // The virtual display uses the real screen size and the system density, and renders into
        // the reader's surface.
        final VirtualDisplay display = projection.createVirtualDisplay("screen-mirror", width, height,
                Resources.getSystem().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                reader.getSurface(), null, null);


        // Give the virtual display time to render a frame before grabbing it
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null here means no frame arrived within the 300 ms delay; that path reports a
                // failure and does not retry.
                Image image = reader.acquireLatestImage();
                if (image != null) {
                    final int width = image.getWidth();
                    final int height = image.getHeight();
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows may be longer than width * pixelStride. Example: width 1080,
                    // pixelStride 4 and rowStride 4352 give rowPadding 4352 - 4320 = 32 bytes, so
                    // the bitmap is made 1080 + 32 / 4 = 1088 pixels wide to match the buffer
                    // layout.
                    int rowPadding = rowStride - pixelStride * width;
                    Bitmap source = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    source.copyPixelsFromBuffer(buffer);
                    image.close();

                    // Cuts the padding columns back off, leaving exactly the screen width and
                    // height.
                    Bitmap shot = Bitmap.createBitmap(source, 0, 0, width, height);

                    if (shot != null) {
                        String outPutFile = outputPath;
                        if (TextUtils.isEmpty(outPutFile)) {
                            // The default location is the app's external files "Shot" directory,
                            // with a name built from the current time in milliseconds.
                            File shotFile = new File(getShotDir("Shot"), "IMG_" + System.currentTimeMillis() + ".jpg");
                            outPutFile = shotFile.getAbsolutePath();
                        }
                        try {
                            BitmapUtils.saveBitmapToFile(shot, 100, outPutFile);
                            String sr_app_search = service.getString(UiResourceIds.StringRes.app_name);
                            String targetDir = SRUISdkEntry.getRecordPath();
                            // The success message carries this gallery uri, not the file path.
                            String uri = InsertToGalleryUtils.insert2Gallery(service, outPutFile, sr_app_search, targetDir);
                            service.sendMessage(12, 0,
                                    new RecSdkService.Extra("intent_extra_rec_save_file_list", uri),
                                    new RecSdkService.Extra("intent_action", "" + action));

                            ShotNotifier.getInstance().show(service, UiResourceIds.StringRes.shot_success);

                        } catch (Exception e) {
                            e.printStackTrace();
                            reportError("IO Exption");
                            ShotNotifier.getInstance().show(service, UiResourceIds.StringRes.shot_failed);
                        }
                        // shot is recycled after both a successful save and a failed one.
                        if (!shot.isRecycled()) {
                            shot.recycle();
                        }
                    } else {
                        reportError("Screenshot failed");
                        ShotNotifier.getInstance().show(service, UiResourceIds.StringRes.shot_failed);
                    }
                    // Skips recycling source when it is the same object as shot, which has already
                    // been recycled above.
                    if (shot != source && !source.isRecycled()) {
                        source.recycle();
                    }
                } else {
                    Log.e("ShotImp", "run:  image is null");
                    reportError("Screenshot failed");
                    ShotNotifier.getInstance().show(service, UiResourceIds.StringRes.shot_failed);
                }
                // Runs at the end of every branch of the delayed task, so the mirror stops after a
                // single frame.
                display.release();
                reader.close();
            }
        }, 300);
    }

    private File getShotDir(String dir) {
        return service.getExternalFilesDir(dir);
    }

    /**
     * Errors use the same code 12 as success, but with -1 and a result_msg extra.
     */
    private void reportError(String msg) {
        service.sendMessage(12, -1, new RecSdkService.Extra("result_msg", msg));
    }
}
