/*
 * Registers an exported file with the MediaStore on Android versions below Q. buildMediaValues
 * fills the common columns from a media type code (0 video, 1 image, 2 gif, 3 audio).
 * insertMediaStore adds the file path, inserts into the video, audio or images table, and
 * broadcasts a scan request only when the insert returns a Uri. From Q onward, insertMediaStore
 * returns at once.
 */
package com.dalrivio.publik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreHelper {

    /**
     * 构建 ContentValues，用于插入 MediaStore
     *
     * @param mediaType 0=视频, 1=图片, 2=gif, 3=音频
     */
    public static ContentValues buildMediaValues(int width, int height, int mediaType,
                                                 String title, String name, int durationMs) {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.ImageColumns.TITLE, title);

        String mimeType;
        // ARTIST and DESCRIPTION are filled only for video, both with the title. Any unknown type
        // code is stored as image/jpeg.
        switch (mediaType) {
            case 0: // video
                mimeType = "video/mp4";
                cv.put(MediaStore.Video.VideoColumns.ARTIST, title);
                cv.put(MediaStore.Video.VideoColumns.DESCRIPTION, title);
                break;
            case 1: // image
                mimeType = "image/jpeg";
                break;
            case 2: // gif
                mimeType = "image/gif";
                break;
            case 3: // audio
                mimeType = "audio/mpeg";
                break;
            default:
                mimeType = "image/jpeg";
                break;
        }

        cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        // The current time in milliseconds is stored as a string.
        cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                String.valueOf(System.currentTimeMillis()));
        cv.put(MediaStore.Images.ImageColumns.WIDTH, width);
        cv.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);

        // Duration is written only when positive, so images and gifs can pass 0 to leave it out.
        if (durationMs > 0) {
            cv.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        }
        return cv;
    }

    /**
     * 插入媒体到 MediaStore
     * @param context  上下文
     * @param path     文件路径
     * @param mediaType 0=视频,1=图片,2=gif,3=音频
     * @param duration 音视频时长
     */
    public static void insertMediaStore(Context context, String path,
                                        int width, int height, int mediaType,
                                        String title, int duration) {
        // Android Q 及以上不处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        ContentValues contentValues = buildMediaValues(width, height, mediaType, title,
                new File(path).getName(), duration);

        // 兼容 Android 9 及以下，直接写文件路径
        contentValues.put(MediaStore.Images.ImageColumns.DATA, path);

        Uri insertUri = null;
        // Gif shares the images table with JPEG. An unknown type matches no case, so insertUri
        // stays null: nothing is inserted and nothing is broadcast.
        switch (mediaType) {
            case 0: // video
                insertUri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                break;
            case 3: // audio
                insertUri = context.getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                break;
            case 1: // image
            case 2: // gif
                insertUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                break;
        }

        // The scan broadcast is sent only after a successful insert.
        if (insertUri != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(path)));
            context.sendBroadcast(intent);
        }
    }
}
