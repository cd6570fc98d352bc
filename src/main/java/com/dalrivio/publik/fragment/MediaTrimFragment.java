/*
 * Lets the user pick a trim range for one media object using a range seek bar over a thumbnail
 * strip, and shows the start, end and length as text. The media object comes from the fragment
 * arguments, and the listener comes from the host activity in onAttach. The media stores trim in
 * seconds while the bar works in milliseconds. Drags pause playback, seek, and send live previews
 * in milliseconds. The sure button converts the final range back to seconds for onTrimChanged.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

public class MediaTrimFragment extends BaseFragment {
    private MediaObject mediaObject;
    private InterceptToolTrimRangeSeekbarPlus rangeSeekBar;
    private boolean seeking;
    private float trimStart = 0;
    private float trimEnd = 0;
    private TextView startText;
    private TextView endText;
    private TextView durationText;
    private int duration = 0;
    private TrimListener trimListener;
    private VideoThumbNailAlterView thumbnailView;


    private String formatTime(long v) {
        // Negative times are shown as zero.
        return TimeFormatUtils.formatTime(Math.max(0, v), true, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the listener only if it implements TrimListener; every call to the
        // listener is null-checked.
        if (context instanceof TrimListener) {
            trimListener = (TrimListener) context;
        }
        Bundle bundle = getArguments();
        if (null != bundle) {
            mediaObject = bundle.getParcelable("object");
        }
    }

    public MediaTrimFragment() {
    }

    @Override
    public int onBackPressed() {
        if (trimListener != null) {
            trimListener.onCancel();
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_media_trim, container, false);
        initView();
        setupRangeSeekBar();
        return rootView;
    }

    private void initView() {
        TextView textView = $(R.id.tvBottomTitle);
        textView.setText(getString(R.string.preview_trim));
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected range is read from the bar in ms and converted to seconds. Without
                // a listener, the tap does nothing.
                if (trimListener != null) {
                    trimStart = TimeUtils.msToSeconds(rangeSeekBar.getSelectedMinValue());
                    trimEnd = TimeUtils.msToSeconds(rangeSeekBar.getSelectedMaxValue());
                    trimListener.onTrimChanged(trimStart, trimEnd);
                }
            }
        });

        startText = $(R.id.tv_start);
        endText = $(R.id.tv_end);
        durationText = $(R.id.tv_duration);
        thumbnailView = $(R.id.split_videoview);
        rangeSeekBar = $(R.id.m_extRangeSeekBar);
    }

    private void setupRangeSeekBar() {
        // Without a media object there is nothing to trim, so the fragment backs out at once.
        if (null == mediaObject) {
            onBackPressed();
            return;
        }
        trimStart = mediaObject.getTrimStart();
        trimEnd = mediaObject.getTrimEnd();
        if (trimListener != null) {
            // Starts a preview of the stored trim range, passed in ms.
            trimListener.onTrimPreview(TimeUtils.secondsToMs(trimStart), TimeUtils.secondsToMs(trimEnd));
        }

        thumbnailView.post(new Runnable() {
            @Override
            public void run() {
                loadThumbnails(mediaObject);
            }
        });
        updateTimeText(TimeUtils.secondsToMs(trimStart),
                TimeUtils.secondsToMs(trimEnd));

        // The bar's length is the playback length after speed: 10 s of media at speed 2 gives 5000
        // ms.
        duration = TimeUtils.secondsToMs(mediaObject.getIntrinsicDuration() / mediaObject.getSpeed());

        rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        rangeSeekBar.setMoveMode(true);
        rangeSeekBar.setOnRangSeekBarChangeListener(new RangSeekBarBase.OnRangeSeekBarChangeListener() {

            // Records which handle the current touch grabbed: 1 and 2 edit the range, 3 only
            // seeks, and 0 means none.
            private int thumb;

            @Override
            public boolean onTouchHandle(int index) {
                thumb = index;
                if (trimListener != null) {
                    trimListener.onPause();
                }
                // Playback is paused on every grab, and only non-zero handle indexes are accepted.
                return thumb != 0;
            }

            @Override
            public void onRangeChanged(long xpos, long start, long end) {

                // 1 and 2 change the selected range, 3 only seeks
                switch (thumb) {
                    // Handle 3 seeks to the end value reported with the change.
                    case 3:
                        seeking = false;
                        if (trimListener != null) {
                            trimListener.onSeek((int) end);
                        }
                        break;
                    case 1:
                        if (trimListener != null) {
                            trimListener.onSeek((int) xpos);
                        }
                        updateTimeText(rangeSeekBar.getSelectedMinValue(),
                                rangeSeekBar.getSelectedMaxValue());
                        break;
                    case 2:
                        seeking = true;
                        if (trimListener != null) {
                            trimListener.onSeek((int) xpos);
                        }
                        updateTimeText(rangeSeekBar.getSelectedMinValue(),
                                rangeSeekBar.getSelectedMaxValue());
                        break;
                }
                // Reset so that a later value change without a new onTouchHandle matches no case.
                thumb = 0;

            }


            // While dragging, handles 1 and 2 seek to the drag position and send the bar's current
            // range as a live preview. Handle 3 only seeks.
            @Override
            public void onValueChanging(long position) {
                switch (thumb) {
                    case 1:
                    case 2:
                        if (trimListener != null) {
                            trimListener.onSeek((int) position);
                        }
                        long trimStart = rangeSeekBar.getSelectedMinValue();
                        long trimEnd = rangeSeekBar.getSelectedMaxValue();
                        updateTimeText(trimStart, trimEnd);
                        if (trimListener != null) {
                            trimListener.onTrimPreview(trimStart, trimEnd);
                        }
                        break;
                    case 3:
                        if (trimListener != null) {
                            trimListener.onSeek((int) position);
                        }
                        break;
                }
            }
        });
        // Deferred until the bar is attached. The duration is set before the range and the
        // progress.
        rangeSeekBar.post(new Runnable() {
            @Override
            public void run() {
                rangeSeekBar.setDuration(duration);
                rangeSeekBar.setSeekBarRangeValues(TimeUtils.secondsToMs(trimStart), TimeUtils.secondsToMs(trimEnd));
                rangeSeekBar.setProgress(TimeUtils.secondsToMs(trimStart));
            }
        });
    }

    /**
     * Wraps the media in a one-scene VirtualVideo so the thumbnail strip can render frames from
     * it.
     */
    private void loadThumbnails(MediaObject object) {
        thumbnailView.setLoadEnabled(true);
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(object);
        virtualVideo.addScene(scene);
        thumbnailView.setVirtualVideo(1f, virtualVideo);
        thumbnailView.setStartThumb();
    }

    public void updateTimeText(long start, long end) {
        startText.setText(formatTime(start));
        endText.setText(formatTime(end));
        // The length is end minus start; for example, 2000 to 7500 ms shows 5500 ms.
        durationText.setText(formatTime(end - start));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (thumbnailView != null) {
            // The thumbnail view is recycled and dropped together with the view, since
            // onDestroyView can run while the fragment itself lives on.
            thumbnailView.recycle();
            thumbnailView = null;
        }
    }

    /**
     * Times passed to onTrimPreview and onSeek from this fragment are in ms, while onTrimChanged
     * receives seconds.
     */
    public interface TrimListener {
        /**
         * 裁剪预览
         */
        void onTrimPreview(float start, float end);

        /**
         * 裁剪改变
         */
        void onTrimChanged(float start, float end);

        /**
         * 裁剪取消
         */
        void onCancel();

        /**
         * 跳转预览
         */
        void onSeek(int progress);

        /**
         * 停止预览
         */
        void onPause();
    }
}
