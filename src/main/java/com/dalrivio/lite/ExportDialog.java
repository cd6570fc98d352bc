package com.dalrivio.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.utils.DialogUtils;

import java.io.File;
import java.util.Locale;

/**
 * Exports what a tool builds: the tool fills a new VirtualVideo (onBuildVideo), the export runs
 * into the export folder under a progress dialog showing the cover, and the cancel button stops
 * it (onCancel). The end goes to the listener given with the export; without one the tool
 * finishes with the file under "edit_result".
 */
public class ExportDialog {

    /**
     * Fills the video to export.
     */
    public interface ExportListener2 {
        void onBuildVideo(VirtualVideo video);

        /**
         * The user stopped the export.
         */
        default void onCancel() {
        }
    }

    /**
     * Also hears the exported file.
     */
    public interface ExportListener3 extends ExportListener2 {
        void onSuccess(String path);
    }

    /**
     * Hears when an export starts (true) and ends (false).
     */
    public interface ExportStateListener {
        void onExportStateChanged(boolean exporting);
    }

    /**
     * Container extensions of the export format types (0: mp4, 4: mov ... 8: wmv).
     */
    private static final String[] FORMAT_EXTENSIONS = {"mp4", "mp4", "mp4", "mp4", "mov", "asf", "3gp", "mkv", "wmv"};

    private final Context context;
    private final ExportListener2 listener;
    private Bitmap cover;
    private VirtualVideo video;
    private LoadingDialog2 progressDialog;
    private boolean cancelled;

