/*
 * Rebuilds timeline clips on another media source and exports slow-motion clips with frame
 * interpolation. Both static copy methods create a fresh MediaObject that keeps the source's show
 * rect, clip rect, copied attributes, timeline range and animations, and they update the clip's
 * VideoOb to match. copyWithPath records the old path, speed and trim in a SrcMedia before
 * switching to the new path. copyWithSrcMedia reads that record back to restore the earlier
 * source. exportWithInterpolation rebuilds a clip from its path, trim and speed, runs fast frame
 * interpolation behind a progress dialog whose listener can cancel it, and reports the output path
 * or null through InterpolationCallback.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.utils.ExportUtils;

import java.util.List;

/**
 * The copy methods are static; an instance is needed only for exportWithInterpolation, which keeps
 * its per-export state inside the listener.
 */
public class MediaObjectHelper2 {

    /**
     * 基于 path 复制 MediaObject
     *
     * @param path    新 MediaObject 的媒体路径
     */
    public static MediaObject copyWithPath(Context context, MediaObject src, String path) {
        // The returned VideoOb is modified in place and becomes the new object's tag at the end.
        // If it is null, the first call on it throws a NullPointerException, which the catch below
        // does not handle.
        VideoOb videoOb = MediaSourceResolver.getVideoOb(src);
        // 保存该对象的裁剪参数
        MediaObject newMediaObject;
        try {
            newMediaObject = new MediaObject(context, path);
            newMediaObject.setShowRectF(src.getShowRectF());
            newMediaObject.setClipRect(src.getClipRect());
            MediaObjectCopier.copyAttributes(newMediaObject, src);
            // 同时修改 VideoObject 的 SrcMedia、轨道配置信息
            SrcMedia srcMedia = new SrcMedia(src.getMediaPath(),
                    src.getSpeed(),
                    src.getSpeedHoldPitch(), src.getSpeedCurvePoints(),
                    src.getTrimStart(), src.getTrimEnd());
            // The snapshot keeps the old path, speed, pitch hold, curve points and trim so
            // copyWithSrcMedia can restore them. It is stored on the VideoOb before resetTrim
            // rebases trimming onto the new object.
            srcMedia.setTrimInfo(videoOb);
            videoOb.setSrcMedia(srcMedia);
            videoOb.resetTrim(newMediaObject);
            // Copying the timeline span makes the replacement occupy the same place as the source.
            newMediaObject.setTimelineRange(src.getTimelineFrom(), src.getTimelineTo());
            videoOb.setVideoObjectPack(null);
            // 检查是否有动画
            AnimInfo groupAnimInfo = videoOb.getGroupAnimInfo();
            // A group animation wins: it is applied as type 1 and the separate in (1) and out (2)
            // animations are skipped. Otherwise each of in and out is applied only if set.
            if (groupAnimInfo != null) {
                newMediaObject.setAnimation(1,groupAnimInfo.getAnimId(),groupAnimInfo.getAnimDuration());
            } else {
                AnimInfo inAnimInfo = videoOb.getInAnimInfo();
                if (inAnimInfo != null) {//入点动画
                    newMediaObject.setAnimation(1,inAnimInfo.getAnimId(),inAnimInfo.getAnimDuration());
                }
                AnimInfo outAnimInfo = videoOb.getOutAnimInfo();
                if (outAnimInfo != null) {//出点动画
                    newMediaObject.setAnimation(2,outAnimInfo.getAnimId(),outAnimInfo.getAnimDuration());
                }
            }
            // 将该段裁剪参数也设置到新 MediaObject 中
            newMediaObject.setTag(videoOb);
            return newMediaObject;
        } catch (InvalidArgumentException e) {
            // An InvalidArgumentException from the MediaObject constructor or later calls ends
            // here; the method then returns null, so callers must handle a null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据 {@link VideoOb#getSrcMedia()} 复制 MediaObject，基于裁剪参数、轨道配置等信息
     */
    public static MediaObject copyWithSrcMedia(Context context, MediaObject src) {
        VideoOb videoOb = MediaSourceResolver.getVideoOb(src);
        // 旧参数 SrcMedia
        SrcMedia srcMedia = videoOb.getSrcMedia();
        MediaObject newMediaObject;
        try {
            // Reads the record saved by copyWithPath. If none was saved, srcMedia is null and
            // getSrc throws a NullPointerException, which the catch does not handle.
            newMediaObject = new MediaObject(context, srcMedia.getSrc());
            newMediaObject.setShowRectF(src.getShowRectF());
            newMediaObject.setClipRect(src.getClipRect());
            MediaObjectCopier.copyAttributes(newMediaObject, src);
            // 同时修改 VideoObject 的 SrcMedia
            videoOb.setSrcMedia(null);
            videoOb.resetTrim(srcMedia);
            // Constant speed with its pitch setting is applied first and the curve points second.
            newMediaObject.setSpeed(srcMedia.getSpeed(), srcMedia.isSpeedHoldPitch());
            newMediaObject.setSpeed(srcMedia.getCurvePoints());
            newMediaObject.setTimeRange(srcMedia.getTrimStart(), srcMedia.getTrimEnd());
            newMediaObject.setTimelineRange(src.getTimelineFrom(), src.getTimelineTo());
            // 检查是否有动画
            AnimInfo groupAnimInfo = videoOb.getGroupAnimInfo();
            if (groupAnimInfo != null) {
                newMediaObject.setAnimation(1,groupAnimInfo.getAnimId(),groupAnimInfo.getAnimDuration());
            } else {
                AnimInfo inAnimInfo = videoOb.getInAnimInfo();
                if (inAnimInfo != null) {//入点动画
                    newMediaObject.setAnimation(1,inAnimInfo.getAnimId(),inAnimInfo.getAnimDuration());
                }
                AnimInfo outAnimInfo = videoOb.getOutAnimInfo();
                if (outAnimInfo != null) {//出点动画
                    newMediaObject.setAnimation(2,outAnimInfo.getAnimId(),outAnimInfo.getAnimDuration());
                }
            }
            // 将该段裁剪参数也设置到新 MediaObject 中
            newMediaObject.setTag(videoOb);
            return newMediaObject;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 导出超慢速视频
     */
    public void exportWithInterpolation(final Activity activity, MediaObject mediaObject, final InterpolationCallback callback) {
        // Each export writes to a fresh temporary mp4 path; on success the callback receives this
        // path, not the listener's outPath argument.
        final String outputPath = StoragePaths.getTempFilePath("VIDEO", "mp4");
        MediaObject newMediaObject;
        try {
            // Only the path, trim range and speed carry over; the source clip's other attributes
            // are not copied for this export.
            newMediaObject = new MediaObject(activity.getApplicationContext(), mediaObject.getMediaPath());
            newMediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
            List<SpeedCurvePoint> speedCurvePoints = mediaObject.getSpeedCurvePoints();
            // A non-empty speed curve takes precedence; for example, a clip with no curve points
            // and speed 0.25 is exported after setSpeed(0.25).
            if (speedCurvePoints.size() > 0) {
                newMediaObject.setSpeed(speedCurvePoints);
            } else {
                newMediaObject.setSpeed(mediaObject.getSpeed());
            }
            Log.e("InterpolationHelper", "export: " + newMediaObject);
            final long start = System.currentTimeMillis();
            // The listener owns its dialog and cancel flag, so each call has separate state. If
            // the MediaObject constructor throws, no export starts and the callback is never
            // called.
            ExportUtils.fastFrameInterpolation(activity, newMediaObject, outputPath, new ExportListener() {
                private LoadingDialog dialog;
                // Set by the dialog's cancel listener and returned negated from onExporting, so
                // the exporter learns of a cancel on the next progress report.
                private boolean canceled = false;

                private void cancelExport(final Activity activity) {
                    TimeUtils.showToast(activity, com.pelvovik.R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    canceled = true;
                }

                @Override
                public void onExportStart() {
                    // The dialog is created lazily, marked non-cancelable and not closed by
                    // outside touches, leaving its listener as the cancel path.
                    if (dialog == null) {
                        dialog = new LoadingDialog.Builder(activity)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setListener(() -> cancelExport(activity))
                                .create();
                    }
                    dialog.show();
                    // Keeps the screen on while exporting; onExportEnd clears the flag.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public void onExportEnd(int resultCode, int result, String outPath) {
                    Log.e("InterpolationHelper", "onExportEnd: " + resultCode + " " + result+" "+outPath+
                            " mediaObject:"+mediaObject.getDuration()+"<>"+VirtualVideo.getMediaInfo(outputPath, null)+
                            " "+ (System.currentTimeMillis() - start));
                    // Clearing the flag and nulling the dialog means a later onExportStart on this
                    // listener would build a new dialog.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Any resultCode at or above BaseVirtual.RESULT_SUCCESS yields outputPath;
                    // anything lower yields null.
                    if (resultCode>= BaseVirtual.RESULT_SUCCESS) {
                        callback.onResult(outputPath);
                    }else {
                        callback.onResult(null);
                    }
                }

                @Override
                public boolean onExporting(int currentTask, int totalTask) {
                    LogUtil.i("InterpolationHelper", "onExporting: " + currentTask + "/" + totalTask);
                    if (dialog != null) {
                        // Progress is currentTask * 100.0f / totalTask; for example 3 of 4 shows
                        // 75.0%. A totalTask of 0 gives Infinity or NaN in the text rather than an
                        // exception.
                        dialog.setProgress(activity.getString(com.pelvovik.R.string.vemultitrack_fast_frame_interpolation_msg) + "\n" + (currentTask * 100.0f / totalTask) + "%");
                    }
                    return !canceled;
                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the exported file path, or null when the export ended below RESULT_SUCCESS.
     */
    public interface InterpolationCallback {
        void onResult(String path);
    }
}
