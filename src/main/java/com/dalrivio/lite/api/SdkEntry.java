package com.dalrivio.lite.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.lite.demo.audio.AudioRecordActivity;
import com.dalrivio.publik.SelectMediaActivity;

import java.io.File;

/**
 * The calls the host app makes to open the small tools (transcode, crop, reverse, trim, compress,
 * extract sound, GIF, matting, beauty, watermark removal, the music album), the AE templates and
 * the voice recorder with effects.
 */
public class SdkEntry extends BaseSdkEntry {
    public static final int ALBUM_TRANSCODE = 2000;
    public static final int ALBUM_CROP = 2001;
    public static final int ALBUM_REVERSE = 2007;
    public static final int ALBUM_TRIM = 2009;
    public static final int ALBUM_COMPRESS = 2017;
    public static final int ALBUM_MUSIC_AE = 2019;
    public static final int ALBUM_EXTRACT_SOUND = 2020;
    public static final int ALBUM_MV = 2023;
    public static final int ALBUM_MATTING = 2024;
    public static final int ALBUM_BEAUTY = 2025;
    public static final int ALBUM_VOICE_EFFECT = 3004;
    public static final int ALBUM_DEWATERMARK = 3014;
    public static final int ALBUM_GIF = 3021;

    private static VirtualVideo compressVideo;

    private SdkEntry() {
    }

    /**
     * Opens the album. A tool's code (ALBUM_*) opens that tool on the picked media, and the
     * tool's result ("edit_result") comes back to the activity under that code; any other code
     * brings the picked paths back under "album_result".
     *
     * @param type {@link SelectMediaActivity#TYPE_ALL}, TYPE_VIDEO or TYPE_PHOTO
     */
    public static void openAlbum(Context context, int type, int code) {
        if (code == ALBUM_VOICE_EFFECT && context instanceof Activity) {
            // the voice effects are the voice recorder's; it takes no picked media
            audioRecord((Activity) context, code);
        } else if (AlbumToolActivity.isTool(code)) {
            Intent intent = AlbumToolActivity.createIntent(context, type, code);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, code);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            SelectMediaActivity.startForResult(context, true, type, getSdkService().getUIConfig().mediaCountLimit, code);
        }
    }

    /**
     * Opens the album again, its result not waited for.
     */
    public static void selectMedia(Context context) {
        SelectMediaActivity.open(context, SelectMediaActivity.TYPE_ALL, true, getSdkService().getUIConfig().mediaCountLimit);
    }

    /**
     * Opens the voice recorder with its noise suppression, effects and volumes.
     */
    public static void audioRecord(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AudioRecordActivity.class), requestCode);
    }

    /**
     * Compresses the video with the compress configuration (see
     * {@link com.dalrivio.api.SdkService#initCompressConfiguration}) into its save folder. One
     * compression runs at a time; a new one cancels the running one.
     */
    public static void onCompressVideo(Context context, String path, ICompressVideoCallback callback) {
        cancelCompressVideo();
        CompressConfiguration config = getSdkService().getCompressConfig();
        MediaObject media;
        try {
            media = new MediaObject(context, path);
        } catch (InvalidArgumentException e) {
            callback.onCompressError(e.getMessage());
            return;
        }
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        VideoConfig videoConfig = new VideoConfig();
        int width = config.videoWidth > 0 ? config.videoWidth : media.getWidth();
        int height = config.videoHeight > 0 ? config.videoHeight : media.getHeight();
        videoConfig.setVideoSize(width, height);
        if (config.frameRate > 0) {
            videoConfig.setVideoFrameRate(config.frameRate);
        }
        if (config.bitRate > 0) {
            // the configuration holds Mbps
            videoConfig.setVideoEncodingBitRate((int) (config.bitRate * 1000 * 1000));
        }
        videoConfig.enableHWEncoder(config.enableHWCode);
        String dir = TextUtils.isEmpty(config.savePath) ? context.getCacheDir().getAbsolutePath() : config.savePath;
        new File(dir).mkdirs();
        final String output = new File(dir, "compress_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        final VirtualVideo video = new VirtualVideo();
        video.addScene(scene);
        compressVideo = video;
        video.export(context, output, videoConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                callback.onCompressStart();
            }

            @Override
            public boolean onExporting(int timeMS, int totalMs) {
                callback.onProgress(timeMS, totalMs);
                return true;
            }

            @Override
            public void onExportEnd(int resultCode, int exception, String msg) {
                if (compressVideo == video) {
                    compressVideo = null;
                }
                if (resultCode >= VirtualVideo.RESULT_SUCCESS) {
                    callback.onCompressComplete(output);
                } else {
                    new File(output).delete();
                    callback.onCompressError(msg);
                }
            }
        });
    }

    /**
     * Stops the running compression; its callback hears an error.
     */
    public static void cancelCompressVideo() {
        VirtualVideo video = compressVideo;
        compressVideo = null;
        if (video != null) {
            video.cancelExport();
        }
    }
}
