/*
 * Switches a media object's segment state on its VideoOb between 0 and 2, making the image for
 * state 2 when it does not exist yet. Turning the state off, or reusing an existing reverse file,
 * finishes at once. Otherwise a frame is taken from the media and AnalyzerManager supplies a mask
 * asynchronously. applyReverseMask then runs SegmentReverseProcessor in the background before the
 * editor seeks to redraw. Each outcome is reported through the ResultCallback.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

public class SegmentReverseHelper {

    public interface ResultCallback {
        void onResult(boolean success);
    }

    public static void toggleSegmentReverse(@NonNull MediaObject mediaObject,
                                            @NonNull EditorHost activity,
                                            @NonNull SimpleActionListener editView,
                                            @NonNull ResultCallback callback) {
        VideoOb videoOb = MediaSourceResolver.getVideoOb(mediaObject);
        if (videoOb.getSegment() == 2) {  //当前是反向模式
            TimeUtils.showToast(activity.getEditor().getContext(), R.string.edit_segment_revoke);
            videoOb.setSegment(0);
            // Seeking to the current position redraws the frame with the new state.
            activity.onSeekTo(activity.getCurrentPosition(), false);
            callback.onResult(true);  //断开反向
            activity.getEditor().refresh();
            return;
        }
        if (FileUtils.isExist(videoOb.getSegmentReversePath())) {  //反向文件已存在，无需再次创建
            videoOb.setSegment(2);  //修改为反向
            activity.onSeekTo(activity.getCurrentPosition(), false);
            callback.onResult(true);
            return;
        }

        // Media of MEDIA_VIDEO_TYPE is refused here; a reverse image is made only for other media
        // types.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            callback.onResult(false);
            TimeUtils.showToast(activity.getEditor().getContext(), R.string.edit_menu_segment_reverse_limit);
            return;
        }
        editView.showLoading(activity.getEditor().getContext().getString(R.string.edit_segment_revserse_loading));
        Bitmap frame = MiscUtils.getBitmapByMedia(new MediaObject(mediaObject), 8192);
        // A null frame ends with false and hides the loading view it just showed.
        if (null == frame) {
            editView.hideLoading();
            callback.onResult(false);
            return;
        }
        AnalyzerManager.getInstance().extraBitmap(frame, mask -> {
            VideoOb videoObTemp = MediaSourceResolver.getVideoOb(mediaObject);
            if (mask != null) {
                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        // Processing and bitmap recycling happen in onBackground. onEnd then
                        // seeks, hides the loading view and reports success.
                        applyReverseMask(videoObTemp, frame, mask);
                        frame.recycle();
                        mask.recycle();
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        activity.onSeekTo(activity.getCurrentPosition(), false);
                        editView.hideLoading();
                        callback.onResult(true);
                    }
                });
            } else {
                // Without a mask, only the frame needs recycling.
                Log.i("SegmentReverseHelper", "reverse: mask is null");
                editView.hideLoading();
                callback.onResult(false);
                frame.recycle();
            }
        });
    }

    /**
     * Stores the saved file path and switches the segment to 2, so later toggles can reuse the
     * file.
     */
    private static void applyReverseMask(VideoOb videoOb, Bitmap frame, Bitmap mask) {
        String path = new SegmentReverseProcessor().reverseSegment(frame, mask);
        videoOb.setSegment(2);
        videoOb.setSegmentReversePath(path);
    }

}
