/*
 * Lets the user cut a fixed-length time window out of one video, or edit one image, and crop it to
 * a locked aspect ratio, turn it in 90° steps and flip it. The edits go back to the caller as
 * result extras. onCreate reads the launch intent into a one-scene list that holds a copy of the
 * media. It then builds the views and their listeners, and defers the setup that needs measured
 * views (the trim overlay and the preview ratio) with post. The preview player, the thumbnail
 * timeline, the trim overlay and the crop overlay all read and write the first media of sceneList
 * and the shared trimStart, trimDuration and totalDuration fields. The global UiSizeConfig scale
 * is saved on create and put back on confirm or back.
 */
package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.listener.EditHost;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.ui.edit.FixedInterceptionView;
import com.pelvovik.ui.edit.ProportionalCropView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.TaskExecutor;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.tradplus.ads.EditDataHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements EditHost so the shared timeline widgets can ask this screen for position, duration,
 * play state and time text, and can ask it to pause or seek.
 */
public class InterceptAndCropActivity extends BaseActivity implements
        EditHost {

    /**
     * The untouched original passed as "media_original"; its clip or show rect and its rotation
     * decide cropAspect and how the returned show rect is converted in onSure.
     */
    private MediaObject media;
    /**
     * Aspect ratio of the caller's preview; the show rects are fractions of that preview, so this
     * converts them to real proportions.
     */
    private float previewAspect;
    private int containerWidth, containerHeight;
    private boolean isVideo = true;
    /**
     * Width/height of videoContainer, computed once the container is laid out; stays 1 until then.
     */
    private float previewRatio = 1f;
    private VirtualVideo virtualVideo;
    /**
     * readIntent fills this with one scene that holds one media copy, and the rest of the code
     * reads only index 0 of each list.
     */
    private final ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Width/height ratio that the crop frame is locked to, worked out in readIntent.
     */
    private float cropAspect;

    // view
    private LinearLayout trimLayout, rotateMirrorLayout;
    private TextView trimTimeText, frontTimeText, behindTimeText;
    private RelativeLayout videoContainer;
    private ImageView playButton;
    private TextView rotateButton;
    private FixedInterceptionView interceptionView;
    private ThumbNailLineGroup thumbnailGroup;
    private ThumbHorizontalScrollView timelineScroll;
    private VirtualVideoView videoView;
    private ProportionalCropView cropView;
    private ImageView resetButton;
    private TextView resetText;
    /**
     * Default crop as fractions of cropView's size; it is null until applyDefaultCrop runs after
     * the first prepare, and rotate and reset both restore from it.
     */
    private RectF defaultCropRect;

    // data
    private int totalDuration;
    /**
     * Both values are in ms; trimDuration is the fixed length of the window, and only trimStart
     * moves as the timeline scrolls.
     */
    private int trimStart, trimDuration;
    /**
     * UiSizeConfig.scale as it was at creation, written back on leave because initInterceptionView
     * replaces the global scale.
     */
    private float savedState;
    private void onSureClicked(View view) {
        onSure();
    }

    /**
     * Wall-clock ms of the last prepare; 0 before any prepare, which keeps the time test in
     * onScrollChanged false.
     */
    private long preparedTime = 0;

    /**
     * Timeline scroll callback: it moves the trim window's start to the scrolled position, seeks
     * the preview there and refreshes thumbnails and labels, but does nothing past the pause while
     * playback runs.
     */
    private void onScrollChanged(int progress, boolean isEnd, boolean fromZoom) {
        if (isEnd) {
            onVideoPause();
        }

        if (isPlaying()) {
            return;
        }

        // Takes the scroll progress as the new start only if more than 3000 ms have passed since
        // prepare, or the progress lies within 3000 ms of the current start. For example, with
        // trimStart 5000 and 1 s after prepare, progress 20000 is ignored and 6500 is accepted.
        if ((preparedTime > 0 && System.currentTimeMillis() - preparedTime > 3000) || Math.abs(timelineScroll.getProgress() - trimStart) < 3000) {
            trimStart = timelineScroll.getProgress();
        }

        // Keeps the window inside the media and scrolls the timeline back to match: with
        // totalDuration 10000 and trimDuration 4000, a start of 8000 becomes 6000.
        if (trimStart + trimDuration > totalDuration) {
            trimStart = totalDuration - trimDuration;
            onSeekTo(trimStart, true);
        } else {
            onSeekTo(trimStart, false);
        }

        // A zoom-driven scroll loads thumbnails through a different call than a plain scroll.
        if (fromZoom) {
            thumbnailGroup.startLoadPictureSeek();
        } else {
            thumbnailGroup.startLoadPicture(2);
        }

        // The overlay's progress is relative to the window start, and the preview now sits at that
        // start, so it goes back to 0.
        interceptionView.setProgress(0);
        updateTimeLabels();
    }

    private void onRotateClicked(View view) {
        onRotate();
    }

    private void onPlayClicked(View view) {
        // Images have no playback, so the play action is ignored for them.
        if (!isVideo) return;
        startPlayback();
    }

    /**
     * Builds the preview player again from the single scene, reusing the VirtualVideo through
     * reset. Rotate and reset call this, while flips and crop edits only call refresh on the
     * media. A build failure is only printed and leaves the preview unbuilt.
     */
    private void rebuildPreview() {
        if (videoView == null) return;

        Scene scene = sceneList.get(0);
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        } else {
            virtualVideo.reset();
        }
        videoView.reset();
        // The same ratio goes to both the view and the VirtualVideo before build so they agree on
        // the output frame.
        videoView.setPreviewAspectRatio(previewRatio);
        virtualVideo.setPreviewAspectRatio(previewRatio);
        videoView.setBackgroundColor(Color.parseColor("#101010"));

        virtualVideo.addScene(scene);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    // intent
    public static Intent createIntent(Context context,
                                      MediaObject mediaObject, int duration, MediaObject media,
                                      float previewAspect,
                                      int containerWidth, int containerHeight) {
        // The extra keys must match the ones readIntent reads; mediaObject is what gets edited (as
        // a copy), media is the reference original, and duration becomes the window length in ms.
        final Intent intent = new Intent(context, InterceptAndCropActivity.class);
        intent.putExtra("media", mediaObject);
        intent.putExtra("trim_time", duration);
        intent.putExtra("media_original", media);
        intent.putExtra("preview_asp", previewAspect);
        intent.putExtra("container_width", containerWidth);
        intent.putExtra("container_height", containerHeight);
        return intent;
    }

    /**
     * Negative positions are floored at 0 before the ms value is turned into a scroll offset.
     */
    private void scrollTimelineTo(int position) {
        position = Math.max(0, position);
        timelineScroll.appScrollTo(timelineScroll.getScrollX(position), false);
    }

    private void updateTimelineWidth(int duration) {
        // Twice the overlay's left offset is used as padding around the line, so the first and
        // last frames can both scroll under the window.
        int screenWidth = (int) (interceptionView.getLeftValue() * 2);
        thumbnailGroup.setScreenWidth(screenWidth);

        // The line is one track icon per s2ms(scale) ms, rounded up: if s2ms(scale) gives 2000 and
        // trackIconWidth is 50, then 10000 ms gives 250 px.
        final int lineWidth = (int) Math.ceil(duration * 1.0f / TimeUtils.s2ms(UiSizeConfig.scale) * UiSizeConfig.trackIconWidth);
        timelineScroll.setDuration(duration);
        timelineScroll.setLineWidth(lineWidth);

        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        layoutParams.width = screenWidth + lineWidth;
        thumbnailGroup.setLayoutParams(layoutParams);
    }

    /**
     * Shows the window length, its start and its end (start plus length).
     */
    private void updateTimeLabels() {
        this.trimTimeText.setText(getTime(trimDuration));
        this.frontTimeText.setText(getTime(trimStart));
        this.behindTimeText.setText(getTime(trimDuration + trimStart));
    }

    private void stopPlayback() {
        if (videoView == null || virtualVideo == null) return;
        videoView.stop();
    }

    private void startPlayback() {
        if (videoView == null) return;
        // When playback sits within 100 ms of the end, the timeline is rewound to 0 first so play
        // does not start at the end.
        if (Math.abs(getCurrentPosition() - totalDuration) < 100) {
            scrollTimelineTo(0);
        }
        videoView.start();
        playButton.setVisibility(View.GONE);
    }

    /**
     * Turns the media a further 90°, wrapping to 0 after 270. It also changes the crop shown for
     * the new orientation, starting from defaultCropRect, so it needs the first prepare to have
     * run. The preview is then rebuilt.
     */
    private void onRotate() {
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        int angle = (mediaObject.getShowAngle() + 90) % 360;
        mediaObject.setShowAngle(angle);//旋转一次90°
        Log.e(tag, "onRotate: " + defaultCropRect);
        if (angle == 90 || angle == 270) {
            //旋转后的展示范围改变
            RectF rectF = new RectF(defaultCropRect);
            //进行尺寸的转换
            int width = cropView.getWidth(), height = cropView.getHeight();
            // Scaling is done in cropView pixels so that the view's non-square shape does not skew
            // the result; the rect is turned back into fractions afterwards.
            rectF.set(rectF.left * width, rectF.top * height, rectF.right * width, rectF.bottom * height);
            // The scale factor is the larger of the two media side ratios, whatever the
            // orientation: for 1920x1080 it is about 1.78, so a 500 px wide default crop grows to
            // about 889 px about its own center.
            float sc = Math.max(
                    mediaObject.getWidth() * 1.0f / mediaObject.getHeight(),
                    mediaObject.getHeight() * 1.0f / mediaObject.getWidth()
            );
            Matrix matrix = new Matrix();
            matrix.postScale(sc, sc, rectF.centerX(), rectF.centerY());
            RectF dstF = new RectF();
            matrix.mapRect(dstF, rectF);
            Log.e(tag, "onRotate: " + rectF + " " + dstF);
            rectF.set(dstF.left / width, dstF.top / height, dstF.right / width, dstF.bottom / height);
            mediaObject.setShowRectF(rectF);
            cropView.setShowRectF(rectF);
        } else {
            //还原成原来的范围
            mediaObject.setShowRectF(defaultCropRect);
            cropView.setShowRectF(defaultCropRect);
        }
        rebuildPreview();
    }

    /**
     * Shows the controls that fit the media type. A video also gets its trim overlay and timeline;
     * an image gets neither and has playback turned off. The rotate button is hidden in both
     * cases.
     */
    private void init() {
        // Starts the shared executor that onDestroy releases.
        TaskExecutor.getInstance().initExecutor();
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            trimLayout.setVisibility(View.GONE);
            rotateMirrorLayout.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            isVideo = false;
        } else {
            rotateButton.setVisibility(View.GONE);
            trimLayout.setVisibility(View.VISIBLE);
            rotateMirrorLayout.setVisibility(View.VISIBLE);
            interceptionView.setShadowColor(Color.parseColor("#cc101010"));
            // Posted so the overlay is initialized only after it has been measured.
            interceptionView.post(this::initInterceptionView);
            isVideo = true;
            // Sizes the timeline with the duration read from the intent; onPlayerPrepared sizes it
            // again with the player's real duration.
            updateTimelineWidth(totalDuration);
            thumbnailGroup.setSceneList(sceneList);
        }

        cropView.setShadowColor(Color.parseColor("#99101010"));
        // The preview is built only once the container has a size, since previewRatio comes from
        // it.
        videoContainer.post(this::updatePreviewRatio);
    }

    /**
     * Binds the views and attaches every listener; init relies on this having run first.
     */
    private void initView() {
        $(R.id.ivCancel).setOnClickListener(this::onCancelClicked);
        $(R.id.ivSure).setOnClickListener(this::onSureClicked);

        rotateButton = $(R.id.btn_rotate);
        trimLayout = $(R.id.ll_intercept);
        rotateMirrorLayout = (LinearLayout) $(R.id.llRotateMirror);
        interceptionView = $(R.id.fiv);
        timelineScroll = $(R.id.hsv_timeline);

        thumbnailGroup = $(R.id.thumbnail);
        resetButton = $(R.id.iv_resets);
        resetText = $(R.id.tv_resets);
        // Reset stays disabled until some edit enables it, and is disabled again after a reset.
        resetButton.setEnabled(false);
        resetText.setEnabled(false);
        trimTimeText = $(R.id.tv_trim_time);
        frontTimeText = (TextView) $(R.id.tvInterceptFrontTime);
        behindTimeText = (TextView) $(R.id.tvInterceptBehindTime);
        updateTimeLabels();

        videoContainer = $(R.id.rl_video);
        videoView = $(R.id.vvp_video);

        timelineScroll.setScrollViewListener(this::onScrollChanged);
        // Player callbacks keep playback inside the trim window, fill in the real duration and
        // thumbnails on prepare, and set the default crop once.
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            private boolean firstPrepare = true;

            // Computes the default crop frame for cropAspect and stores it as fractions, both in
            // defaultCropRect and on the media being edited.
            private void applyDefaultCrop() {
                Scene scene = sceneList.get(0);
                MediaObject mediaObject = scene.getAllMedia().get(0);
                RectF cropRectF = cropView.initDefaultCrop(cropAspect, mediaObject);
                //像素值转换为相对视图尺寸的比例
                defaultCropRect = new RectF(cropView.pixelsToFraction(cropRectF, cropView.getWidth(), cropView.getHeight()));
                mediaObject.setShowRectF(defaultCropRect);
                mediaObject.refresh();
            }

            @Override
            public void onGetCurrentPosition(float v) {
                // Video playback loops inside the window: before the start it seeks to the start
                // and scrolls the timeline; past the end it seeks back to the start without
                // scrolling. With trimStart 2000 and trimDuration 3000, position 5200 seeks to
                // 2000.
                if (isVideo) {
                    thumbnailGroup.startLoadPicture(1);
                    int currentPosition = TimeUtils.s2ms(v);
                    if (currentPosition < trimStart) {
                        onSeekTo(trimStart, true);
                    } else if (currentPosition > trimStart + trimDuration) {
                        onSeekTo(trimStart, false);
                    }
                    interceptionView.setProgress(currentPosition - trimStart);
                }
            }

            @Override
            public void onPlayerPrepared() {
                // The default crop is applied only on the first prepare, posted so cropView has a
                // size; later prepares, which come from rebuildPreview, keep the user's crop.
                if (firstPrepare) {
                    cropView.post(this::applyDefaultCrop);
                    firstPrepare = false;
                }
                if (isVideo) {
                    // The player's duration replaces the one from the intent, so the timeline
                    // width follows what actually plays.
                    totalDuration = TimeUtils.s2ms(virtualVideo.getDuration());
                    updateTimelineWidth(totalDuration);

                    // Thumbnails load from copies of the scenes, so that work runs on separate
                    // objects from the ones being edited.
                    List<Scene> sceneLists = new ArrayList<>();
                    for (Scene scene : sceneList) {
                        sceneLists.add(scene.copy());
                    }
                    thumbnailGroup.startLoadPicture(sceneLists);
                    onSeekTo(trimStart, true);
                    // Starts the 3000 ms period after which onScrollChanged accepts any scroll
                    // progress as the new start.
                    preparedTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onPlayerCompletion() {
            }
        });

        thumbnailGroup.setBase(true);
        // Most thumbnail callbacks are left empty here. Long presses pause playback, and a seek
        // from the thumbnails moves the player without scrolling the timeline.
        thumbnailGroup.setListener(new ThumbNailLineGroup.OnThumbNailListener() {
            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public ArrayList<Float> getTimeList() {
                return null;
            }

            @Override
            public boolean isCanvasCover() {
                return false;
            }

            @Override
            public int getIndexStartTime(int datIndex) {
                return 0;
            }

            @Override
            public void onScene(int index) {

            }

            @Override
            public void onTransition(int index) {

            }

            @Override
            public void onEnding() {

            }

            @Override
            public void onSaveDraft(int index) {

            }

            @Override
            public void onClickCover() {

            }

            @Override
            public void onLongUp(boolean overScroller, int position) {

            }

            @Override
            public boolean onLongBegin(int position) {
                onVideoPause();
                return false;
            }

            @Override
            public void onLongSort(int position0, int position1) {
                onVideoPause();
            }

            @Override
            public void onSaveMediaStep(String audioPath, int index) {

            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScroll;
            }

            @Override
            public void onMute(boolean mute) {

            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public CaptionLiteObject getCover() {
                return null;
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public void onSeekTo(int position) {
                InterceptAndCropActivity.this.onSeekTo(position, false);
            }

            @Override
            public void onLoad(int position, boolean hasLoad) {

            }


            @Override
            public void registerPositionListener(PositionListener positionListener) {

            }


            @Override
            public void unregisterPositionListener(PositionListener positionListener) {

            }
        });

        cropView = $(R.id.pcv);
        cropView.setListener(new ProportionalCropView.OnProportionalListener() {
            // onDown pauses before onClick can run, so the play state at the moment of touch is
            // kept here for the click to toggle.
            boolean wasPlaying;

            @Override
            public void onChange(RectF rectF) {
                resetButton.setEnabled(true);
                resetText.setEnabled(true);
                MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
                mediaObject.setShowRectF(rectF);
                mediaObject.refresh();
            }

            @Override
            public void onClick() {
                if (isVideo) {
                    if (wasPlaying) {
                        onVideoPause();
                    } else {
                        startPlayback();
                    }
                }
            }

            @Override
            public void onDown() {
                wasPlaying = isPlaying();
                onVideoPause();
            }

            @Override
            public FlipType getFlipType() {
                MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
                return mediaObject.getFlipType();
            }

            @Override
            public int[] getMediaSize() {
                MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
                return new int[]{mediaObject.getWidth(), mediaObject.getHeight()};
            }

            @Override
            public int getAngle() {
                MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
                int angle = mediaObject.getShowAngle();
                // Integer division rounds the angle down to a multiple of 90, so 135 becomes 90.
                return angle / 90 * 90;
            }
        });

        $(R.id.btn_rotate).setOnClickListener(this::onRotateClicked);
        playButton = $(R.id.btn_play);
        playButton.setOnClickListener(this::onPlayClicked);
    }

    /**
     * Builds the result and closes the screen. If the original's show rect is empty, only
     * trim_start (in seconds) and the current angle are returned. Otherwise that rect is carried
     * through both rotations first, and returned with the crop rect and the flip ordinal (0 when
     * there is no flip).
     */
    private void onSure() {
        UiSizeConfig.setScale(savedState);
        final Intent data = new Intent();

        RectF mediaCropRectF = cropView.getMediaCropRectF();
        RectF inputRectF = media.getShowRectF();
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);

        if (!inputRectF.isEmpty()) {
            // For a landscape-rotated original, its rect is turned by its own angle about its
            // center. This happens in a pixel space that is 1080 wide and int(1080 /
            // previewAspect) tall, for example 607 for 16:9, and the result is then divided back
            // into fractions.
            if (media.checkIsLandRotate()) {
                int angle = media.getShowAngle();
                Matrix matrix = new Matrix();
                float realWidth = 1080, realHeight = (int) (1080 / previewAspect);
                RectF realRectF = new RectF(inputRectF.left * realWidth, inputRectF.top * realHeight, inputRectF.right * realWidth, inputRectF.bottom * realHeight);
                matrix.postRotate(angle, realRectF.centerX(), realRectF.centerY());
                RectF dst = new RectF();
                matrix.mapRect(dst, realRectF);
                dst.set(dst.left / realWidth, dst.top / realHeight, dst.right / realWidth, dst.bottom / realHeight);
                inputRectF = new RectF(dst);
            } else {
                Log.e(tag, "onSure: >>>mMediaOriginal: " + media);
            }
            int angle = mediaObject.getShowAngle();
            RectF showRectF = new RectF(inputRectF);
            // A quarter turn swaps the rect's pixel width and height about its center: with a 16:9
            // preview, x 0.25–0.75 and y 0.25–0.75 become about x 0.36–0.64 and y 0.06–0.94.
            if (angle == 90 || angle == 270) {
                //旋转后的展示范围更改
                Matrix matrix = new Matrix();
                float realWidth = 1080, realHeight = (int) (1080 / previewAspect);
                RectF realRectF = new RectF(showRectF.left * realWidth, showRectF.top * realHeight, showRectF.right * realWidth, showRectF.bottom * realHeight);
                matrix.postRotate(-angle, realRectF.centerX(), realRectF.centerY());
                matrix.mapRect(realRectF, realRectF);
                showRectF.set(realRectF.left / realWidth, realRectF.top / realHeight, realRectF.right / realWidth, realRectF.bottom / realHeight);
            }
            data.putExtra("show", showRectF);
            data.putExtra("crop", mediaCropRectF);
            data.putExtra("flip", mediaObject.getFlipType() != null ? mediaObject.getFlipType().ordinal() : 0);
        }
        // Trim start goes back in seconds, and the angle comes from the edited copy, not from the
        // original.
        data.putExtra("trim_start", TimeUtils.ms2s(trimStart));
        data.putExtra("angle", sceneList.get(0).getAllMedia().get(0).getShowAngle());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * This screen edits one media outside any project, so it holds no parameter handler; nothing
     * asks it for one.
     */
    @Override
    public EditDataHandler getParamHandler() {
        // Returns null, so any caller must handle a missing handler.
        return null;
    }

    @Override
    public int getCurrentPosition() {
        // The player's position converted to ms; 0 once the view has been released.
        return videoView == null ? 0 : TimeUtils.s2ms(videoView.getCurrentPosition());
    }

    /**
     * The media's length on the timeline in ms (the trim window moves within it).
     */
    @Override
    public int getDuration() {
        return totalDuration;
    }

    // read arguments
    private boolean readIntent() {
        Intent intent = getIntent();
        MediaObject mediaObject = intent.getParcelableExtra("media");
        if (mediaObject == null) {
            finish();
            return true;
        }
        this.trimStart = TimeUtils.s2ms(mediaObject.getTrimStart());
        // The window length comes from "trim_time" and falls back to the media's duration without
        // speed applied; a negative value hides the trim layout.
        this.trimDuration = intent.getIntExtra("trim_time", TimeUtils.s2ms(mediaObject.getDurationNoneSpeed()));
        if (this.trimDuration < 0) {
            findViewById(R.id.mTrimLayout).setVisibility(View.GONE);
        }
        media = intent.getParcelableExtra("media_original");
        previewAspect = intent.getFloatExtra("preview_asp", 0);
        // The defaults of 1 make a missing container size fail the check below.
        containerWidth = intent.getIntExtra("container_width", 1);
        containerHeight = intent.getIntExtra("container_height", 1);
        // The clip rect is cleared on the incoming media before it is copied, so the copy starts
        // without a clip.
        mediaObject.setClipRect(null);

        if (media == null || containerWidth <= 1 || containerHeight <= 1) {
            finish();
            return true;
        }
        //计算clipAspectRatio
        RectF cRectF = media.getClipRectF();
        if (cRectF != null && !cRectF.isEmpty()) {
            // The crop ratio comes from the original's clip rect if it has one, otherwise from its
            // show rect, otherwise from its pixel size. For example, a show rect 0.5 wide and 0.5
            // tall under a 16:9 preview gives about 1.78.
            cropAspect = cRectF.width() / cRectF.height();
        } else {
            cRectF = media.getShowRectF();
            if (cRectF != null && !cRectF.isEmpty()) {
                //展示范围与预览界面比例有关，转换为真实的图片范围比例
                cropAspect = cRectF.width() / cRectF.height() * previewAspect;
            } else {
                cropAspect = media.getWidth() * 1.0f / media.getHeight();
            }
        }
        if (media.checkIsLandRotate()) {
            // A landscape-rotated original has its sides swapped, so the ratio is inverted: 1.78
            // becomes about 0.56.
            cropAspect = 1 / cropAspect;
        }
        Log.e(tag, "initIntent: " + cropAspect);
        // Only the copy goes into the scene, so edits here never touch the object taken from the
        // intent.
        mediaObject = mediaObject.copy();
        final Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        sceneList.add(scene);
        totalDuration = TimeUtils.s2ms(mediaObject.getDuration());

        return false;
    }

    private void initInterceptionView() {
        // The overlay's init returns the scale for this window length, which becomes the global
        // scale; this is why savedState is put back on leave.
        UiSizeConfig.setScale(interceptionView.init(trimDuration));
        thumbnailGroup.setScreenWidth((int) (interceptionView.getLeftValue() * 2));
        thumbnailGroup.zoomChange();
    }

    private void updatePreviewRatio() {
        // Assumes a non-zero container height, which holds because this runs from post after
        // layout.
        previewRatio = videoContainer.getWidth() * 1.0f / videoContainer.getHeight();
        rebuildPreview();
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    @Override
    public String getTime(int milliSecond) {
        // Negative times show as 0.
        return TimeFormatUtils.formatTime(Math.max(0, milliSecond), true, true);
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void onVideoPause() {
        if (videoView == null) return;
        videoView.pause();
        // The play button comes back only for video.
        playButton.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Puts back the global scale that initInterceptionView replaced.
        UiSizeConfig.setScale(savedState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intercept_and_crop);
        // The scale is saved before anything can replace it.
        savedState = UiSizeConfig.scale;

        if (readIntent()) return;

        initView();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the player released before the fields are set to null; the null
        // checks elsewhere then make late callbacks do nothing.
        stopPlayback();

        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }

        if (thumbnailGroup != null) {
            thumbnailGroup.recycler();
        }

        // Pairs with the initExecutor call in init.
        TaskExecutor.getInstance().release();
    }

    @Override
    public void onSeekTo(int position, boolean b) {
        // The player seek is clamped to 0..totalDuration: -500 becomes 0, and 12000 becomes 10000
        // when the duration is 10000. The flag b decides whether the timeline scrolls to follow.
        int seekPosition = Math.max(0, Math.min(position, totalDuration));
        if (videoView != null) {
            videoView.seekTo(TimeUtils.ms2s(seekPosition));
        }
        if (b) {
            scrollTimelineTo(position);
        }
    }

    @Override
    public void clickView(View view) {
        // Handles rotate, the two mirror buttons and reset; every edit except reset enables the
        // reset controls.
        int viewId = view.getId();
        if (viewId == R.id.ivRotate) {
            resetButton.setEnabled(true);
            resetText.setEnabled(true);
            onRotate();
        } else if (viewId == R.id.ivMirrorUpdown) {
            resetButton.setEnabled(true);
            resetText.setEnabled(true);
            MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
            // Vertical becomes none, both becomes horizontal, and anything else becomes vertical
            // only; the left-right branch below mirrors this with the axes swapped.
            if (mediaObject.getFlipType() == FlipType.FLIP_TYPE_VERTICAL) {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (mediaObject.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
            mediaObject.refresh();
        } else if (viewId == R.id.ivMirrorLeftright) {
            resetButton.setEnabled(true);
            resetText.setEnabled(true);
            MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
            if (mediaObject.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL) {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (mediaObject.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
            mediaObject.refresh();
        } else if (viewId == R.id.ivReset) {
            // Reset restores angle 0, a copy of the default crop and no flip, then rebuilds the
            // preview. It relies on defaultCropRect having been set by the first prepare.
            MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
            mediaObject.setShowAngle(0);
            mediaObject.setShowRectF(new RectF(defaultCropRect));
            mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
            rebuildPreview();
            resetButton.setEnabled(false);
            resetText.setEnabled(false);
            cropView.setShowRectF(defaultCropRect);
        }
    }
}
