/*
 * Reads one media from the intent and converts its trim start and end from seconds to milliseconds
 * for the range bar. It then builds a preview of the whole untrimmed source, so a value on the bar
 * is also a preview time. startMs and endMs are shared state: the bar's listener writes them, and
 * the player callbacks, togglePlay and onSure read them to keep playback inside the range and to
 * produce the result. buildPreview must run after these fields are final, because the prepared
 * callback seeks to startMs. On confirm the caller's own media gets the new range and goes back
 * wrapped in a new Scene.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.ui.ExpRangeSeekBar;
import com.dalrivio.publik.ui.RangeSeekBar;
import com.pelvovik.R;
import com.pelvovik.base.BaseActivity;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;

/**
 * Trims one media: the whole source plays in the preview, the range bar picks the part kept, and
 * confirming returns a Scene holding the media trimmed to it under "intent_extra_scene"
 * (see {@link com.pelvovik.contracts.TrimContract}).
 */
public class TrimMediaActivity extends BaseActivity {
    /**
     * The key is private, so callers pass the media through createIntent or startForResult.
     */
    private static final String EXTRA_MEDIA = "intent_extra_media";
    public static final String EXTRA_SCENE = "intent_extra_scene";

    /**
     * The caller's media is edited in place by onSure and returned, while the preview plays a copy
     * of it.
     */
    private MediaObject media;
    private VirtualVideo virtualVideo;
    private VirtualVideoView videoView;
    private ExpRangeSeekBar rangeBar;
    private TextView rangeText;
    private ImageView playButton;
    /** The kept range in ms of the source. */
    private int startMs, endMs;

    public static Intent createIntent(Context context, MediaObject media) {
        Intent intent = new Intent(context, TrimMediaActivity.class);
        intent.putExtra(EXTRA_MEDIA, media);
        return intent;
    }

    /**
     * Opens the screen from an activity; its result comes to that activity's onActivityResult.
     */
    public static void startForResult(Context context, MediaObject media, int requestCode) {
        ((Activity) context).startActivityForResult(createIntent(context, media), requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_trim_media;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        media = getIntent().getParcelableExtra(EXTRA_MEDIA);
        // With no media there is nothing to trim; the screen closes with no result set, which the
        // caller receives as RESULT_CANCELED.
        if (media == null) {
            finish();
            return;
        }
        videoView = findViewById(R.id.vvTrimPreview);
        rangeBar = findViewById(R.id.rsbTrim);
        rangeText = findViewById(R.id.tvTrimRange);
        playButton = findViewById(R.id.ivTrimPlay);
        findViewById(R.id.tvTrimCancel).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tvTrimSure).setOnClickListener(v -> onSure());
        playButton.setOnClickListener(v -> togglePlay());
        videoView.setOnClickListener(v -> togglePlay());

        int duration = TimeUtils.s2ms(media.getIntrinsicDuration());
        startMs = TimeUtils.s2ms(media.getTrimStart());
        // A trim end that is not after the start (for example both 0) counts as no end, so the
        // range runs to the full duration.
        endMs = media.getTrimEnd() > media.getTrimStart() ? TimeUtils.s2ms(media.getTrimEnd()) : duration;
        rangeBar.setDuration(duration);
        rangeBar.canTouchRight();
        rangeBar.setAutoScroll();
        rangeBar.setHandleValue(startMs, endMs);
        // The fields are read back from the bar after its handles are set, so startMs and endMs
        // hold the values the bar actually shows rather than the requested ones.
        startMs = rangeBar.getSelectedMinValue();
        endMs = rangeBar.getSelectedMaxValue();
        rangeBar.updateHandles();
        rangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onActionDown(int value) {
                // Touching a handle stops playback, so the preview does not run on while the range
                // changes.
                pause();
            }

            @Override
            public void onRangeChanged(RangeSeekBar bar, int minValue, int maxValue) {
                // Each handle move takes effect at the next position update and at confirm, since
                // both read these fields.
                startMs = minValue;
                endMs = maxValue;
                updateRangeText();
            }

            @Override
            public void onPlay(int value) {
                // Scrubbing seeks the preview directly with the bar's value, which works because
                // the preview plays the untrimmed source.
                videoView.seekTo(TimeUtils.ms2s(value));
                rangeBar.setProgress(value);
            }
        });
        // The listener was attached after the handles were set, so the first range text is written
        // here.
        updateRangeText();
        buildPreview();
    }

    /**
     * The preview plays the whole source, so the bar's times are the preview's times.
     */
    private void buildPreview() {
        // The copy is widened to the whole source, so the caller's media keeps its old trim until
        // confirm and preview time equals source time.
        MediaObject whole = media.copy();
        whole.setTimeRange(0, whole.getIntrinsicDuration());
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(whole);
        virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                videoView.seekTo(TimeUtils.ms2s(startMs));
            }

            @Override
            public void onPlayerCompletion() {
                // Reaching the source's end rewinds to the range start and shows the play button
                // again.
                pause();
                videoView.seekTo(TimeUtils.ms2s(startMs));
            }

            @Override
            public void onGetCurrentPosition(float position) {
                int ms = TimeUtils.s2ms(position);
                // Playback stays inside the kept range.
                if (videoView.isPlaying() && ms >= endMs) {
                    pause();
                    videoView.seekTo(TimeUtils.ms2s(startMs));
                    ms = startMs;
                }
                rangeBar.setProgress(ms);
            }
        });
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void togglePlay() {
        if (videoView.isPlaying()) {
            pause();
        } else {
            int position = TimeUtils.s2ms(videoView.getCurrentPosition());
            // After a stop at endMs the position equals endMs, so the >= test sends playback back
            // to startMs instead of ending at once.
            if (position < startMs || position >= endMs) {
                videoView.seekTo(TimeUtils.ms2s(startMs));
            }
            videoView.start();
            playButton.setVisibility(View.GONE);
        }
    }

    private void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // The button is shown even when nothing was playing, so pause also resets the button.
        playButton.setVisibility(View.VISIBLE);
    }

    private void updateRangeText() {
        rangeText.setText(getString(R.string.trim_media_range, TimeFormatter.format(startMs),
                TimeFormatter.format(endMs), TimeFormatter.format(endMs - startMs)));
    }

    /**
     * Returns the media trimmed to the range, its editor tag's ranges following.
     */
    private void onSure() {
        pause();
        // The range is written back in seconds onto the caller's media itself, not onto the
        // preview copy.
        media.setTimeRange(TimeUtils.ms2s(startMs), TimeUtils.ms2s(endMs));
        // An existing VideoOb tag is updated from the new trim; a media without one gets a new
        // VideoOb built from it.
        if (media.getTag() instanceof VideoOb) {
            ((VideoOb) media.getTag()).resetTrim(media);
        } else {
            media.setTag(new VideoOb(media));
        }
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        Intent data = new Intent();
        data.putExtra(EXTRA_SCENE, scene);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the early finish in onCreate, when the views and the video were
        // never set.
        if (videoView != null) {
            videoView.cleanUp();
        }
        if (virtualVideo != null) {
            virtualVideo.release();
        }
        super.onDestroy();
    }
}
