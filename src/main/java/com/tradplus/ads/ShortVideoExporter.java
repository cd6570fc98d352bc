/*
 * Exports an edited project to a video or image output and packages a project as a template draft.
 * exportShortVideo and exportVideo both create a VirtualVideo, fill it, call applyWatermark, then
 * pick an output location with createVideoOutputPath or createImageOutputPath. Those methods also
 * set the shared pendingValues, which the end callbacks later use to finish the media store row.
 * exportConfig must be set before applyWatermark reads it, and virtualVideo must exist before
 * buildVideoConfig sets duration and trailer on it. exportTemplate turns scenes, overlays, words,
 * the watermark, the cover and the ending into a replace list and writes it on a background
 * thread.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.pelvovik.R;
import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.TextWatermarkBuilder;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.MediaLoadUtils;
import com.pelvovik.utils.MediaStoreUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 短视频导出类。
 */
public class ShortVideoExporter {
    /**
     * Created fresh for each export, then released and set to null by whichever end callback runs;
     * applyWatermark and buildVideoConfig act on it.
     */
    private VirtualVideo virtualVideo;
    /**
     * Overwritten by each export call; when false, applyWatermark returns without adding anything.
     */
    private boolean watermarkEnabled = true;
    /**
     * exportVideo calls configure on it to fill the project. The built-in listener checks whether
     * it also implements ExportCancelListener or ExportSuccessListener before reporting the
     * result.
     */
    private VideoConfigurer callback;
    /**
     * Either the project's own settings or the SDK's global export configuration. It is read by
     * the watermark, video config, output path and end-of-export code.
     */
    private ExportConfiguration exportConfig;
    private Activity activity;
    /**
     * Set only by the no-argument constructor. With the Activity constructors it keeps the default
     * false, so buildVideoConfig turns hardware encoding and decoding off.
     */
    private boolean hardwareCodec;
    /**
     * Holds either a file path or a content URI string; the end callbacks use
     * MediaLoadUtils.isUriString to choose between ContentResolver update/delete and file
     * handling.
     */
    private String outputPath;
    private Bitmap coverBitmap;
    /**
     * applyWatermark uses it to choose the layout rectangle; values above 1 prefer the landscape
     * rectangle.
     */
    private float aspectRatio = 1.0F;
    /**
     * PNG path that applyWatermark renders the text watermark into; the end callbacks delete the
     * file and clear the field.
     */
    private String tempWatermarkPath = null;
    /**
     * Non-null only when output went to a MediaStore row, which was inserted with IS_PENDING 1. On
     * success, duration is added and IS_PENDING is set to 0.
     */
    private ContentValues pendingValues = null;

