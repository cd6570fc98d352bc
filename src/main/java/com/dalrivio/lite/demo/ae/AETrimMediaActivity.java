/*
 * Presents one media clip for choosing a fixed-length play window and, optionally, a crop box,
 * rotation and flip, then returns a Scene with the edited media to the caller. launch packs the
 * scene, crop ratio and window length into the Intent; onCreate reads them, takes the first media
 * and its tag as the trim state, wires the trim strip and views, and builds the preview from a
 * copy of the media. When the player is prepared, the crop box is laid out, and on the first
 * prepare the thumbnail strip is built through the handler. Trim-strip callbacks update videoOb,
 * the position callback keeps playback inside that window, and the confirm button maps the crop
 * box back to source coordinates before returning the result.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.TrimConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.crop.CropView;
import com.dalrivio.publik.BaseActivity;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.ui.extrangseekbar.VideoTrimFixedView;
import com.dalrivio.publik.utils.DialogUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.ViewAnimHelper;

public class AETrimMediaActivity extends BaseActivity {

    private final String TAG = AETrimMediaActivity.class.getSimpleName();

    private Scene scene;
    /**
     * Replaced on every rebuildPreview; the rotate and mirror buttons change it in place, and
     * saving reads its angle and flip type.
     */
    private MediaObject workingMedia; // 用于预览的副本
    /**
     * First media of the incoming scene; it receives the final clip rect, time range, angle and
     * flip type and is sent back.
     */
    private MediaObject mediaObject;

    private TrimConfiguration trimConfig;
    private CropView cropView;
    /**
     * Read from the Intent with a default of 1.0; passed to fixClipRect and, inverted, to
     * cropView.setAspect.
     */
    private float cropAspectRatio = 1.0f;

    /**
     * Fixed window length in seconds; the Intent value is capped in onCreate by the media duration
     * and handed to the trim strip in milliseconds.
     */
    private float singleTrimDuration = 0;
    /**
     * onCreate sets both before initView runs, so the crop view is shown. cropHidden also decides
     * in onPlayerPrepared whether the crop box is recomputed.
     */
    private boolean cropEnabled = false, cropHidden = true;


    /**
     * Rotation in degrees that rotateMedia advances in 90-degree steps; saving overwrites it with
     * the preview copy's angle.
     */
    private int showAngle = 0;

    private float aspectRatio;
    /**
     * Starts as the clip rect in display coordinates from computeShowRect and is replaced when the
     * player is prepared; rotation and mirroring rewrite it.
     */
    private RectF cropRect;
    private VirtualVideo virtualVideo;
    /**
     * Trim state: nStart/nEnd are trim-strip positions, while rStart/rEnd and TStart/TEnd are
     * scaled by the media speed. It comes from the media tag or is built in resetTrimState.
     */
    private VideoOb videoOb;

    private VirtualVideoView previewView;
    private PreviewFrameLayout previewFrame;
    private View resetAllView;
    private ImageView playerStateIcon;
    /**
     * When set, togglePlayback seeks to the trim start before playing and clears it.
     */
    private boolean seekPending;
    private TextView remainDurationText, frontTimeText, behindTimeText;

    /**
     * Makes the thumbnail strip get built only after the first prepare.
     */
    private boolean firstPrepare = true;

    private final int msgUpdateThumb = 106;
    /**
     * Created during field initialisation on the thread that constructs the activity; it delivers
     * the thumbnail message and runs the delayed crop-box setup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgUpdateThumb) {
                buildThumbVideo((MediaObject) msg.obj);
            }
        }
    };

    private View rotateButton;
    private VideoTrimFixedView trimView;
    /**
     * Builds a separate VirtualVideo from a fresh copy of mediaObject, with the clip cleared and
     * the full intrinsic range, so the strip shows the whole clip. The ratio comes from the
     * preview's video size, for example 1920x1080 gives about 1.78. When videoOb exists, its
     * TStart in milliseconds is the strip's starting position.
     */
    private void buildThumbVideo(MediaObject mediaObject) {
        float ratio = (0.0f + previewView.getVideoWidth()) / previewView.getVideoHeight();
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        MediaObject item = this.mediaObject.copy();
        item.setClipRect(null);
        item.setTimeRange(0, item.getIntrinsicDuration());
        scene.addMedia(item);
        video.addScene(scene);
        if (videoOb != null) {
            trimView.setVirtualVideo(ratio, video, TimeUtils.secondsToMs(singleTrimDuration), TimeUtils.secondsToMs(videoOb.TStart));
        } else {
            trimView.setVirtualVideo(ratio, video, TimeUtils.secondsToMs(singleTrimDuration));
        }
        trimView.setStartThumb();
        // Seeks the preview a quarter second past the trim start so a frame inside the window
        // shows.
        previewView.seekTo(videoOb.nStart + 0.25f);
    }



    private int trimDuration = 2;
    private final boolean trimEnabled = true;
    /**
     * Needs trimConfig, cropEnabled and cropHidden set first, which onCreate does. It wires the
     * rotate button, the crop listener, the custom button texts and colour, and the play toggles.
     */
    private void initView() {
        resetAllView = $(R.id.tvResetAll);
        rotateButton = $(R.id.btnRotate);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateMedia();
            }
        });
        TrimConfiguration config = trimConfig;
        String leftText = config.buttonCancelText;
        String rightText = config.buttonConfirmText;
        int buttonColor = config.buttonColor;


        previewFrame = $(R.id.rlPreview_player);
        previewView = $(R.id.epvPreview);
        cropView = $(R.id.cvVideoCrop);

        if (cropEnabled) {
            if (cropHidden) {
                cropView.setVisibility(View.GONE);
            } else {
                cropView.setVisibility(View.VISIBLE);
                cropView.setCanMove(true);
                cropView.setIcropListener(new CropView.ICropListener() {
                    @Override
                    public void onMove() {
                        // The reset marker is only set while the reset view is not enabled and the
                        // crop box no longer matches the full width or height of the preview copy.
                        if (!resetAllView.isEnabled()) {
                            RectF rect = cropView.getCrop();
                            if (rect.width() != workingMedia.getWidth() || rect.height() != workingMedia.getHeight()) {
                                setResetSelected(true);
                            }
                        }
                    }

                    @Override
                    public void onPlayState() {
                        togglePlayback();
                    }
                });
            }
        } else {
            cropView.setVisibility(View.GONE);
        }
        previewFrame.setAspectRatio(aspectRatio);
        previewView.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        previewView.setBackgroundColor(getResources().getColor(R.color.veliteuisdk_black));
        // A colour of 0 leaves the layout's own background.
        if (buttonColor != 0)
            $(R.id.public_menu_cancel).setBackgroundColor(buttonColor);

        // A null text keeps the layout text; when text is given, the drawables are removed so only
        // the text shows.
        if (rightText != null) {
            Button btnRight = (ExtButton) $(R.id.ebtnSure);
            btnRight.setText(rightText);
            btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (leftText != null) {
            Button btnLeft = (ExtButton) $(R.id.ebtnCancel);
            btnLeft.setText(leftText);
            btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        previewFrame.setOnClickListener(playClickListener);
        playerStateIcon = $(R.id.ivPlayerState);
        playerStateIcon.setOnClickListener(playClickListener);
        remainDurationText = $(R.id.tvRemainDuration);
        frontTimeText = $(R.id.tvInterceptFrontTime);
        behindTimeText = $(R.id.tvInterceptBehindTime);
        previewView.setOnPlaybackListener(playerListener);
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            togglePlayback();

        }
    };

    private long lastSeekTime = 0;
    /**
     * Throttles seeks from the trim strip: a request seeks when it is under 500 ms or more than
     * 150 ms away from the last seek. With a last seek at 2000 ms, a request at 2100 is skipped
     * and one at 2200 seeks.
     */
    private void onSeekRequest(long progress) {
        int time = (int) (progress);
        if (time < 500 || Math.abs(lastSeekTime - time) > 150) {
            if (previewView != null)
                previewView.seekTo(TimeUtils.msToSeconds(time));
            lastSeekTime = time;
        }
    }

    /**
     * The play icon is shown even if the player was already paused.
     */
    private void pauseVideo() {
        if (previewView.isPlaying())
            previewView.pause();
        playerStateIcon.setImageResource(R.drawable.veliteuisdk_btn_play);
        playerStateIcon.setVisibility(View.VISIBLE);
    }

    private void playVideo() {
        previewView.start();
        ViewAnimHelper.hideWithFade(this, playerStateIcon);
    }

    /**
     * Both values are in milliseconds; the remaining label shows their difference.
     */
    private void updateTimeLabels(long front, long behind) {
        frontTimeText.setText(getTime((int) front));
        behindTimeText.setText(getTime((int) behind));
        remainDurationText.setText(getTime((int) (behind - front)));
    }

    /**
     * start and end are trim-strip times in milliseconds. nStart/nEnd keep timeline time, while
     * the source times are multiplied by speed. At speed 2, start 3000 ms gives StartTime 6000 ms,
     * which feeds rStart and TStart. The call does nothing until both mediaObject and videoOb
     * exist.
     */
    private void onTrimChanged(long start, long end) {
        if (mediaObject == null || videoOb == null)
            return;
        videoOb.nStart = TimeUtils.longMsToSeconds(start);
        videoOb.nEnd = TimeUtils.longMsToSeconds(end);
        float speed = mediaObject.getSpeed();
        int StartTime = (int) (start * speed);
        videoOb.rStart = TimeUtils.msToSeconds(StartTime);
        int EndTime = (int) (end * speed);
        videoOb.rEnd = TimeUtils.msToSeconds(EndTime);
        videoOb.TStart = TimeUtils.msToSeconds(StartTime);
        videoOb.TEnd = TimeUtils.msToSeconds(EndTime);
        updateTimeLabels(start, end);
    }

    private void setResetSelected(boolean selected) {
        resetAllView.setSelected(selected);
    }


    private boolean isLandRotated() {
        return workingMedia.checkIsLandRotate();
    }

    /**
     * The copy has no clip or show rect, so the preview shows the whole frame with the current
     * showAngle; the crop lives only in cropView until saving.
     */
    private MediaObject copyMediaForPreview() {
        MediaObject item = mediaObject.copy();
        item.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        item.setClipRectF(null);
        item.setShowRectF(null);
        item.setShowAngle(showAngle);
        return item;
    }

    /**
     * Converts a source-space clip rect into the rotated display space, swapping width and height
     * at 90 and 270. At 90 degrees with width 1920, clip (100,200,500,400) becomes left 200 and
     * top 1420, which gives (200,1420,400,1820). Angles other than 90, 180 and 270 copy the rect
     * unchanged.
     */
    private RectF computeShowRect(MediaObject item) {
        RectF srcRect = item.getClipRectF();
        if (item.getShowAngle() != 0) {
            int width = item.getWidth();
            int height = item.getHeight();
            RectF tempRect = new RectF();
            if (item.getShowAngle() == 90) {
                float left = srcRect.top;
                float top = width - srcRect.right;
                tempRect.set(left, top, left + srcRect.height(), top + srcRect.width());
            } else if (item.getShowAngle() == 180) {
                float left = width - srcRect.right;
                float top = height - srcRect.bottom;
                tempRect.set(left, top, left + srcRect.width(), top + srcRect.height());
            } else if (item.getShowAngle() == 270) {
                float left = height - srcRect.bottom;
                float top = srcRect.left;
                tempRect.set(left, top, left + srcRect.height(), top + srcRect.width());
            } else {
                tempRect.set(srcRect);
            }
            return new RectF(tempRect);
        } else {
            return new RectF(srcRect);
        }
    }

    /**
     * Rebuilds the preview from a fresh copy of mediaObject with crop cleared and the full
     * intrinsic range. Trimming is enforced by the position callback, not by this range. A build
     * failure is printed and the loading dialog closed, so the preview can stay empty.
     */
    private void rebuildPreview() {
        previewView.reset();
        virtualVideo.reset();
        Scene scene = VirtualVideo.createScene();
        workingMedia = copyMediaForPreview();
        workingMedia.setTimeRange(0, workingMedia.getIntrinsicDuration());
        scene.addMedia(workingMedia);
        virtualVideo.addScene(scene);
        try {
            // Auto-repeat combines with the position callback to keep looping the chosen window.
            previewView.setAutoRepeat(true);
            previewView.setPreviewAspectRatio(0);
            virtualVideo.build(previewView);
        } catch (InvalidStateException ex) {
            ex.printStackTrace();
            DialogUtils.dismissDialog();
        }
    }

    /**
     * Called from onCreate and the reset button. An existing videoOb is kept, so a reset restores
     * the crop, angle and flip of the preview copy but keeps the chosen window. virtualVideo is
     * created only once.
     */
    private void resetTrimState() {
        if (videoOb == null) {
            videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 0, null, 0);
        }
        mediaObject.setTimeRange(videoOb.TStart, videoOb.TEnd);

        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        rebuildPreview();
    }

    /**
     * Width over height as a float; for example, 1080x1920 gives 0.5625.
     */
    private void updatePreviewFrameAspect(int width, int height) {
        previewFrame.setAspectRatio((width + 0.0f) / (height + 0.0f));
    }

    /**
     * context must be an Activity because of the cast. The extra keys are the ones onCreate reads,
     * and the result arrives under requestCode.
     */
    static void launch(Context context, Scene scene, float fixedTrimDuration, float cropAspectRatio, int requestCode) {
        Intent intent = new Intent(context, AETrimMediaActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("crop_aspectratio", cropAspectRatio);
        intent.putExtra("param_singlefixtrim_duration", fixedTrimDuration);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * Bound to btnRotate. The angle wraps from 270 to 0, the preview is rebuilt from mediaObject
     * with the new angle, and the loading dialog stays up until the player is prepared or the
     * build fails.
     */
    private void rotateMedia() {
        if (previewView.isPlaying()) {
            previewView.pause();
        }
        cropRect.setEmpty();

        showAngle = showAngle + 90;
        showAngle = showAngle % 360;

        DialogUtils.showLoading(this, R.string.veliteuisdk_isloading);

        rebuildPreview();
    }

    /**
     * Bound to ivRotate. Unlike rotateMedia, it turns the current preview copy in place and
     * rebuilds the player without a new scene. The crop box is hidden because it is laid out again
     * for the new orientation.
     */
    private void rotatePreviewClip() {
        if ((workingMedia) == null) {
            return;
        }

        int showAngle = workingMedia.getShowAngle();
        workingMedia.setShowRectF(null);
        workingMedia.setClipRectF(null);
        workingMedia.setShowAngle((showAngle + 90) % 360);

        cropRect = TimeUtils.rotateCropRect(cropView.getCrop(), cropView.getPhoto());

        cropView.setVisibility(View.GONE);//旋转后，需要重新获取裁剪框

        double rat;
        // A 1920x1080 copy that is rotated sideways gets the frame ratio 1080/1920 = 0.5625.
        if (isLandRotated()) {
            rat = (double) workingMedia.getHeight() / workingMedia.getWidth();
        } else {
            rat = (double) workingMedia.getWidth() / workingMedia.getHeight();
        }

        previewFrame.setAspectRatio(rat);

        previewView.build();
        previewView.seekTo(videoOb.nStart);
    }

    /**
     * Every click pauses playback first, including ones that no branch handles.
     */
    @Override
    public void clickView(View view) {
        super.clickView(view);
        final int id = view.getId();

        // 操作时暂停播放
        pauseVideo();

        if (id == R.id.btnRight) {//保存
            RectF cropRect = cropView.getCrop();
            // A null or empty crop box keeps whatever clip rect mediaObject already had.
            if (cropRect != null && !cropRect.isEmpty()) {
                int width = mediaObject.getWidth();
                int height = mediaObject.getHeight();
                // 计算裁剪区域
                showAngle = workingMedia.getShowAngle();
                RectF temp;
                // Maps the crop box from display space back to source coordinates using
                // mediaObject's size. At 180 degrees with 1920x1080, box (100,100,500,400) becomes
                // (1420,680,1820,980).
                if (showAngle == 90) {
                    float left = width - cropRect.bottom;
                    float top = cropRect.left;
                    temp = new RectF(left, top, left + cropRect.height(), top + cropRect.width());
                } else if (showAngle == 180) {
                    float left = width - cropRect.right;
                    float top = height - cropRect.bottom;
                    temp = new RectF(left, top, left + cropRect.width(), top + cropRect.height());
                } else if (showAngle == 270) {
                    float left = cropRect.top;
                    float top = height - cropRect.right;
                    temp = new RectF(left, top, left + cropRect.height(), top + cropRect.width());
                } else {
                    temp = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
                }
                mediaObject.setClipRectF(temp);
            }

            // 更新时间范围
            if (videoOb != null) {
                mediaObject.setTimeRange(videoOb.TStart, videoOb.TEnd);
            }

            Intent intent = new Intent();
            mediaObject.setShowAngle(showAngle);
            mediaObject.setFlipType(workingMedia.getFlipType());
            // The result wraps only this media under the same extra key that launch uses.
            Scene scene = new Scene();
            scene.addMedia(mediaObject);
            intent.putExtra("intent_extra_scene", scene);
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        } else if (id == R.id.btnLeft) {
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        } else if (id == R.id.tvResetAll) {// 重置
            // Clearing cropHidden makes the next prepare recompute and show the crop box.
            cropHidden = false;
            cropView.setVisibility(View.GONE);

            resetTrimState();

            setResetSelected(false);
        } else if (id == R.id.ivRotate) {// 旋转
            cropHidden = false;
            rotatePreviewClip();
            setResetSelected(true);
        } else if (id == R.id.ivMirrorUpdown) {// 上下翻转
            // Mirrors the box vertically within the photo and truncates to whole pixels. With
            // photo height 1080 and a box top 100, height 300, the new box spans 680 to 980.
            RectF cropRect = new RectF(cropView.getCrop());
            float top = (int) (cropView.getPhoto().height() - cropRect.top);
            float bottom = (int) (top - cropRect.height());
            this.cropRect.set(cropRect.left, bottom, cropRect.right, top);
            flipMedia(true);
            setResetSelected(true);
        } else if (id == R.id.ivMirrorLeftright) {// 左右翻转
            // Mirrors the box horizontally the same way. With photo width 1920 and a box from 100
            // to 500, the new box spans 1420 to 1820.
            RectF cropRect = new RectF(cropView.getCrop());
            float right = (int) (cropView.getPhoto().width() - cropRect.left);
            float left = (int) (right - cropRect.width());
            this.cropRect.set(left, cropRect.top, right, cropRect.bottom);
            flipMedia(false);
            setResetSelected(true);
        }
    }

    /**
     * Changes only the preview copy's flip type; saving copies it to mediaObject.
     */
    private void flipMedia(boolean updown) {
        if (updown) {
            workingMedia.setFlipType(TimeUtils.getVerticalFlipType(workingMedia));
        } else {
            workingMedia.setFlipType(TimeUtils.getHorizontalFlipType(workingMedia));
        }
        previewView.build();
        previewView.seekTo(0);
    }



    private void togglePlayback() {
        // Brought to the front so the icon stays above the crop view.
        playerStateIcon.bringToFront();
        if (previewView.isPlaying()) {
            pauseVideo();
        } else {
            if (seekPending) {
                previewView.seekTo(videoOb.nStart);
                seekPending = false;
            }
            playVideo();
        }
    }

    private PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        private boolean firstFrame = true;

        @Override
        public void onPlayerPrepared() {// 播放器初始化
            // The frame follows the size the player reports, which reflects the current rotation.
            updatePreviewFrameAspect(previewView.getVideoWidth(), previewView.getVideoHeight());

            if (videoOb != null) {
                updateTimeLabels(TimeUtils.secondsToMs(videoOb.nStart),
                        TimeUtils.secondsToMs(videoOb.nEnd));
            }

            // The source rect is the full media in display orientation. fixClipRect fills clipRect
            // for cropAspectRatio within those dimensions, and setup waits 300 ms before
            // initialising the crop view and closing the loading dialog.
            if (!cropHidden) {
                RectF srcRect;
                if (workingMedia.checkIsLandRotate()) {
                    srcRect = new RectF(0, 0, workingMedia.getHeight(),
                            workingMedia.getWidth());
                } else {
                    srcRect = new RectF(0, 0, workingMedia.getWidth(),
                            workingMedia.getHeight());
                }
                Rect clipRect = new Rect();
                if (workingMedia.checkIsLandRotate()) {
                    MiscUtils.fixClipRect(
                            cropAspectRatio,
                            workingMedia.getHeight(),
                            workingMedia.getWidth(),
                            clipRect);
                } else {
                    MiscUtils.fixClipRect(
                            cropAspectRatio,
                            workingMedia.getWidth(),
                            workingMedia.getHeight(),
                            clipRect);
                }
                cropRect = new RectF(clipRect);
                final RectF sourceRect = srcRect;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cropView.initialize(cropRect, sourceRect, 0);
                        cropView.setAspect(1.f, 1 / cropAspectRatio);

                        if (!firstFrame)
                            cropView.setLockSize(true);
                        cropView.setCanMove(true);
                        cropView.setVisibility(View.VISIBLE);

                        DialogUtils.dismissDialog();
                    }
                }, 300);
            } else {
                // With no recompute, the crop view is only shown again and the dialog closed.
                cropView.setVisibility(View.VISIBLE);
                DialogUtils.dismissDialog();
            }

            // The thumbnail strip is built through a handler message, so it runs after this
            // callback returns.
            if (firstPrepare) {
                firstPrepare = false;
                MediaObject temp = mediaObject.copy();
                temp.setTimeRange(videoOb.TStart, videoOb.TEnd);
                handler.sendMessage(handler.obtainMessage(msgUpdateThumb, temp));
            }
        }

        @Override
        public boolean onPlayerError(int what, int extra) {// 播放出错
            // Logs the codes, closes any loading dialog and shows a preview error toast.
            Log.e(TAG, "Player error:" + what + "," + extra);
            DialogUtils.dismissDialog();
            onToast(R.string.veliteuisdk_preview_error);
            return false;
        }

        @Override
        public void onGetCurrentPosition(float nCurProgress) {// 播放进度回调
            int progress = (int) (TimeUtils.secondsToMs(nCurProgress));
            if (progress < TimeUtils.secondsToMs(videoOb.nStart) - 50) {
                previewView.seekTo(videoOb.nStart);
            }
            if (progress > TimeUtils.secondsToMs(videoOb.nEnd)) {
                previewView.seekTo(videoOb.nStart);
            }
            trimView.setProgress(progress);
        }

        @Override
        public void onPlayerCompletion() {// 播放结束
            previewView.seekTo(videoOb.nStart);
            playerStateIcon.setImageResource(R.drawable.veliteuisdk_btn_play);
            playerStateIcon.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.veliteuisdk_alpha_in,
                R.anim.veliteuisdk_alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        cropEnabled = true;
        cropHidden = false;
        cropAspectRatio = intent.getFloatExtra("crop_aspectratio", 1.0f);
        super.onCreate(savedInstanceState);

        if (!BaseSdkEntry.isInitialized()){
            Log.e(AETrimMediaActivity.class.getSimpleName(), "onCreate: "+"SdkEntry not initialized!");
            finish();
            return;
        }

        setContentView(R.layout.velite_activity_ae_trim_layout);

        trimView = $(R.id.vtfv_fixed);

        firstPrepare = true;
        trimConfig = BaseSdkEntry.getSdkService().getTrimConfig();
        trimDuration = trimConfig.trimDuration1;
        singleTrimDuration = intent.getFloatExtra("param_singlefixtrim_duration", 1);
        scene = (Scene) intent.getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            Log.w(TAG, "Trim media object not exists!");
            onToast(R.string.veliteuisdk_file_not_found);
            finish();
            return;
        } else {
            mediaObject = (MediaObject) scene.getAllMedia().get(0);
            cropRect = computeShowRect(mediaObject);//上次裁剪完position和这次是有区别的，需要进行转换才能和这次的一致

            showAngle = mediaObject.getShowAngle();
            mediaObject.setShowAngle(showAngle);
            //判断单段视频时长
            float dur = VirtualVideo.getMediaInfo(mediaObject.getMediaPath(),
                    null);
            if (dur > 0) {
                // A 5-second request on a 3.2-second media becomes 3.2; if no positive duration is
                // found, the Intent value stays.
                singleTrimDuration = Math.min(dur, singleTrimDuration);
            }
        }

        // The tag may be null; resetTrimState then builds the trim state from the media's trim
        // range.
        videoOb = (VideoOb) mediaObject.getTag();
        aspectRatio = (float) mediaObject.getWidth()
                / mediaObject.getHeight();

        cropEnabled = true;

        showAngle = mediaObject.getShowAngle();


        trimView.setListener(new VideoTrimFixedView.OnTrimListener() {
            @Override
            public void OnChanged(long startTime, long endTime) {
                onTrimChanged(startTime, endTime);
            }

            @Override
            public void OnPause() {
                pauseVideo();
            }

            @Override
            public void OnSeek(long time) {
                onSeekRequest(time);
            }
        });

        // The order matters: initView needs trimConfig and aspectRatio, and resetTrimState needs
        // the preview views that initView finds.
        initView();

        setResetSelected(false);

        resetTrimState();

    }

    @Override
    protected void onDestroy() {
        if (previewView != null) {
            previewView.stop();
            previewView.cleanUp();
            previewView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }

        if (trimView != null) {
            trimView.recycle();
            trimView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewView != null) {
            pauseVideo();
        }
    }

}