    public ExportDialog(Context context, ExportListener2 listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The picture shown in the progress dialog.
     */
    public void setCover(Bitmap cover) {
        this.cover = cover;
        if (progressDialog != null) {
            progressDialog.setCover(cover);
        }
    }

    public void setCoverBitmap(Bitmap cover) {
        setCover(cover);
    }

    public void setBitmap(Bitmap cover) {
        setCover(cover);
    }

    /**
     * The export configuration's video (short side, bit rate, frame rate) at the aspect ratio
     * (width / height).
     */
    public static VideoConfig createVideoConfig(float aspect) {
        return createVideoConfig(aspect, BaseSdkEntry.getSdkService().getExportConfig());
    }

    private static VideoConfig createVideoConfig(float aspect, ExportConfiguration config) {
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setAspectRatio(config.getVideoMinSide(), aspect > 0 ? aspect : 1f);
        videoConfig.setVideoEncodingBitRate((int) (config.getVideoBitRate() * 1000 * 1000));
        videoConfig.setVideoFrameRate(config.getVideoFrameRate());
        return videoConfig;
    }

    /**
     * Exports at the aspect ratio with the export configuration; the end goes to the listener.
     */
    public void showExport(float aspect, ExportListener endListener) {
        startExport(endListener, createVideoConfig(aspect));
    }

    public void setRatio(float aspect, ExportListener endListener) {
        showExport(aspect, endListener);
    }

    public void setAspect(float aspect, ExportListener endListener) {
        showExport(aspect, endListener);
    }

    /**
     * Exports at the aspect ratio and frame rate (a picture keeps the configured rate).
     */
    public void setOutputAspect(float aspect, int fps, boolean image) {
        VideoConfig config = createVideoConfig(aspect);
        if (!image && fps > 0) {
            config.setVideoFrameRate(fps);
        }
        startExport(null, config);
    }

    public void startExport(ExportListener endListener, VideoConfig config) {
        run(config, outputPath(null, "mp4"), endListener, null);
    }

    /**
     * Exports with the options at the aspect ratio on the background colour, showing progress in
     * the dialog given.
     */
    public void startExport(float aspect, ExportConfiguration options, int backgroundColor, LoadingDialog2 dialog) {
        ExportConfiguration config = options != null ? options : BaseSdkEntry.getSdkService().getExportConfig();
        VideoConfig videoConfig = createVideoConfig(aspect, config);
        videoConfig.setBackgroundColor(backgroundColor);
        progressDialog = dialog;
        run(videoConfig, outputPath(config.saveDir, "mp4"), null, null);
    }

    /**
     * Exports into the container of the format type; the format's name heads the dialog.
     */
    public void export(ExportListener endListener, VideoConfig config, String formatName, int formatType, Bitmap snapshot) {
        if (snapshot != null) {
            setCover(snapshot);
        }
        String extension = formatType >= 0 && formatType < FORMAT_EXTENSIONS.length ? FORMAT_EXTENSIONS[formatType] : "mp4";
        String message = context.getString(R.string.exporting);
        if (!TextUtils.isEmpty(formatName)) {
            message = message + " " + formatName;
        }
        run(config, outputPath(null, extension), endListener, message);
    }

    /**
     * Exports into the folder (null: the export folder), telling the state listener when the
     * export starts and ends.
     *
     * @param withCover whether the progress dialog shows the cover set before
     */
    public void export(boolean withCover, VideoConfig config, String saveDir, ExportStateListener stateListener) {
        if (!withCover) {
            cover = null;
        }
        ExportListener stateEnd = new ExportListener() {
            @Override
            public void onExportStart() {
                stateListener.onExportStateChanged(true);
            }

            @Override
            public boolean onExporting(int timeMS, int totalMs) {
                return true;
            }

            @Override
            public void onExportEnd(int resultCode, int exception, String path) {
                stateListener.onExportStateChanged(false);
                if (resultCode >= VirtualVideo.RESULT_SUCCESS) {
                    finishWithResult(path);
                }
            }
        };
        run(config, outputPath(saveDir, "mp4"), stateEnd, null);
    }

    /**
     * Exports a GIF of the width at the aspect ratio and frame rate into the path (null: the
     * export folder).
     */
    public void export(int width, float aspect, int fps, String path) {
        VideoConfig config = new VideoConfig();
        int height = (int) (width / (aspect > 0 ? aspect : 1f));
        config.setVideoSize(width & ~1, height & ~1);
        config.setVideoFrameRate(fps);
        run(config, TextUtils.isEmpty(path) ? outputPath(null, "gif") : path, null, null);
    }

    /**
     * A new file in the folder (null or empty: the export configuration's, else the app's).
     */
    private String outputPath(String dir, String extension) {
        if (TextUtils.isEmpty(dir)) {
            dir = BaseSdkEntry.getSdkService().getExportConfig().saveDir;
        }
        if (TextUtils.isEmpty(dir)) {
            File files = context.getExternalFilesDir("export");
            dir = (files != null ? files : new File(context.getFilesDir(), "export")).getAbsolutePath();
        }
        new File(dir).mkdirs();
        return new File(dir, String.format(Locale.US, "export_%d.%s", System.currentTimeMillis(), extension)).getAbsolutePath();
    }

    private void run(VideoConfig config, final String path, final ExportListener endListener, String message) {
        cancelled = false;
        video = new VirtualVideo();
        listener.onBuildVideo(video);
        if (progressDialog == null) {
            progressDialog = DialogUtils.showExportDialog(context,
                    message != null ? message : context.getString(R.string.exporting), false, false, null);
        }
        progressDialog.setCover(cover);
        progressDialog.setOnCancelClickListener(this::cancel);
        progressDialog.show();
        video.export(context, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
                if (endListener != null) {
                    endListener.onExportStart();
                }
            }

            @Override
            public boolean onExporting(int timeMS, int totalMs) {
                if (progressDialog != null) {
                    progressDialog.setMaxProgress(totalMs);
                    progressDialog.setCurrentProgress(timeMS);
                }
                return !cancelled && (endListener == null || endListener.onExporting(timeMS, totalMs));
            }

            @Override
            public void onExportEnd(int resultCode, int exception, String msg) {
                onEnd(resultCode, exception, msg, path, endListener);
            }
        });
    }

    private void onEnd(int resultCode, int exception, String msg, String path, ExportListener endListener) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (video != null) {
            video.release();
            video = null;
        }
        boolean success = resultCode >= VirtualVideo.RESULT_SUCCESS && !cancelled;
        if (!success) {
            new File(path).delete();
            if (cancelled) {
                listener.onCancel();
                Toast.makeText(context, R.string.veliteuisdk_export_canceled, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.export_failed, Toast.LENGTH_SHORT).show();
            }
        }
        if (endListener != null) {
            endListener.onExportEnd(success ? resultCode : Math.min(resultCode, -1), exception, success ? path : msg);
        } else if (listener instanceof ExportListener3) {
            if (success) {
                ((ExportListener3) listener).onSuccess(path);
            }
        } else if (success) {
            finishWithResult(path);
        }
    }

    /**
     * Stops the export; the file is dropped and the builder hears onCancel.
     */
    public void cancel() {
        cancelled = true;
        if (video != null) {
            video.cancelExport();
        }
    }

    private void finishWithResult(String path) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            intent.putExtra("edit_result", path);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