    /**
     * Listener used by exportVideo. It shows a progress dialog with a cancel confirmation and
     * keeps the screen on, then finishes or removes the output and reports through callback.
     */
    private final ExportListener exportListener = new ExportListener() {

        // Becomes true when the progress dialog is cancelled; onExporting returns its negation,
        // which tells the engine to stop.
        private boolean cancelled;

        private HorizontalProgressDialog progressDialog = null;

        private Dialog cancelDialog = null;

        @Override
        public void onExportStart() {
            // Reset at every start so that a cancel from an earlier export does not stop this one.
            cancelled = false;
            // Show progress.
            if (progressDialog == null && activity != null) {
                // The dialog's cancel listener only sets the flag; the export stops at the next
                // onExporting call.
                progressDialog = DialogToastUtils.showHorizontalProgress(activity,
                        getString(R.string.exporting), false, true,
                        dialog -> cancelled = true);
                progressDialog.setBitmap(coverBitmap);
                progressDialog.setCanceledOnTouchOutside(false);
                // The cancel button asks for confirmation first. "Yes" cancels the progress
                // dialog, which fires the cancel listener above; "No" does nothing.
                progressDialog.setOnCancelClickListener(() -> {
                    // Show dialog.
                    cancelDialog = DialogToastUtils
                            .createAlertDialog(
                                    activity,
                                    "",
                                    getString(R.string.cancel_export),
                                    getString(R.string.no),
                                    (dialog, which) -> {
                                    },
                                    getString(R.string.yes),
                                    (dialog, which) -> {
                                        if (progressDialog != null) {
                                            progressDialog.cancel();
                                        }
                                    });
                });
            }
            // Keep screen on.
            if (activity != null) {
                // The keep-screen-on flag is cleared again in onExportEnd.
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        @Override
        public void onExportEnd(int result, int what, String outputPath) {
            // Release resources.
            if (virtualVideo != null) {
                // The engine is released before any UI or file cleanup, for every result.
                virtualVideo.release();
                virtualVideo = null;
            }
            // 清除常亮
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // clear dialog.
            if (!activity.isFinishing()) {
                // Dialogs are dismissed only while the activity is not finishing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (cancelDialog != null) {
                    cancelDialog.dismiss();
                    cancelDialog.cancel();
                    cancelDialog = null;
                }
            }
            // The temporary watermark image is no longer needed after export, whatever the result.
            if (!TextUtils.isEmpty(tempWatermarkPath)) {
                FileUtils.deleteAll(tempWatermarkPath);
                tempWatermarkPath = null;
            }
            // Update the media store on success.

            if (result >= BaseVirtual.RESULT_SUCCESS) {
                // For URI output, the finished media's duration is read to complete the pending
                // row. If reading fails, the row is still published, but without a duration.
                if (MediaLoadUtils.isUriString(ShortVideoExporter.this.outputPath)) {
                    try {
                        MediaObject mediaObject = new MediaObject(activity, ShortVideoExporter.this.outputPath);
                        pendingValues.put(MediaStore.MediaColumns.DURATION, TimeUtils.secondsToMillis(mediaObject.getDuration()));
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    // Setting IS_PENDING to 0 makes the row visible to other apps.
                    pendingValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    activity.getContentResolver().update(Uri.parse(ShortVideoExporter.this.outputPath), pendingValues, null, null);
                } else {
                    // File output is added to the media store only when the SDK's global export
                    // configuration has saveToAlbum set.
                    if (SdkEntry.getSdkService().getExportConfig().saveToAlbum) {
                        try {
                            MediaObject mediaObject = new MediaObject(activity, ShortVideoExporter.this.outputPath);
                            MediaStoreUtils.insertMediaToStore(activity, ShortVideoExporter.this.outputPath, mediaObject.getWidth(), mediaObject.getHeight(), 0, exportConfig.getArtist());
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // On failure or cancel, the partial output is removed, whether it is a media store
                // row or a file.
                if (MediaLoadUtils.isUriString(ShortVideoExporter.this.outputPath)) {
                    activity.getContentResolver().delete(Uri.parse(ShortVideoExporter.this.outputPath), null, null);
                } else {
                    FileUtils.deleteAll(ShortVideoExporter.this.outputPath);
                }
            }
            // Callback.
            if (result < BaseVirtual.RESULT_SUCCESS) {
                // Cancellation is reported only if the callback implements ExportCancelListener.
                if (result == BaseVirtual.WHAT_EXPORT_CANCEL) {
                    if (callback instanceof ExportCancelListener) {
                        ((ExportCancelListener) callback).onCancel();
                    }
                } else {
                    // Any other failure shows a toast. Only -281 selects the no-free-space
                    // message; every other code, including -401, gets the generic failure text.
                    String error = getString(R.string.export_failed);
                    if (result == -401) {
                        error = getString(R.string.export_failed);
                    } else {
                        if (result == -281) {
                            error = getString(R.string.export_failed_no_free_space);
                        }
                    }
                    DialogToastUtils.showToast(activity, "", error, 0);
                }
            } else {
                // The success callback receives the field outputPath, a file path or content URI,
                // not the callback's outputPath parameter.
                if (callback instanceof ExportSuccessListener) {
                    ((ExportSuccessListener) callback)
                            .onSuccess(ShortVideoExporter.this.outputPath);
                }
            }

        }

        @Override
        public boolean onExporting(int current, int max) {
            // The maximum is updated on every tick. The return value is what lets a dialog cancel
            // stop the engine.
            if (progressDialog != null) {
                progressDialog.setProgress(current);
                progressDialog.setMax(max);
            }
            return !cancelled;
        }
    };

    public ShortVideoExporter() {
        // Hardware codecs are enabled only when CoreUtils.hasJELLY_BEAN_MR2 reports true.
        hardwareCodec = CoreUtils.hasJELLY_BEAN_MR2();
    }

    /**
     * Falls back to the global configuration when exportConfig is null. virtualVideo must already exist,
     * because export duration and trailer are set on it. With no global configuration, a default
     * VideoConfig is returned.
     */
    private VideoConfig buildVideoConfig(float perportion) {
        // get global configuration as the fallback.
        if (exportConfig == null) {
            // Lazily fills exportConfig, so later readers of the field see the global
            // configuration.
            exportConfig = SdkEntry.getSdkService().getExportConfig();
        }
        VideoConfig videoConfig = new VideoConfig();
        // With no configuration at all, the VideoConfig keeps its defaults, and neither duration
        // nor trailer is applied.
        if (exportConfig != null) {
            // Video encoding bit rate.
            videoConfig.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
            videoConfig.setVideoFrameRate(exportConfig.getVideoFrameRate());
            // hardware encoding and decoding.
            videoConfig.enableHWEncoder(hardwareCodec);
            videoConfig.enableHWDecoder(hardwareCodec);
            // background black
            videoConfig.setBackgroundColor(Color.BLACK);
            // output size
            videoConfig.setAspectRatio(exportConfig.getVideoMinSide(), perportion);
            // output duration
            float duration = exportConfig.exportVideoDuration;
            // A duration of 0 leaves the full project length.
            if (duration != 0) {
                virtualVideo.setExportDuration(duration);
            }
            // output trailer
            String trailer = exportConfig.trailerPath;
            // A trailer is attached only when its file exists.
            if (FileUtils.isExist(trailer)) {
                Trailer trailerObj = new Trailer(trailer,
                        exportConfig.trailerDuration,
                        exportConfig.trailerFadeDuration);
                virtualVideo.setTrailer(trailerObj);
            }

        }
        return videoConfig;
    }

    /**
     * Supplies the project content to a fresh VirtualVideo. The sub-interfaces add result
     * callbacks, and ExportSuccessListener extends ExportCancelListener, so implementing it
     * receives both.
     */
    public interface VideoConfigurer {
        void configure(VirtualVideo virtualVideo);
    }

    public interface ExportCancelListener extends VideoConfigurer {
        void onCancel();
    }

    public interface ExportSuccessListener extends ExportCancelListener {
        void onSuccess(String out);
    }

    /**
     * callback stays null here, so exportVideo, which calls callback.configure, needs the
     * two-argument constructor.
     */
    public ShortVideoExporter(Activity activity) {
        this.activity = activity;
    }

    public ShortVideoExporter(@NonNull Activity activity, @NonNull VideoConfigurer callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Depends on activity being non-null.
     */
    private String getString(@StringRes int id) {
        return activity.getString(id);
    }

    /**
     * Notifies the SDK handler, returns the path in the "edit_result" extra with RESULT_OK, then
     * finishes the activity.
     */
    public static void finishWithResult(Activity activity, String videoPath) {
        SdkEntryHandler.getInstance().onExport(activity, videoPath);
        Intent intent = new Intent();
        intent.putExtra("edit_result", videoPath);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }


    /**
     * Result of exportTemplate: ready receives the built template, and failed receives the
     * non-empty string returned by writeInfo.
     */
    public interface TemplateCallback {
        void onTemplateReady(TemplateInfo templateInfo);

        void onTemplateFailed(String errorMsg);
    }

    /**
     * 设置封面.
     *
     * @param coverBitmap 封面
     */
    public void setCoverBitmap(Bitmap coverBitmap) {
        // Picked up only when onExportStart creates a new progress dialog.
        this.coverBitmap = coverBitmap;
    }


    /**
     * Uses the caller's listener instead of the built-in dialog flow. It returns the output
     * location right after starting, or null when the info is null. The info must be a
     * ShortVideoInfoImp, or the cast throws ClassCastException.
     */
    public String exportShortVideo(Context context, IShortVideoInfo iShortVideoInfo,
                                   ExportListener outExportListener, boolean waterMarkEnabled) throws InvalidArgumentException {

        if (iShortVideoInfo == null)
            return null;

        watermarkEnabled = waterMarkEnabled;
        // load project.
        ShortVideoInfoImp shortVideoInfo = (ShortVideoInfoImp) iShortVideoInfo;
        virtualVideo = new VirtualVideo();
        DataManager.loadShort(virtualVideo, shortVideoInfo, true);
        // Set before applyWatermark, which chooses the layout rectangle by this ratio.
        aspectRatio = shortVideoInfo.getProportionAsp();

        // The project's own configuration takes precedence over the global one.
        if ((exportConfig = shortVideoInfo.getExportConfiguration()) == null) {
            // 使用全局配置
            exportConfig = SdkEntry.getSdkService().getExportConfig();
        }

        // add watermark.
        applyWatermark(virtualVideo);

        // Must run after virtualVideo is created, because buildVideoConfig sets export duration
        // and trailer on it.
        VideoConfig videoOutConfig = buildVideoConfig(shortVideoInfo.getCurProportion());
        // Format 0 is passed, so the output file extension is whatever StoragePaths gives for 0.
        outputPath = createVideoOutputPath(context, videoOutConfig.getVideoWidth(), videoOutConfig.getVideoHeight(), exportConfig, 0);

        // start export.
        virtualVideo.export(context, outputPath, videoOutConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                outExportListener.onExportStart();
            }

            @Override
            public void onExportEnd(int result, int what, String outputPath) {
                // Same finishing logic as the built-in listener, but it uses the given context and
                // this project's exportConfig.saveToAlbum.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    if (MediaLoadUtils.isUriString(ShortVideoExporter.this.outputPath)) {
                        try {
                            MediaObject mediaObject = new MediaObject(context, ShortVideoExporter.this.outputPath);
                            pendingValues.put(MediaStore.MediaColumns.DURATION, TimeUtils.secondsToMillis(mediaObject.getDuration()));
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        pendingValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        context.getContentResolver().update(Uri.parse(ShortVideoExporter.this.outputPath), pendingValues, null, null);
                    } else {
                        if (exportConfig.saveToAlbum) {
                            try {
                                MediaObject mediaObject = new MediaObject(context, ShortVideoExporter.this.outputPath);
                                MediaStoreUtils.insertMediaToStore(context, ShortVideoExporter.this.outputPath, mediaObject.getWidth(), mediaObject.getHeight(), 0, exportConfig.getArtist());
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (MediaLoadUtils.isUriString(ShortVideoExporter.this.outputPath)) {
                        context.getContentResolver().delete(Uri.parse(ShortVideoExporter.this.outputPath), null, null);
                    } else {
                        FileUtils.deleteAll(ShortVideoExporter.this.outputPath);
                    }
                }

                // The engine is released and the temporary watermark deleted before the caller's
                // onExportEnd runs.
                if (virtualVideo != null) {
                    virtualVideo.release();
                    virtualVideo = null;
                }

                FileUtils.deleteAll(tempWatermarkPath);
                tempWatermarkPath = null;

                outExportListener.onExportEnd(result, what, outputPath);
            }

            @Override
            public boolean onExporting(int current, int all) {
                // Whether the export continues is decided entirely by the caller's listener.
                return outExportListener.onExporting(current, all);
            }
        });

        // Returned while the export is still running; if the export fails, this location is
        // deleted.
        return outputPath;
    }

    /**
     * Exports whatever callback.configure puts into the project, with the caller's VideoConfig and
     * always the global configuration. isImage selects image output instead of video, and format
     * picks the video file extension.
     */
    public void exportVideo(boolean waterMarkEnabled, VideoConfig config, boolean isImage, int format) {
        aspectRatio = config.getAspectRatio();
        watermarkEnabled = waterMarkEnabled;
        // load project.
        virtualVideo = new VirtualVideo();
        callback.configure(virtualVideo);
        // add watermark.
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        applyWatermark(virtualVideo);
        // start export.

        if (isImage) {
            outputPath = createImageOutputPath(activity, config.getVideoWidth(), config.getVideoHeight(), exportConfig);
        } else {
            outputPath = createVideoOutputPath(activity, config.getVideoWidth(), config.getVideoHeight(), exportConfig, format);
        }
        // The built-in listener handles the progress UI, finishing the output and reporting the
        // result.
        virtualVideo.export(activity, outputPath, config, exportListener);
    }

    /**
     * On Android Q and later with saveToAlbum, inserts a pending MediaStore video row and returns
     * its URI. Otherwise it returns a file path: the album path for saveDir, or a timestamped
     * "VIDEO" file in the temp directory. For example, SDK 28 with saveToAlbum gives a file path
     * and leaves pendingValues null.
     */
    private String createVideoOutputPath(Context context, int videoWidth, int videoHeight, ExportConfiguration config, int format) {
        boolean enableScope = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        boolean showAlbum = enableScope && config.saveToAlbum;

        // Reset first so that values from an earlier export are never applied to a file-path
        // output.
        pendingValues = null;

        if (showAlbum) {
            pendingValues = MediaStoreUtils.createImageValues(videoWidth, videoHeight, 0, config.getArtist(), StoragePaths.createVideoFileName(format));
            pendingValues.put(MediaStore.Video.Media.RELATIVE_PATH, config.getRelativePath());
            pendingValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            // The row is inserted before export, so the engine writes into this URI.
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pendingValues);

            // The returned string is a content URI. Later code uses MediaLoadUtils.isUriString to
            // tell it apart from a file path.
            return uri.toString();
        } else {
            String path;
            if (config.saveToAlbum) {
                path = StoragePaths.getVideoOutputPath(config.saveDir);
            } else {
                String cacheDir = StoragePaths.getTempDir();
                path = StoragePaths.createTimestampedPath(cacheDir, "VIDEO", StoragePaths.getVideoExtension(format), true);
            }

            return path;
        }
    }


    /**
     * Image variant: it passes 2 to createImageValues and inserts into the Images collection.
     * Without a media store row, the album image path or a timestamped "GIF" file with the gif
     * extension is used.
     */
    private String createImageOutputPath(Context context, int videoWidth, int videoHeight,
                                         ExportConfiguration config) {
        boolean enableScope = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        boolean showAlbum = enableScope && config.saveToAlbum;

        pendingValues = null;

        if (showAlbum) {
            pendingValues = MediaStoreUtils.createImageValues(videoWidth, videoHeight, 2, config.getArtist(), StoragePaths.createImageFileName());
            pendingValues.put(MediaStore.Video.Media.RELATIVE_PATH, config.getRelativePath());
            pendingValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pendingValues);

            return uri.toString();
        } else {
            String path;
            if (config.saveToAlbum) {
                path = StoragePaths.getAlbumImagePath(config.saveDir);
            } else {
                String cacheDir = StoragePaths.getTempDir();
                path = StoragePaths.createTimestampedPath(cacheDir, "GIF", "gif", true);
            }

            return path;
        }
    }

    /**
     * A text watermark takes precedence over an image watermark file; if neither applies, nothing
     * is added. The text is rendered to a temporary PNG whose path is kept for deletion after
     * export.
     */
    private void applyWatermark(VirtualVideo virtualVideo) {
        if (!watermarkEnabled)
            return;
        if (exportConfig.enableTextWatermark) {
            tempWatermarkPath = StoragePaths.createTempFilePath(exportConfig.saveDir, "png");
            TextWatermarkBuilder tb = new TextWatermarkBuilder(activity, tempWatermarkPath);
            tb.setWatermarkContent(exportConfig.textWatermarkContent);
            tb.setTextSize(exportConfig.textWatermarkSize);
            tb.setTextColor(exportConfig.textWatermarkColor);
            // Gravity mode places the watermark by gravity plus x/y offsets; otherwise an explicit
            // show rectangle is used.
            if (exportConfig.isGravityMode) {
                tb.setGravity(exportConfig.mWatermarkGravity);
                tb.setXAdj(exportConfig.xAdj);
                tb.setYAdj(exportConfig.yAdj);
            } else {
                tb.setShowRect(exportConfig.watermarkShowRectF);
            }
            tb.setTextShadowColor(exportConfig.textWatermarkShadowColor);
            virtualVideo.setWatermark(tb);
        } else if (FileUtils.isExist(activity, exportConfig.watermarkPath)) {
            Watermark watermark = new Watermark(exportConfig.watermarkPath);
            if (exportConfig.isGravityMode) {
                watermark.setGravity(exportConfig.mWatermarkGravity);
                watermark.setXAdj(exportConfig.xAdj);
                watermark.setYAdj(exportConfig.yAdj);
            } else {
                // Outside gravity mode, the show rectangle is set first without layout, then
                // replaced by an orientation layout rectangle if one exists. For example,
                // aspectRatio 1.78 uses the landscape rectangle when set, else the portrait one.
                // The plain show rectangle remains only when neither exists.
                if (exportConfig.watermarkShowRectF != null) {
                    watermark.setShowRect(exportConfig.watermarkShowRectF);
                    watermark.setUseLayoutRect(false);
                }
                if (aspectRatio > 1) {
                    if (exportConfig.watermarkLandLayoutRectF != null) {
                        watermark.setShowRect(exportConfig.watermarkLandLayoutRectF);
                        watermark.setUseLayoutRect(true);
                    } else {
                        if (exportConfig.watermarkPortLayoutRectF != null) {
                            watermark.setShowRect(exportConfig.watermarkPortLayoutRectF);
                            watermark.setUseLayoutRect(true);
                        }
                    }
                } else {
                    if (exportConfig.watermarkPortLayoutRectF != null) {
                        watermark.setShowRect(exportConfig.watermarkPortLayoutRectF);
                        watermark.setUseLayoutRect(true);
                    } else {
                        if (exportConfig.watermarkLandLayoutRectF != null) {
                            watermark.setShowRect(exportConfig.watermarkLandLayoutRectF);
                            watermark.setUseLayoutRect(true);
                        }
                    }
                }
            }
            // The show mode is applied in both placement modes.
            watermark.setShowMode(exportConfig.watermarkShowMode);
            virtualVideo.setWatermark(watermark);
        }
    }

    /**
     * Returns silently when the info, callback or activity is null. Output width and height come
     * from info's minimum side and the project proportion. The result is reported through the
     * TemplateCallback after a background write.
     */
    public void exportTemplate(ShortVideoInfoImp shortVideoInfo, ExportInfo info, TemplateCallback callback) {
        if (shortVideoInfo == null || callback == null || activity == null) {
            return;
        }
        final TemplateInfo templateInfo = new TemplateInfo(1);
        templateInfo.setShortVideo(shortVideoInfo);
        TemplateBase base = templateInfo.getBase();
        base.mName = "Android Json Example";
        base.mDescription = TimeFormatter.format(shortVideoInfo.getCreateTime());
        float perpotion = shortVideoInfo.getProportionAsp();
        // A proportion of 0 is derived from the first media of the first scene; for example,
        // 1920x1080 gives 1.78.
        if (perpotion == 0) {
            Scene scene = shortVideoInfo.getSceneList().get(0);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            perpotion = 1.0f * mediaObject.getWidth() / mediaObject.getHeight();
        }
        // The minimum side stays on the shorter edge. With a minimum side of 720, 1.78 gives
        // 1280x720, and 0.5625 gives 720x1280.
        if (perpotion > 1.0f) {
            base.mWidth = (int) (info.getMinSide() * perpotion);
            base.mHeight = info.getMinSide();
        } else {
            base.mWidth = info.getMinSide();
            base.mHeight = (int) (info.getMinSide() / perpotion);
        }
        templateInfo.setDraft(true);
        ArrayList<ReplaceMedia> replaceMedia = new ArrayList<>();
        List<Scene> sceneList = shortVideoInfo.getSceneList();
        if (sceneList != null) {
            // Each scene adds one entry built from its first media only. Image and video media get
            // matching lock types; other media types get no lock type set.
            for (int i = 0; i < sceneList.size(); i++) {
                ReplaceMedia bean;
                Scene scene = sceneList.get(i);
                MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                bean = new ReplaceMedia(ReplaceType.TypeScene);
                bean.setCover(mediaObject.getMediaPath());
                bean.setMediaObject(mediaObject.copy());
                bean.setDuration(TimeUtils.secondsToMillis(mediaObject.getDuration()));
                //背景名字
                bean.setBackgroundMedia(scene.getBackground());
                //背景颜色
                bean.setBackgroundColor(scene.getBackgroundColor());
                bean.setTransitionInfo(scene.getTransition());
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    bean.setLockingType(LockingType.LockingImage);
                } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    bean.setLockingType(LockingType.LockingVideo);
                }
                replaceMedia.add(bean);
            }
        }
        // Overlay entries keep their overlay id through setMid.
        ArrayList<CollageInfo> collageInfos = shortVideoInfo.getCollageInfos();
        if (collageInfos.size() > 0) {
            for (int i = 0; i < collageInfos.size(); i++) {
                CollageInfo collageInfo = collageInfos.get(i);
                MediaObject mediaObject = collageInfo.getMediaObject();
                ReplaceMedia bean = new ReplaceMedia(ReplaceType.TypePip);
                bean.setMid(collageInfo.getId());
                bean.setCover(mediaObject.getMediaPath());
                bean.setMediaObject(mediaObject.copy());
                bean.setDuration(TimeUtils.secondsToMillis(mediaObject.getDuration()));
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    bean.setLockingType(LockingType.LockingImage);
                } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    bean.setLockingType(LockingType.LockingVideo);
                }
                replaceMedia.add(bean);
            }
        }
        ArrayList<WordInfo> wordInfos = shortVideoInfo.getWordInfoList();
        if (wordInfos.size() > 0) {
            for (int i = 0; i < wordInfos.size(); i++) {
                WordInfo wordInfo = wordInfos.get(i);
                ReplaceMedia bean = new ReplaceMedia(ReplaceType.TypeWord);
                bean.setWordInfo(wordInfo.copy());
                bean.setDuration(TimeUtils.secondsToMillis(wordInfo.getDuration()));
                bean.setLockingType(LockingType.LockingNone);
                replaceMedia.add(bean);
            }
        }
        // The project watermark entry spans the whole project duration and is locked as an image.
        CollageInfo collageInfo = shortVideoInfo.getWatermark();
        if (collageInfo != null) {
            ReplaceMedia bean = new ReplaceMedia(ReplaceType.TypeWater);
            bean.setDuration(TimeUtils.secondsToMillis(shortVideoInfo.getDuration()));
            bean.setMediaObject(collageInfo.getMediaObject().copy());
            bean.setLockingType(LockingType.LockingImage);
            bean.setCover(collageInfo.getMediaObject().getMediaPath());
            replaceMedia.add(bean);
        }
        // The cover entry's duration is UiSizeConfig.minRatio converted by secondsToMillis. If the
        // cover media fails to load, the entry is skipped.
        CaptionLiteObject cover = shortVideoInfo.getCoverInfo().getCover();
        if (cover != null) {
            String coverPath = cover.getPath();
            try {
                MediaObject object = new MediaObject(activity, coverPath);
                ReplaceMedia bean = new ReplaceMedia(ReplaceType.TypeCover);
                bean.setDuration(TimeUtils.secondsToMillis(UiSizeConfig.minRatio));
                bean.setMediaObject(object);
                bean.setLockingType(LockingType.Locking);
                bean.setCover(coverPath);
                replaceMedia.add(bean);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // If the ending clip cannot be loaded as media, no ending entry is added.
        if (shortVideoInfo.isEnding()) {
            String endingPath = new EndingClip(activity).getPath();
            try {
                MediaObject object = new MediaObject(activity, endingPath);
                ReplaceMedia bean = new ReplaceMedia(ReplaceType.TypeEnding);
                bean.setDuration(TimeUtils.secondsToMillis(object.getDuration()));
                bean.setMediaObject(object);
                bean.setLockingType(LockingType.Locking);
                bean.setCover(endingPath);
                replaceMedia.add(bean);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        }
        // Entries are ordered scenes, overlays, words, watermark, cover, ending.
        templateInfo.setReplaceList(replaceMedia);

        // writeInfo runs off the main thread and onEnd runs afterwards. An empty return means
        // success, and a non-empty string is passed on as the failure message.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            String infoPath;

            @Override
            public void onBackground() {
                infoPath = templateInfo.writeInfo();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (TextUtils.isEmpty(infoPath)) {
                    callback.onTemplateReady(templateInfo);
                } else {
                    callback.onTemplateFailed(infoPath);
                }
            }
        });
    }

}
