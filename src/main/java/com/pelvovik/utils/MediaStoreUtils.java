/*
 * Builds ContentValues rows for images, video and audio and inserts them into the external
 * MediaStore tables, then asks the media scanner to pick up the inserted Uri. The two insert
 * methods share one flow: read the file name, build values with createMediaValues, add the path as
 * the DATA column, choose the table by type and broadcast only if the insert returned a Uri. MIME
 * types come from the file extension via MimeTypeMap.
 */
package com.pelvovik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * MediaStore工具类，用于向系统媒体库插入文件，仅在Android 10以下生效。
 */
public class MediaStoreUtils {
    /**
     * 创建图片信息
     * @param width 图片宽度
     * @param height 图片高度
     * @param type 文件类型，0.视频，1.图片，2.Gif，3.音频
     * @param mediaTitle 文件标题
     * @param mediaName 文件名称
     * @return 图片信息集合
     */
    public static ContentValues createImageValues(int width, int height, int type, String mediaTitle, String mediaName) {
        // Time is captured once; datetaken is stored as the millisecond count written as a string.
        final long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("title", mediaTitle);
        // Type 1 and any unlisted type keep image/jpeg; type 0 takes its MIME type from the name's
        // extension and also fills artist and description with the title.
        String type_image = "image/jpeg";
        if (type == 0) {
            type_image = getImageMimeType(mediaName);
            values.put("artist", mediaTitle);
            values.put("description", mediaTitle);
        } else if (type == 2) {
            type_image = "image/gif";
        } else if (type == 3) {
            type_image = "audio/mpeg";
        }
        values.put("mime_type", type_image);
        values.put("datetaken", String.valueOf(time));
        values.put("width", width);
        values.put("height", height);
        values.put("_display_name", mediaName);
        return values;
    }

    /**
     * 创建媒体文件信息
     * @param width 媒体文件宽度
     * @param height 媒体文件高度
     * @param type 文件类型，0.视频，1.图片，2.Gif，3.音频
     * @param mediaTitle 媒体文件标题
     * @param mediaName 媒体文件名称
     * @param duration 媒体文件时长
     * @return 媒体文件信息集合
     */
    public static ContentValues createMediaValues(int width, int height, int type, String mediaTitle, String mediaName, int duration) {
        ContentValues values = new ContentValues();
        values.put("title", mediaTitle);
        values.put("artist", mediaTitle);
        // Only types 0, 4, 7 and 9 get a description; artist is set for every type.
        if (type == 0||type==4||type==7||type==9) {
            values.put("description", mediaTitle);
        }
        // May be null when the name has no extension or the extension is unknown to MimeTypeMap.
        values.put("mime_type", getMediaMimeType(mediaName));
        values.put("datetaken", String.valueOf(System.currentTimeMillis()));
        values.put("width", width);
        values.put("height", height);
        values.put("_display_name", mediaName);
        // A duration of 0 or less leaves the column out, which is how insertMediaToStore, passing
        // 0, adds no duration.
        if (duration > 0) {
            values.put("duration", duration);
        }
        return values;
    }

    /**
     * 获取指定图片的Mime类型
     * @param fileUrl 文件路径
     * @return 文件的Mime类型
     */
    private static String getImageMimeType(String fileUrl) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension is lowercased before lookup, so a name like clip.MP4 gives extension
            // MP4, looked up as mp4, which MimeTypeMap maps to video/mp4.
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    /**
     * 获取多媒体文件的Mime类型
     * @param fileUrl 文件路径
     * @return 文件的Mime类型
     */
    private static String getMediaMimeType(String fileUrl) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Same lookup as getImageMimeType; both return null rather than a default when nothing
            // matches.
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    /**
     * 向媒体库中写入新增的媒体文件，通过媒体库广播添加新增的媒体文件至媒体库，使其在图库中显示
     * @param context 应用上下文
     * @param path 需要插入的文件路径
     * @param width 需要插入的文件宽度
     * @param height 需要插入的文件高度
     * @param type 文件类型，0.视频，1.图片，2.Gif，3.音频
     * @param folderName 文件标题
     */
    public static void insertMediaToStore(Context context, String path, int width, int height, int type, String folderName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        File file = new File(path);
        String fileName = file.getName();
        ContentValues values = createMediaValues(width, height, type, folderName, fileName, 0);
        // Stores the given path in the DATA column; the Images constant serves every table because
        // that column name is shared by all media tables.
        values.put(MediaStore.Images.Media.DATA, path);
        Uri uri = null;
        // Type 0 goes to the video table, 3 to audio, 1 and 2 to images; any other type inserts
        // nothing, so no broadcast is sent.
        if (type == 0) {
            uri = context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else if (type == 3) {
            uri = context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else if (type == 1 | type == 2) {
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (uri != null) {
            // The scan request carries the content Uri the insert returned, not a file Uri.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        }
    }

    /**
     * 向媒体库插入文件并设置时长
     * @param context 应用上下文
     * @param path 需要插入的文件路径
     * @param width 需要插入的文件宽度
     * @param height 需要插入的文件高度
     * @param type 文件类型，0.视频，1.图片，2.Gif，3.音频
     * @param folderName 文件标题
     * @param duration 文件时长
     */
    public static void insertMediaWithDuration(Context context, String path, int width, int height, int type, String folderName, int duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        File file = new File(path);
        String fileName = file.getName();
        // Repeats insertMediaToStore step for step; the only difference is that the duration is
        // passed on, so a positive value is stored.
        ContentValues values = createMediaValues(width, height, type, folderName, fileName, duration);
        values.put(MediaStore.Images.Media.DATA, path);
        Uri uri = null;
        if (type == 0) {
            uri = context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else if (type == 3) {
            uri = context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else if (type == 1 | type == 2) {
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (uri != null) {
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        }
    }
}
