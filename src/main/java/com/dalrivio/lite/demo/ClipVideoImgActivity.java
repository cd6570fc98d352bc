/*
 * Lets the user trim, rotate, flip, crop and set the original volume of one video, or rotate, flip
 * and crop one image, taken from a Scene passed in the intent, and returns the edited MediaObject
 * to the caller. onCreate reads the scene and wires the views, initView installs the player,
 * range-seekbar and volume listeners, and setupMedia runs init, which turns videoOb into a flat
 * list of start/end pairs through collectSegments and plays them through build. Each
 * onPlayerPrepared sizes the seekbar once per media, derives videoOb times from it and grabs a
 * still frame on a worker thread for the crop overlay. Seekbar moves rewrite videoOb, crop
 * gestures rewrite editMedia, and the confirm button copies everything onto mediaObject before
 * finishing with a result.
 */
package com.dalrivio.lite.demo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.cliputil.ClipImageView;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClipVideoImgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sum, in seconds, of every start/end pair in the newest segment list; recomputed on each
     * onPlayerPrepared.
     */
    private float segmentTotal; //片段总时长
    /**
     * Start of the first segment in the list last built; updateSegmentRange and onPlayerPrepared
     * add it so seekbar times become source times.
     */
    private float timeOffset = 0; // 添加到时间节点中 TStart TEnd
    private Scene scene = null;
    /**
     * True until the first onPlayerPrepared for the current media sizes the seekbar; set true
     * again when the media is replaced.
     */
    private boolean needsInit = true;
    private boolean needsThumbnails = true; //使用片段更新缩略图
    private PreviewFrameLayout previewFrame;
    private ClipImageView clipImageView;
    private VideoOb videoOb; //视频的裁剪Object
    /**
     * Still frame shown in clipImageView while the player is paused; recycled before each
     * replacement and in onDestroy.
     */
    private Bitmap snapshot;
    /**
     * Width over height of the preview after rotation, reused by build for the preview view.
     */
    private float aspectRatio = 1.0f;
    private View videoRotateView;
    //音量
    private SeekBar volumeSeekBar;
    private TextView volumeValueText;
    private ImageView playButton; //预览播放暂停
    /**
     * Upper bound of the volume range; the default and the reset value after a replacement are
     * both 30.
     */
    private final int maxMixFactor = 30;
    private int mixFactor = 30; //原视频音量
    private int defaultMixFactor = 30; //默认原始视频音量
    //进行裁剪、编辑
    private InterceptToolTrimRangeSeekbarPlus rangeSeekBar; //裁剪
    private TextView frontTimeText; //起始时间
    private TextView remainDurationText; //差距时间
    private TextView behindTimeText; //结束时间
    private VideoThumbNailAlterView thumbnailView;
    private VirtualVideoView previewView; //预览播放
    /**
     * Last handle code reported by the range seekbar: 0 none, 1 follows the min value, 2 the max
     * value, 3 the play position.
     */
    private int touchMode; // 点击事件
    /**
     * Set by any rotate, flip or crop; the reset-all click does nothing while it is false.
     */
    private boolean resetSelected = false;
    private TextView resetText;
    private VirtualVideo virtualVideo;
    /**
     * Each entry is a flat list of floats read as pairs, index 2k the start and 2k+1 the end of a
     * kept segment; only the last entry is read.
     */
    private ArrayList<ArrayList<Float>> segmentHistory = new ArrayList<>();
    /**
     * The list collectSegments fills; it is stored in segmentHistory by reference, not copied.
     */
    private ArrayList<Float> workingSegments = new ArrayList<>(); //临时片段数组
    /**
     * editMedia is the media of the last segment created by build, and is what flips and crop
     * gestures change live.
     */
    private MediaObject mediaObject, editMedia;
    private int rotationAngle = 0;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private boolean musicAlbum;
    /**
     * Time in milliseconds of the last rebuild in playVideo, used to allow at most one rebuild
     * every 2 seconds.
     */
    long time;

    /**
     * Opens the editor for a result; musicAlbum stays false because no "_music_album" extra is
     * set.
     */
    public static void start(Activity activity, int code, Scene sc) {
        Intent intent = new Intent(activity, ClipVideoImgActivity.class);
        intent.putExtra("intent_extra_scene", sc);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Same as start but also passes the music-album flag, which makes the confirm button skip the
     * time range and keep only angle, flip and crop.
     */
    public static void startWithMusic(Activity activity, int code, Scene sc, boolean musicAlbum) {
        Intent intent = new Intent(activity, ClipVideoImgActivity.class);
        intent.putExtra("_music_album", musicAlbum);
        intent.putExtra("intent_extra_scene", sc);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Turns the on-screen crop into a pixel rectangle of the unrotated source. The absolute offset
     * of the image bounds gives the clip window's top-left inside the image; dividing by the
     * displayed image size gives fractions between 0 and 1, which mapRectByRotation then scales to
     * source pixels.
     */
    private RectF convertClipRect(RectF src, Rect dst) {
        float clipWidth = src.width();
        float clipHeight = src.height();
        float left = Math.abs(src.left);
        float top = Math.abs(src.top);
        RectF rSrc = new RectF(left, top, left + dst.width(), top + dst.height());
        RectF rDst = new RectF();
        int w = mediaObject.getWidth(); //原始视频宽
        int h = mediaObject.getHeight(); //原始视频高

        rDst.left = rSrc.left / clipWidth;
        rDst.top = rSrc.top / clipHeight;
        rDst.right = rSrc.right / clipWidth;
        rDst.bottom = rSrc.bottom / clipHeight;
        return mapRectByRotation(w, h, rotationAngle, rDst);
    }

    /**
     * Maps a fractional rectangle measured on the rotated display back to source pixels. For a
     * 1920x1080 source with no rotation, fractions (0.25, 0, 0.75, 1) give (480, 0, 1440, 1080);
     * at 90 degrees, fractions (0, 0.25, 1, 0.75) give w*(1-0.75)=480 to w*(1-0.25)=1440 across
     * and 0 to 1080 down. Any angle other than 90, 180 or 270 is treated as 0.
     */
    private RectF mapRectByRotation(int w, int h, int rotation, RectF rDst) {
        RectF result;
        if (rotation == 90) {
            result = new RectF(w * (1 - rDst.bottom), h * rDst.left, w * (1 - rDst.top), h * rDst.right);
        } else if (rotation == 180) {
            result = new RectF(w * (1 - rDst.right), h * (1 - rDst.bottom), w * (1 - rDst.left), h * (1 - rDst.top));
        } else if (rotation == 270) {
            result = new RectF(w * rDst.top, h * (1 - rDst.right), w * rDst.bottom, h * (1 - rDst.left));
        } else {
            result = new RectF(w * rDst.left, h * rDst.top, w * rDst.right, h * rDst.bottom);
        }

        // Clamp into the source frame so rounding or an image dragged past its edge cannot give
        // coordinates outside 0..w and 0..h.
        float left = Math.max(0, result.left);
        float top = Math.max(0, result.top);
        float right = Math.min(w, result.right);
        float bottom = Math.min(h, result.bottom);
        return new RectF(left, top, right, bottom);
    }

    /**
     * A quarter turn swaps width and height, so a 1920x1080 source shown at 90 or 270 degrees gets
     * aspect 1080/1920 = 0.5625 for both the frame and the crop view.
     */
    private void applyAspect(int rotation, MediaObject currentMediaObject) {
        float mediaAspect = currentMediaObject.getWidth() / (currentMediaObject.getHeight() + 0.0f);
        if (rotation == 90 || rotation == 270) {
            aspectRatio = 1.0f / mediaAspect;
            previewFrame.setAspectRatio(aspectRatio);
            clipImageView.setAspect(currentMediaObject.getHeight(), currentMediaObject.getWidth());
        } else {
            aspectRatio = mediaAspect;
            previewFrame.setAspectRatio(aspectRatio);
            clipImageView.setAspect(currentMediaObject.getWidth(), currentMediaObject.getHeight());
        }
    }

    /**
     * Writes the current crop, in source pixels, onto mediaObject; an empty image rectangle means
     * nothing has been laid out, and the old crop is kept.
     */
    private void applyClipRect() {
        if (clipImageView == null || mediaObject == null) {
            return;
        }
        RectF currentRectF = clipImageView.getMatrixRectF(); //编辑几何结构矩形
        if (currentRectF.isEmpty()) {
            return;
        }
        RectF clipRect = convertClipRect(currentRectF, clipImageView.getClipBorder());
        mediaObject.setClipRectF(clipRect);
    }

    /**
     * Needs mediaObject, previewFrame, clipImageView and previewView already set; it creates a new
     * virtualVideo, so setupMedia must call it before touching the volume.
     */
    private void init() {
        // for prevent that mix factor is 100
        if (mediaObject.getMixFactor() == 100){ //默认视频的原声音量 30
            mediaObject.setMixFactor(30);
        }
        defaultMixFactor = mediaObject.getMixFactor(); //原始视频音量大小
        applyAspect(mediaObject.getShowAngle(), mediaObject);
        previewFrame.setOnClickListener(this);
        // An existing VideoOb tag carries earlier trim times; otherwise one is built from the
        // media's trim range.
        videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null) {
            float trimEnd = mediaObject.getTrimEnd(); //默认0
            // A trim end of 0 means no end was set, so the whole intrinsic duration is kept.
            if (trimEnd == 0) {
                trimEnd = mediaObject.getIntrinsicDuration(); //本身总的时长
            }
            videoOb = new VideoOb(mediaObject.getTrimStart(), trimEnd,
                    mediaObject.getTrimStart(), trimEnd, mediaObject.getTrimStart(), trimEnd, 0, null, 0);
        }

        virtualVideo = new VirtualVideo();
        // When the segment list comes out uneven the editor cannot play it, so the progress dialog
        // is closed and the screen closes.
        if (collectSegments()) {
            build();
        } else {
            DialogUtils.dismissDialog();
            finish();
        }

    }

    /**
     * Builds the next segment list and appends it to segmentHistory, returning false when its size
     * is odd. With no history the list is just [TStart, TEnd]. Otherwise TStart and TEnd are read
     * on the previous trimmed timeline: at each even index after the first, the gap between the
     * previous segments is added to them. The boundaries in between are then copied. For previous
     * [0, 5, 8, 12], TStart 0 and TEnd 7, the first loop stops at index 1 and adds 0, the second
     * adds 5, shifts TEnd by 8-5 to 10, adds 8, then adds 10 at index 3, giving [0, 5, 8, 10].
     */
    private boolean collectSegments() {
        int size = segmentHistory.size();
        if (size > 0) {
            ArrayList<Float> previous = segmentHistory.get(size - 1);
            int index = 0;
            for (; index < previous.size(); ++index) {
                if (index != 0 && index % 2 == 0) {
                    videoOb.TStart = videoOb.TStart + (previous.get(index) - previous.get(index - 1));
                    videoOb.TEnd = videoOb.TEnd + (previous.get(index) - previous.get(index - 1));
                }
                if (previous.get(index) > videoOb.TStart) {
                    workingSegments.add(videoOb.TStart);
                    break;
                }
            }
            // Resumes at the index where the start was found; each boundary below the end is kept,
            // and the first one past the end is replaced by TEnd.
            for (; index < previous.size(); ++index) {
                if (index != 0 && index % 2 == 0) {
                    videoOb.TEnd = videoOb.TEnd + (previous.get(index) - previous.get(index - 1));
                }
                if (previous.get(index) > videoOb.TEnd) {
                    workingSegments.add(videoOb.TEnd);
                    break;
                }
                workingSegments.add(previous.get(index));
            }
        } else {
            workingSegments.add(videoOb.TStart);
            workingSegments.add(videoOb.TEnd);
        }

        // An odd count cannot be read as start/end pairs by build or the confirm loop.
        if (workingSegments.size() % 2 == 0) {
            segmentHistory.add(workingSegments);
            return true;
        } else {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Rebuilds the preview from the newest segment list, one scene per pair, each a fresh
     * MediaObject for the source path carrying the current angle and flip. editMedia is left
     * pointing at the last segment built. Pairs are read with ++i, so the list must have an even
     * size, which collectSegments enforces.
     */
    private void build() {
        if (segmentHistory.size() <= 0) {
            Log.e(TAG, "build: " + segmentHistory);
            return;
        }
        // Both the view and the VirtualVideo are reset first so scenes from an earlier build are
        // not appended to.
        previewView.reset();
        virtualVideo.reset();
        previewView.setPreviewAspectRatio(aspectRatio);
        ArrayList<Float> segments = segmentHistory.get(segmentHistory.size() - 1);

        timeOffset = segments.get(0);

        for (int i = 0; i < segments.size(); i++) {
            float start = segments.get(i);
            float end = segments.get(++i);
            // A pair whose end is not after its start, or that is under 0.1 s long, would give an
            // empty or near-empty scene.
            if (start >= end || Math.abs(end - start) < 0.1) {
                //这段时间要么等于要么很接近 跳过生成
                continue;
            }
            try {
                editMedia = new MediaObject(this, mediaObject.getMediaPath());
                editMedia.setTimeRange(start, end);
                editMedia.setShowAngle(rotationAngle);
                editMedia.setFlipType(flipType);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(editMedia);
                virtualVideo.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        previewView.setAutoRepeat(true);
        try {
            // An InvalidStateException is only printed; the preview then stays empty and no
            // onPlayerPrepared follows.
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume controls are filled only for videos; images still run init and build so they can be
     * shown and cropped.
     */
    private void setupMedia() {
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            showMediaUi(false);
        } else {
            showMediaUi(true);

        }
        init();
        // The working volume restarts from the media's own factor, which init has just read.
        mixFactor = defaultMixFactor;
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            //原视频处理
            volumeSeekBar.setProgress(defaultMixFactor);
            volumeValueText.setText(defaultMixFactor + "");
            virtualVideo.setOriginalMixFactor(defaultMixFactor);//设置音量
        }
    }

    /**
     * Images get only the photo controls and the crop title; the rotate button and the play button
     * are hidden in both cases.
     */
    private void showMediaUi(boolean isVideo) {
        if (isVideo) {
            videoRotateView.setVisibility(View.VISIBLE);
            $(R.id.videoUI).setVisibility(View.VISIBLE);
            $(R.id.photoUI).setVisibility(View.GONE);
            $(R.id.btnPlay).setVisibility(View.GONE);
            $(R.id.epvPreviewHori).setVisibility(View.VISIBLE);
            $(R.id.flParent).setVisibility(View.VISIBLE);
            ((TextView) $(R.id.tv_b_title)).setText(R.string.edit);
        } else {
            videoRotateView.setVisibility(View.GONE);
            $(R.id.photoUI).setVisibility(View.VISIBLE);
            $(R.id.videoUI).setVisibility(View.GONE);
            $(R.id.btnPlay).setVisibility(View.GONE);
            ((TextView) $(R.id.tv_b_title)).setText(R.string.preview_crop);
        }
    }

    /**
     * Feeds the thumbnail strip a separate VirtualVideo made from copies of mediaObject cut to
     * each pair, so the strip shows only the kept footage; the scale is the preview's video width
     * over height.
     */
    private void setupSegmentScenes() {
        VirtualVideo vv = new VirtualVideo();
        ArrayList<Float> segments = segmentHistory.get(segmentHistory.size() - 1);
        for (int i = 0; i < segments.size(); i++) {
            MediaObject md = new MediaObject(mediaObject);
            md.setTimeRange(segments.get(i), segments.get(++i)); //裁剪
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(md);
            vv.addScene(scene);
        }
        float scale = (previewView.getVideoWidth() + 0F) / previewView.getVideoHeight();
        thumbnailView.setClipMode(true); //打上编辑裁剪的标记
        thumbnailView.setVirtualVideo(scale, vv); //配置
        thumbnailView.setStartThumb();
    }

    private void initView() {
        //删除重置
        resetText = $(R.id.tv_resets);
        //常规视频 编辑
        volumeSeekBar = $(R.id.seekBarVolume);//音量
        volumeValueText = $(R.id.maxVolume);

        playButton = $(R.id.btnPlay); //视频预览播放按钮
        //缩略图裁剪
        behindTimeText = $(R.id.tvInterceptBehindTime); //尾部时间
        remainDurationText = $(R.id.tvRemainDuration); //剩余时长
        frontTimeText = $(R.id.tvInterceptFrontTime); //头部时间
        thumbnailView = $(R.id.split_videoview); //视频缩略图列表显示
        rangeSeekBar = $(R.id.m_extRangeSeekBar); //时间轴
        previewView = $(R.id.epvPreviewHori); //预览播放

        playButton.setOnClickListener(this);
        previewView.setOnClickListener(this);
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerCompletion() {
                // At the end of playback the player and the progress marker go back to the range
                // start and the play icon is restored.
                previewView.seekTo(0f);
                playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
                rangeSeekBar.setProgress(rangeSeekBar.getSelectedMinValue());
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                DialogUtils.dismissDialog();
                DialogUtils.showAlertDialog(ClipVideoImgActivity.this, "", getString(R.string.veliteuisdk_preview_error),
                        getString(R.string.veliteuisdk_sure), null, null, null);
                // Returning false after showing the alert leaves any further handling of the error
                // to the player.
                return false;
            }

            @Override
            public void onPlayerPrepared() {
                DialogUtils.dismissDialog();

                if (videoOb != null) {
                    segmentTotal = 0;
                    ArrayList<Float> segments = segmentHistory.get(segmentHistory.size() - 1);
                    // Walks the pairs from the end: get(index--) reads the end and leaves index on
                    // the start, and --index then moves to the previous pair's end. For [0, 5, 8,
                    // 10] that adds 10-8 and 5-0 for a total of 7.
                    for (int index = segments.size() - 1; index >= 0; --index) {
                        segmentTotal += segments.get(index--) - segments.get(index);
                    }
                    if (needsInit) {
                        frontTimeText.setText(getTime(0)); //开始时间
                        int time = TimeUtils.toMillis(segmentTotal); //秒转毫秒
                        behindTimeText.setText(getTime(time)); //结束时间
                        remainDurationText.setText(getString(R.string.veliteuisdk_to_intercept) + getTime(time)); //保留时间
                        // The seekbar runs in playback time, so the source total is divided by
                        // speed; at speed 2 the range is half as long as the millisecond total.
                        time = (int) (time / mediaObject.getSpeed());
                        rangeSeekBar.setDuration(time);
                        rangeSeekBar.setSeekBarRangeValues(0, time);
                        rangeSeekBar.setProgress(0L);
                        needsInit = false;
                    }
                }

                if (needsThumbnails) {
                    needsThumbnails = false;
                    setupSegmentScenes();
                }
                // n times are seekbar times in seconds; T times are scaled by speed and add the
                // first segment's start to get source times.
                videoOb.nEnd = TimeUtils.toSeconds(rangeSeekBar.getSelectedMaxValue());
                videoOb.nStart = TimeUtils.toSeconds(rangeSeekBar.getSelectedMinValue());
                videoOb.TEnd = TimeUtils.msToSeconds((int) (rangeSeekBar.getSelectedMaxValue() * mediaObject.getSpeed())) + timeOffset;
                videoOb.TStart = TimeUtils.msToSeconds((int) (rangeSeekBar.getSelectedMinValue() * mediaObject.getSpeed())) + timeOffset;

                //预览切换
                previewView.seekTo(0.25f);
                clearPreviewImage();
                // The old snapshot belongs to the earlier build, so it is dropped; snapshot is
                // then always null and a new capture always starts.
                recycleSnapshot();
                clipImageView.setVisibility(View.VISIBLE);
                if (snapshot == null) {
                    captureSnapshotAsync();
                }
            }

            @Override
            public void onGetCurrentPosition(float time) {
                // Keeps playback inside the selected range: a position more than 50 ms before
                // nStart jumps to nStart, and reaching within 50 ms of nEnd rewinds to 0 and
                // pauses.
                int curTime = TimeUtils.toMillis(time);
                rangeSeekBar.setProgress(curTime);
                if (curTime < TimeUtils.toMillis(videoOb.nStart) - 50) {
                    previewView.seekTo(videoOb.nStart);
                }
                if (curTime >= TimeUtils.toMillis(videoOb.nEnd) - 50) {
                    previewView.seekTo(0f);
                    rangeSeekBar.setProgress(TimeUtils.toMillis(0f));
                    touchMode = 0;
                    pauseVideo();
                }
            }
        });
        //时间轴滑动监听滑动改变的作用
        rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        rangeSeekBar.setMoveMode(true); //滑动
        rangeSeekBar.setOnRangSeekBarChangeListener(new RangSeekBarBase.OnRangeSeekBarChangeListener() {
            @Override
            public boolean onTouchHandle(int what) {
                touchMode = what;

                if (touchMode == 0) {
                    return false;
                }

                if (previewView.isPlaying()) {
                    pauseVideo();
                    return touchMode != 3;
                }
                return true;
            }

            @Override
            public void onRangeChanged(long minValue, long maxValue, long time) {
                // A time of -1 carries only a new selection, with no position to seek to.
                if (time == -1) {
                    updateSegmentRange(minValue, maxValue);
                    return;
                }

                switch (touchMode) {
                    // After a min-handle move the player shows the new start; after a max-handle
                    // move it shows the new end. In both cases videoOb takes the selected range.
                    case 1: {
                        seekPlayer(minValue);
                        updateSegmentRange(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                        break;
                    }
                    case 2: {
                        seekPlayer(maxValue);
                        updateSegmentRange(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                        break;
                    }
                    case 3: {
                        seekPlayer(time);
                        break;
                    }
                }


            }

            @Override
            public void onValueChanging(long minValue) {
                switch (touchMode) {
                    case 1:
                    case 2: {
                        seekPlayer((int) minValue);
                        long tMin = rangeSeekBar.getSelectedMinValue();
                        long tMax = rangeSeekBar.getSelectedMaxValue();
                        updateTimeLabels(tMin, tMax);
                        break;
                    }
                    case 3: {
                        seekPlayer((int) minValue);
                        break;
                    }
                }
            }
        });
        // Action 1 seeks to the given start and action 2 seeks to 0.
        rangeSeekBar.setOnInterceptActivityListener((st, end, action) -> {
            if (action == 1) {
                seekPlayer(st);
            } else if (action == 2) {
                seekPlayer(0);
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { //音量
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the working volume; the programmatic setProgress in
                // setupMedia is ignored here.
                if (!fromUser) {
                    return;
                }
                mixFactor = progress;
                volumeValueText.setText(mixFactor + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The mix factor goes to the player only when the drag ends, not on every step.
                virtualVideo.setOriginalMixFactor(mixFactor);
            }
        });
    }

    /**
     * Stores the selection in three forms: n values are seekbar positions, r values are scaled by
     * speed, and T values add timeOffset to that. At speed 1.5 a start of 2000 ms is scaled to
     * 3000 ms before conversion, and TStart then adds the first segment's start.
     */
    private void updateSegmentRange(long startValue, long endValue) {
        if (mediaObject== null||videoOb == null) {
            return;
        }
        videoOb.nStart = TimeUtils.toSeconds(startValue);
        videoOb.nEnd = TimeUtils.toSeconds(endValue);
        float speed = mediaObject.getSpeed();
        videoOb.rStart = TimeUtils.msToSeconds((int) (startValue * speed));
        videoOb.rEnd = TimeUtils.msToSeconds((int) (endValue * speed));
        videoOb.TStart = TimeUtils.msToSeconds((int) (startValue * speed)) + timeOffset;
        videoOb.TEnd = TimeUtils.msToSeconds((int) (endValue * speed)) + timeOffset;
        updateTimeLabels(startValue, endValue);

    }

    private void updateTimeLabels(long startValue, long endValue) {
        // An end before the start shows a kept length of 0 rather than a negative time.
        long retainMs = Math.max(0, endValue - startValue);
        remainDurationText.setText(getString(R.string.veliteuisdk_to_intercept)  +
                getTime((int) retainMs));
        behindTimeText.setText(getTime((int) Math.max(0, endValue)));
        frontTimeText.setText(getTime((int) Math.max(0, startValue)));
    }

    private void seekPlayer(long time) {
        previewView.seekTo(TimeUtils.toSeconds(time));
    }

    /**
     * The crop overlay is hidden during playback so the moving video is visible.
     */
    private void startPlayer() {
        previewView.start();
        clipImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * The overlay and play icon are restored even when nothing was playing, so this can be called
     * unconditionally.
     */
    private void pauseVideo() {
        if (previewView.isPlaying()) {
            rangeSeekBar.setPlayingStatus(false);
            previewView.pause();
        }
        clipImageView.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    private void playVideo() {
        // Rebuilding applies the latest crop and flip to playback, but it is costly, so it happens
        // only when a snapshot exists and at least 2 seconds have passed since the last rebuild.
        if (snapshot != null && System.currentTimeMillis() - time > 2000) {
            time = System.currentTimeMillis();
            applyClipRect();
            build();
        }
        // Seeking to the current position before start makes playback resume from where the player
        // is.
        float curPosition = previewView.getCurrentPosition();
        previewView.seekTo(curPosition);
        rangeSeekBar.setPlayingStatus(true);
        startPlayer();
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    private void togglePlayback() {
        if (previewView.isPlaying()) {
            pauseVideo();
        } else {
            // After a max-handle move playback starts 3 s before the end so the cut can be
            // checked; a max of 2500 ms goes back to 0 and 10000 ms to 7000. After a min-handle
            // move it starts at the selected min.
            if (touchMode == 2) {
                long time = rangeSeekBar.getSelectedMaxValue();
                if (time - 3000 > 0) {
                    seekPlayer(time - 3000);
                } else {
                    seekPlayer(0);
                }
            } else if (touchMode == 1) {
                seekPlayer(rangeSeekBar.getSelectedMinValue());
            }
            rangeSeekBar.setHandle(0);
            playVideo();
        }
    }

    @Override
    public String getTime(int time) {
        time = Math.max(0, time);
        return TimeFormatUtils.formatTime(time, true, true);
    }

    @Override
    protected void onDestroy() {
        // Fields are nulled after release so a snapshot thread still running finds previewView
        // null and stops.
        if (previewView != null) {
            previewView.cleanUp();
            previewView = null;
        }
        if (thumbnailView != null) {
            thumbnailView.recycle();
            thumbnailView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        recycleSnapshot();
        super.onDestroy();
    }

    /**
     * Runs on a worker thread. It builds a throwaway VirtualVideo of the whole source, with the
     * current angle and flip, and renders one frame the size of the preview frame. The bitmap is
     * handed to the UI thread only on success and is recycled otherwise. The temporary
     * VirtualVideo is always released in finally.
     */
    private void captureSnapshot() {
        VirtualVideoView view = previewView;
        if (view == null) {
            return;
        }
        int width = previewFrame.getWidth();
        int height = previewFrame.getHeight();
        VirtualVideo vv = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        try {
            MediaObject mo = scene.addMedia(mediaObject.getMediaPath());
            mo.setShowAngle(rotationAngle);
            mo.setFlipType(flipType);
            vv.addScene(scene);
            // The time is clamped between 0.1 s and 0.05 s before the end, so position 0 gives 0.1
            // and the last instant never asks for a frame past the media.
            float time = Math.max(0.1f, Math.min(
                    view.getDuration() - 0.05f,
                    view.getCurrentPosition()
            ));
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            boolean result = vv.getSnapshot(this, time, bmp, true);
            if (result) {
                runOnUiThread(() -> {
                    // The swap runs on the UI thread so the old bitmap is recycled only after the
                    // view no longer draws from it.
                    recycleSnapshot();
                    snapshot = bmp;
                    showSnapshot();
                });
            } else {
                bmp.recycle();
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        } finally {
            vv.release();
        }
    }

    private void captureSnapshotAsync() {
        // Each call makes its own one-thread pool; shutdown right after execute lets the queued
        // capture finish and the thread end, with no pool kept.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.execute(() -> captureSnapshot());
        executorService.shutdown();
    }

    private void showSnapshot() {
        clipImageView.setImageBitmap(snapshot);
    }

    private void hidePreviewAsync() {
        // Posted to the view's queue so the image clears after the current click handling.
        clipImageView.post(ClipVideoImgActivity.this::clearPreviewImage);
    }

    private void clearPreviewImage() {
        clipImageView.setImageBitmap(null);
    }

    /**
     * Recycles on the caller's thread; reset-all posts it so it runs after the overlay has been
     * cleared.
     */
    private void clearSnapshotAsync() {
        recycleSnapshot();
    }

    private void setResetState(boolean enabled) {
        resetSelected = enabled;
        if (enabled) {
            resetText.setSelected(true);
        } else {
            resetText.setSelected(false);
        }
    }

    private void recycleSnapshot() {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewView != null) {
            pauseVideo();
        }
        // With more than one stored list, the newest selection is folded into the segment list
        // before the screen goes to the background.
        if (segmentHistory.size() > 1) {
            collectSegments();
        }
    }

    /**
     * Flips the segment currently shown, saves the result in flipType so every later build and the
     * result use it, and rebuilds the view at the same position.
     */
    private void flipMedia(boolean vertical) {
        setResetState(true);
        if (vertical) {
            editMedia.setFlipType(TimeUtils.getVerticalFlipType(editMedia));
        } else {
            editMedia.setFlipType(TimeUtils.getHorizontalFlipType(editMedia));
        }
        flipType = editMedia.getFlipType();
        float temp = previewView.getCurrentPosition();
        previewView.build();
        previewView.seekTo(temp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnVideoRotate || id == R.id.ivRotate) {
            setResetState(true);
            pauseVideo();
            hidePreviewAsync();
            clipImageView.setVisibility(View.GONE);
            // Each press adds a quarter turn: 0, 90, 180, 270, then back to 0. The old crop is
            // cleared because it was measured in the old orientation.
            rotationAngle = (rotationAngle + 90) % 360;
            applyAspect(rotationAngle, mediaObject);
            mediaObject.setClipRect(null);
            build();
        } else if (id == R.id.tvResetAll) {
            // Reset only works after a rotate, flip or crop has marked something changed.
            if (!resetSelected) {
                return;
            }
            setResetState(false);
            pauseVideo();
            rotationAngle = 0;
            flipType = FlipType.FLIP_TYPE_NONE;
            hidePreviewAsync();
            clipImageView.setVisibility(View.GONE);
            applyAspect(rotationAngle, mediaObject);
            // Reset sets the crop to the full source frame instead of clearing it.
            mediaObject.setClipRect(new Rect(0, 0, mediaObject.getWidth(), mediaObject.getHeight()));
            clipImageView.post(ClipVideoImgActivity.this::clearSnapshotAsync);
            build();
        } else if (id == R.id.ivMirrorUpdown) {
            pauseVideo();
            flipMedia(true);
        } else if (id == R.id.ivMirrorLeftright) {
            pauseVideo();
            flipMedia(false);
        } else if (id == R.id.btnPlay || id == R.id.epvPreviewHori) {
            InterceptToolTrimRangeSeekbarPlus seek = rangeSeekBar;
            Objects.requireNonNull(seek);
            seek.setHandle(0);
            togglePlayback();
        } else if (id == R.id.btnLeft) {
            finish();
        } else if (id == R.id.iv_b_sure) {
            // Clearing the history makes collectSegments return just [TStart, TEnd] from videoOb,
            // which the seekbar callbacks already hold as source times.
            workingSegments.clear();
            segmentHistory.clear();
            // In the music-album case only angle, flip and crop are applied, and the time range
            // and volume are left as they were.
            if (musicAlbum) {
                mediaObject.setShowAngle(rotationAngle);
                mediaObject.setFlipType(flipType);
                applyClipRect();
                finishWithResult(mediaObject);
            } else {
                if (collectSegments()) {
                    ArrayList<Float> seg = segmentHistory.get(segmentHistory.size() - 1);
                    for (int i = 0; i < seg.size(); i++) {
                        if (mediaObject != null) {
                            float st = seg.get(i);
                            float end = seg.get(++i);
                            // A zero-length pair is skipped, so no time range is set on the media
                            // for it.
                            if (st != end) {
                                mediaObject.setTimeRange(st, end);
                                mediaObject.setMixFactor(mixFactor);
                                mediaObject.setShowAngle(rotationAngle);
                                mediaObject.setFlipType(flipType);
                                applyClipRect();
                            }
                        }
                    }
                    finishWithResult(mediaObject);
                }

            }
        } else if (id == R.id.btnRight) {
            // The request code 30 here is the one onActivityResult waits for.
            SelectMediaActivity.selectMedia(this, true, musicAlbum ? 2 : 0, 1, 30);
        }
    }

    private void onConfirmExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void showExitDialog() {
        DialogUtils.createAlertDialog(this, getString(R.string.veliteuisdk_dialog_tips),
                getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel),
                (dialog, which) -> {
                },
                getString(R.string.veliteuisdk_sure),
                (dialog, which) -> onConfirmExit(dialog, which),
                false, null).show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A replacement restarts editing: segment lists are cleared, the volume returns to 30 and
        // angle and flip are reset before setupMedia runs for the new media.
        if (requestCode == 30 && resultCode == Activity.RESULT_OK) {
            workingSegments.clear();
            segmentHistory.clear();
            defaultMixFactor = 30;
            mixFactor = 30;
            try {
                ArrayList<MediaObject> mediaObjects = data.getParcelableArrayListExtra("album_result");
                // The first picked item is turned into a path through its string form and opened
                // as a new MediaObject.
                String path = String.valueOf((Object) mediaObjects.get(0));
                MediaObject object = new MediaObject(path);
                // An image is loaded by path into a new scene; a video is wrapped as is, and the
                // thumbnail strip is flagged for rebuilding.
                if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    String mediaPath = object.getMediaPath();
                    scene = VirtualVideo.createScene();
                    scene.addMedia(mediaPath);
                } else {
                    scene = (new Scene()).addMedia(object); //视频预览
                    needsThumbnails = true;
                }
                rotationAngle = 0;
                flipType = FlipType.FLIP_TYPE_NONE;
                needsInit = true;
                mediaObject = (MediaObject) scene.getAllMedia().get(0);
                setupMedia();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialised SDK no editing object can be used, so the screen closes at once.
        if (!BaseSdkEntry.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.velite_activity_clip_video);

        $(R.id.btnLeft).setOnClickListener(this); //左边按钮
        $(R.id.iv_b_sure).setOnClickListener(this); //保存按钮
        Button tvRight = $(R.id.btnRight);
        tvRight.setOnClickListener(this);//替换按钮
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setBackgroundResource(R.drawable.velite_shape_reverse_preview_bg_n);
        tvRight.setTextColor(getResources().getColor(R.color.white));
        tvRight.setText(R.string.replace);

        $(R.id.ivMirrorUpdown).setOnClickListener(this);
        $(R.id.ivMirrorLeftright).setOnClickListener(this);
        $(R.id.ivRotate).setOnClickListener(this);
        $(R.id.tvResetAll).setOnClickListener(this);
        videoRotateView = $(R.id.btnVideoRotate);
        videoRotateView.setOnClickListener(this);
        previewFrame = $(R.id.flParent);
        clipImageView = $(R.id.clip_image_view);
        clipImageView.setZoomImgListener(new ClipImageView.ZoomListener() {
            @Override
            public void onUp(RectF pointRect, Rect clipRect) {
                RectF currentRectF = clipImageView.getMatrixRectF(); //编辑几何结构矩形
                if (currentRectF.isEmpty()) {
                    return;
                }
                RectF mediaClipRect = convertClipRect(currentRectF, clipImageView.getClipBorder());
                setResetState(true);
                if (editMedia != null) {
                    editMedia.setClipRectF(mediaClipRect);
                    editMedia.refresh();
                }
            }

            @Override
            public void onDown() {
                pauseVideo();
                if (snapshot == null) {
                    captureSnapshotAsync();
                }
            }

            @Override
            public void onMove() {
                RectF currentRectF = clipImageView.getMatrixRectF(); //编辑几何结构矩形
                if (currentRectF.isEmpty()) {
                    return;
                }
                RectF mediaClipRect = convertClipRect(currentRectF, clipImageView.getClipBorder());
                if (editMedia != null) {
                    editMedia.setClipRectF(mediaClipRect);
                    editMedia.refresh();
                }
            }
        });

        musicAlbum = getIntent().getBooleanExtra("_music_album",false);
        // A missing scene means there is nothing to edit, so the user is told and the screen
        // closes.
        scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            onToast(R.string.no_media);
            finish();
            return;
        }
        mediaObject = (MediaObject) scene.getAllMedia().get(0);
        rotationAngle = mediaObject.getShowAngle();
        flipType = mediaObject.getFlipType();
        // initView must come first because setupMedia builds into previewView and sets the volume
        // bar, which initView wires.
        initView();
        setupMedia();

    }

    /**
     * The caller receives a one-item list under "edit_result" with RESULT_OK.
     */
    private void finishWithResult(MediaObject mediaObject) {
        ArrayList<MediaObject> mediaObjects = new ArrayList<>();
        Intent intent = new Intent();
        mediaObjects.add(mediaObject);
        intent.putParcelableArrayListExtra("edit_result", mediaObjects);
        setResult(RESULT_OK, intent);
        finish();
    }
}
