/*
 * Lets the user crop, rotate and mirror the first media item of a scene over a looping preview,
 * then hands the result back through CropCallback. onAttach reads the arguments, and onCreateView
 * then runs loadMedia, bindProportionButtons, setupViews and setupPlayer in that order.
 * setupPlayer maps the media's stored clip into displayed-frame coordinates as cropRect, clears
 * the clip and builds the preview. When the player reports prepared, revealPreview applies the
 * crop mode to the CropView. onSure maps the drawn crop back to source coordinates and writes it
 * as the clip, while cover mode instead crops and saves the image file. cropReady, cropRect and
 * media are shared by every handler, and clickView ignores taps until cropReady is set again.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.demo.picture.PictureFileHelper;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.VideoOb;
import com.dalrivio.lite.crop.CropView;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

import java.util.List;

/**
 * 裁剪
 */
public class CropFragment extends BaseFragment {

    private VirtualVideoView playerView;
    private CropView cropView;
    private VirtualVideo virtualVideo;
    private View resetButton;
    private RadioGroup cropModeGroup;
    private Scene scene;
    private VideoOb videoOb;
    private MediaObject media;
    private PreviewFrameLayout previewFrame;
    /**
     * Width-to-height ratio of the preview frame, with the sides swapped when the media is
     * land-rotated; set in setupViews and restored by the reset action.
     */
    private double previewAspect;
    /**
     * Crop in displayed-frame coordinates, not source coordinates; an empty rect makes
     * applyCropMode start from the full frame.
     */
    private RectF cropRect;
    //暂停时的裁剪区域
    private RectF pausedCrop = null;

    /**
     * Preview angle taken from the "rotate" argument; -1 when the argument is absent, in which
     * case setupPlayer keeps the media's angle.
     */
    private int rotate;
    //锁定旋转
    private boolean lockAngle;
    //旋转角度
    private int savedShowAngle;
    /**
     * Crop mode, and on the next line the flip type, as captured by setupPlayer before any edit;
     * the reset action in clickView restores both.
     */
    private int savedCropMode;
    private FlipType savedFlipType;
    /**
     * True once applyCropMode has configured the crop view. Every action that rebuilds the preview
     * clears it, and clickView ignores taps until the prepared callback runs applyCropMode again.
     */
    private boolean cropReady;

    /**
     * Set by cancel and confirm; once set, onPause and onResume no longer hide or show the crop
     * view.
     */
    private boolean confirmed = false;

    /**
     * False only when the "show_proportion" argument says so; the proportion row is then hidden
     * and applyCropMode keeps the current rect's ratio instead of a preset.
     */
    private boolean showProportion = true;

    /**
     * Read from "hide_crop_view"; when true the crop view is never made visible, neither on
     * prepare nor on resume.
     */
    private boolean hideCropView = false;

    //长宽比
    private float defaultCropAsp = 1;
    //初始地裁剪区域
    private RectF initialCrop;
    //预览起始位置,默认0.1
    private float extProgress;
    //隐藏镜像按钮
    private boolean hideMirror;
    private CropCallback callback;
    /**
     * Cover mode: startPlayback returns at once, and onSure crops the image file instead of
     * writing a clip rect.
     */
    private boolean isCover = false;

    /**
     * Spaces the nine proportion buttons evenly by giving each the same left margin. The margin
     * comes from TimeUtils.getItemMargin, fed with the measured width of the "original" button and
     * 6 dp of padding on each side.
     */
    private void adjustButtonMargins() {
        int btnPaddingDp = 6;

        final int totalButtons = 9;
        int marginLeft;
        int totalWidth;
        int paddingPx;

        // A measure spec of 0 is UNSPECIFIED, so the button reports the width it wants before
        // layout has run.
        $(R.id.rbCropOriginal).measure(0, 0);
        totalWidth = $(R.id.rbCropOriginal).getMeasuredWidth();

        paddingPx = CoreUtils.dip2px(context, btnPaddingDp);

        marginLeft = TimeUtils.getItemMargin(
                totalButtons, totalWidth, paddingPx, paddingPx);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) $(R.id.rbCropOriginal).getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        $(R.id.rbCropOriginal).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.rbCropFree).getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        $(R.id.rbCropFree).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.rbProportion1x1).getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        $(R.id.rbProportion1x1).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.rbProportion169).getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        $(R.id.rbProportion169).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.rbProportion916).getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        $(R.id.rbProportion916).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.rbProportion43).getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        $(R.id.rbProportion43).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.rbProportion34).getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        $(R.id.rbProportion34).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.rbProportion67).getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        $(R.id.rbProportion67).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.rbProportion45).getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);
        $(R.id.rbProportion45).setLayoutParams(params);

    }

    /**
     * 不显示比例选项的裁剪
     *
     * @param cover 是否为封面裁剪
     * @param asp   锁定比例,大于0有效
     */
    public static CropFragment newInstance(Scene scene, boolean hideMirror, Boolean cover, float asp) {
        // Leaves "rotate" and "param_default_crop_asp" unset, so onAttach reads -1 for both; cover
        // is unboxed by putBoolean and must not be null.
        CropFragment cropFragment = new CropFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_extra_scene", scene);
        bundle.putBoolean("hide_mirror", hideMirror);
        bundle.putBoolean("PARAM_COVER", cover);
        //锁定比例 大于0有效
        bundle.putFloat("lock_asp", asp);
        bundle.putBoolean("show_proportion", false);
        cropFragment.setArguments(bundle);
        return cropFragment;
    }

    /**
     * 指定默认裁剪比例的裁剪
     */
    public static CropFragment newInstanceWithCropAsp(Scene scene, float asp, float extProgress, boolean lockAngle, int rotate) {
        // show_proportion is left unset and so defaults to true; loadMedia may turn asp into a
        // preset crop mode when the media has no real clip yet.
        CropFragment cropFragment = new CropFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_extra_scene", scene);
        bundle.putFloat("param_default_crop_asp", asp);
        bundle.putInt("rotate", rotate);
        bundle.putBoolean("lock_angle", lockAngle);
        bundle.putFloat("extra_ext_progress", extProgress);
        cropFragment.setArguments(bundle);
        return cropFragment;
    }

    /**
     * 只有旋转角度的裁剪
     */
    public static CropFragment newInstanceWithRotation(Scene scene, boolean lockAngle, int rotate) {
        // With no default aspect, defaultCropAsp is -1 and loadMedia skips the preset mapping;
        // rotate only sets the preview angle in setupPlayer.
        CropFragment cropFragment = new CropFragment();
        Bundle args = new Bundle();
        args.putInt("rotate", rotate);
        args.putParcelable("intent_extra_scene", scene);
        args.putBoolean("lock_angle", lockAngle);
        cropFragment.setArguments(args);
        return cropFragment;
    }

    /**
     * 旋转图片
     *
     * @param reset true 旋转180度,否则旋转90度
     */
    private void rotateMedia(boolean reset) {
        // Show and clip rects are cleared so the rebuilt preview shows the whole frame. On a 90°
        // turn the crop view is hidden and its crop saved into cropRect for the next
        // applyCropMode. The frame aspect then follows the orientation: a 1920x1080 source that
        // becomes land-rotated gets 1080/1920 = 0.5625.
        if (media == null) {
            return;
        }
        int showAngle = media.getShowAngle();
        media.setShowRectF(null);
        media.setClipRectF(null);
        // The cover image hides the preview while it is rebuilt; revealPreview fades it out once
        // the player is prepared.
        $(R.id.ivVideoCover).setVisibility(View.VISIBLE);
        if (reset) {
            media.setShowAngle(showAngle + 180);
        } else {
            cropView.setVisibility(View.INVISIBLE);
            media.setShowAngle(showAngle + 90);
            cropRect = cropView.getCrop();
        }
        if (isLandRotated()) {//横向旋转了
            previewFrame.setAspectRatio(
                    (double) media.getHeight() / media.getWidth());
        } else {
            previewFrame.setAspectRatio(
                    (double) media.getWidth() / media.getHeight());
        }
    }

    /**
     * Runs from the prepared callback, after every rebuild. It checks the radio button for the
     * stored mode and reapplies that mode, which also sets cropReady back to true.
     */
    private void revealPreview() {
        syncCropModeButton();
        applyCropMode(videoOb.getCropMode());

        View coverView = $(R.id.ivVideoCover);
        coverView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_out));
        coverView.setVisibility(View.GONE);
    }

    /**
     * Tears down the player and virtual video, then builds a fresh single-media scene from media,
     * so angle and flip changes on media show up. A build failure is only printed, so no prepared
     * callback follows it.
     */
    private void rebuildPreview() {
        playerView.reset();
        virtualVideo.reset();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        virtualVideo.addScene(scene);
        try {
            virtualVideo.build(playerView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode codes shared with applyCropMode and the select handlers: 1 free, 2 1:1, -1 16:9, -2
     * 9:16, 3 4:3, 4 3:4, 5 6:7, 6 4:5; any other value, 0 included, checks the "original" button.
     */
    private void syncCropModeButton() {
        if (videoOb.getCropMode() == 1) {
            cropModeGroup.check(R.id.rbCropFree);
        } else if (videoOb.getCropMode() == 2) {
            cropModeGroup.check(R.id.rbProportion1x1);
        } else if (videoOb.getCropMode() == -1) {
            cropModeGroup.check(R.id.rbProportion169);
        } else if (videoOb.getCropMode() == -2) {
            cropModeGroup.check(R.id.rbProportion916);
        } else if (videoOb.getCropMode() == 3) {
            cropModeGroup.check(R.id.rbProportion43);
        } else if (videoOb.getCropMode() == 4) {
            cropModeGroup.check(R.id.rbProportion34);
        } else if (videoOb.getCropMode() == 5) {
            cropModeGroup.check(R.id.rbProportion67);
        } else if (videoOb.getCropMode() == 6) {
            cropModeGroup.check(R.id.rbProportion45);
        } else {
            cropModeGroup.check(R.id.rbCropOriginal);
        }
    }

    /**
     * Clears the selected flag on all nine buttons, so the handler that runs next can highlight
     * only its own button.
     */
    private void clearProportionSelection() {
        $(R.id.rbCropOriginal).setSelected(false);
        $(R.id.rbCropFree).setSelected(false);
        $(R.id.rbProportion1x1).setSelected(false);
        $(R.id.rbProportion169).setSelected(false);
        $(R.id.rbProportion916).setSelected(false);
        $(R.id.rbProportion43).setSelected(false);
        $(R.id.rbProportion34).setSelected(false);
        $(R.id.rbProportion67).setSelected(false);
        $(R.id.rbProportion45).setSelected(false);
    }

    /**
     * Uses clickability rather than enabled state; onMove reads isClickable to enable reset only
     * once.
     */
    private void setResetEnabled(boolean isOk) {
        if (isOk) {
            resetButton.setClickable(true);
        } else {
            resetButton.setClickable(false);
        }

    }

    /**
     * Bounds are the displayed frame, so width and height swap when land-rotated. Each preset is
     * passed as applyAspect(1, height/width), so mode -1 (16:9) gives 9/16. Mode 0 uses the
     * frame's own ratio: a 1920x1080 frame gives 1/(1920/1080) = 0.5625.
     */
    private void applyCropMode(int cropMode) {
        RectF rect;
        if (isLandRotated()) {
            rect = new RectF(0.0F, 0.0F, media.getHeight(), media.getWidth());
        } else {
            rect = new RectF(0.0F, 0.0F, media.getWidth(), media.getHeight());
        }
        videoOb.setCropMode(cropMode);
        // Select handlers empty cropRect before calling, so a new proportion always starts from
        // the full frame here.
        if (cropRect.isEmpty()) {
            cropRect = new RectF(rect);
        }
        cropView.initialize(cropRect, rect, 0);
        cropReady = true;
        if (showProportion) {
            cropView.applyAspectText(getText(R.string.preview_crop).toString());
            if (cropMode == 2) {
                cropView.applySquareAspect();
            } else if (cropMode == 0) {
                cropView.applyAspect(1.0F, 1.0F / (rect.width() / rect.height()));
            } else if (cropMode == -1) {
                cropView.applyAspect(1.0F, 9.0F / 16.0F);
            } else if (cropMode == -2) {
                cropView.applyAspect(1.0F, 16.0F / 9.0F);
            } else if (cropMode == 3) {
                cropView.applyAspect(1.0F, 3.0F / 4.0F);
            } else if (cropMode == 4) {
                cropView.applyAspect(1.0F, 4.0F / 3.0F);
            } else if (cropMode == 5) {
                cropView.applyAspect(1.0F, 7.0F / 6.0F);
            } else if (cropMode == 6) {
                cropView.applyAspect(1.0F, 5.0F / 4.0F);
            } else {
                cropView.applyFreeAspect();
            }
        } else {
            // cropRect was replaced by the bounds just above if it was empty, so this keeps the
            // current crop's own ratio; a 960x540 crop gives applyAspect(1, 0.5625).
            float asp = cropRect.width() / cropRect.height();
            cropView.applyAspect(1.0f, 1.0f / asp);//原比例
            cropView.setCanMove(true);
        }
        //比例
        if (lockAsp > 0) {
            // Applied after the mode's aspect, so a positive lock always wins; note the argument
            // order here is (lockAsp, 1), not (1, ratio).
            cropView.applyAspect(lockAsp, 1.0f);
        }
    }

    /**
     * true gives the vertical flip type and false the horizontal one, both computed by TimeUtils
     * from the current flip; cropRect is left unchanged and the preview is rebuilt.
     */
    private void mirrorMedia(boolean reset) {
        if (reset) {
            media.setFlipType(TimeUtils.getVerticalFlipType(media));
        } else {
            media.setFlipType(TimeUtils.getHorizontalFlipType(media));
        }

        rebuildPreview();
        startPlayback();
    }

    private boolean isLandRotated() {
        return media.checkIsLandRotate();
    }

    private void pausePlayback() {
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
        // Decodes the play icon on every call and shows it over the crop view, whether or not
        // playback was running.
        cropView.setStatebmp(BitmapFactory.decodeResource(getResources(), R.drawable.btn_play));
    }


    private void loadMedia() {
        media = scene.getAllMedia().get(0);
        // Rounds the angle down to a multiple of 90 within one turn: 450 gives 90, and 100 gives
        // 90.
        media.setShowAngle(media.getAngle() % 360 / 90 * 90);
        media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);


        // The VideoOb tag holds the crop mode; one is created and stored back on media when
        // missing, so the mode survives across calls.
        videoOb = (VideoOb) media.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(media.getMediaPath());
            media.setTag(videoOb);
        }
        List<AnimationGroup> animGroupList = media.getAnimGroupList();
        // Only when there is exactly one valid animation group is its first object kept; onSure
        // resets animation only in that case.
        if (animGroupList != null && animGroupList.size() == 1 && animGroupList.get(0).isValid()) {
            animationObject = animGroupList.get(0).getAnimationObjectList().get(0);
        }
        // 裁剪预览时不应用动画
        media.setAnimationList(null);

        RelativeLayout llRotateMirror = $(R.id.llRotateMirror);
        if (hideMirror) {
            llRotateMirror.setVisibility(View.GONE);
        }
        if (!showProportion) {
            $(R.id.ivProportionLayout).setVisibility(View.GONE);
        }
        // Maps a default aspect to a preset only when the mode is free or original and the clip is
        // missing, empty, or within 1 px of the full internal size. Checks run in order 1, 9/16,
        // 16/9, then the source ratio, so a 1920x1080 source with 16/9 gets mode -1, not 0; any
        // other ratio falls back to free.
        if (defaultCropAsp > 0 && (videoOb.getCropMode() == 1 || videoOb.getCropMode() == 0)) {
            if (media.getClipRectF() == null || media.getClipRectF().isEmpty() ||
                    (Math.abs(media.getClipRectF().width() - media.getWidthInternal()) < 1
                            && Math.abs(media.getClipRectF().height() - media.getHeightInternal()) < 1)) {
                if (Math.abs(defaultCropAsp - 1) < 0.01f) {
                    videoOb.setCropMode(2);
                } else if (Math.abs(defaultCropAsp - 0.5625F) < 0.01F) {
                    videoOb.setCropMode(-2);
                } else if (Math.abs(defaultCropAsp - 16f / 9f) < 0.01F) {
                    videoOb.setCropMode(-1);
                } else if (Math.abs(defaultCropAsp - (float) media.getWidth() / (float) media.getHeight()) < 0.01f) {
                    videoOb.setCropMode(0);
                } else {
                    videoOb.setCropMode(1);
                    if (defaultCropAsp > 0) {
                        cropRect = new RectF();
                    }
                }
            }
        }
        // With a "media_asp" argument and no real clip, MiscUtils.fixClipRect computes an integer
        // rect for that aspect and the source size and stores it as the clip, which setupPlayer
        // then reads into cropRect.
        if (media.getClipRectF() == null || media.getClipRectF().isEmpty() || (media.getClipRectF().width() == media.getWidth() && media.getClipRectF().height() == media.getHeight())) {
            if (-1.0f != mediaAsp) {
                cropRect = new RectF();
                Rect rect = new Rect();
                MiscUtils.fixClipRect(mediaAsp, media.getWidth(), media.getHeight(), rect);
                media.setClipRectF(new RectF(rect));

            }
        } else if (-1.0f != mediaAsp) {
            cropRect = new RectF();
        }
    }

    /**
     * The single animation object found in loadMedia; null when the media had no animation group
     * or more than one.
     */
    private AnimationObject animationObject;

    /**
     * In cover mode nothing starts and no icon is shown. Otherwise the pause icon is shown and
     * cleared 500 ms later.
     */
    private void startPlayback() {
        if (isCover) {
            return;
        }
        playerView.start();
        cropView.setStatebmp(BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_pause));
        cropView.postDelayed(()-> clearStateBitmap(), 500);
    }

    private void clearStateBitmap() {
        cropView.setStatebmp(null);
    }

    private void setupPlayer() {
        virtualVideo = new VirtualVideo();
        playerView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Player errors raise a toast and return true.
            public boolean onPlayerError(int arg0, int arg1) {
                onToast(R.string.preview_error);
                return true;
            }

            public void onPlayerCompletion() {
            }

            // Dismisses the progress dialog and shows the crop view unless hidden, then reveals
            // the preview, which reapplies the crop mode.
            public void onPlayerPrepared() {
                DialogToastUtils.dismissProgress();
                if (!hideCropView) {
                    cropView.setVisibility(View.VISIBLE);
                    cropView.setUnAbleBorder();
                }
                revealPreview();
            }

            public void onGetCurrentPosition(float arg0) {
            }

        });
        int width = media.getWidth();
        int height = media.getHeight();
        RectF tmpClip;
        // Turns the source clip into displayed coordinates. At 90° with width 1920, clip
        // (0,0,960,1080) becomes (0,960,1080,1920); the variable named bottom holds the top edge.
        // At 180° on 1920x1080, (100,0,1000,1080) becomes (920,0,1820,1080).
        if (media.getShowAngle() != 0) {
            // A missing clip maps from zeros to a rect with no width, which applyCropMode treats
            // as empty and replaces with the full frame.
            RectF clip = media.getClipRectF() != null ? media.getClipRectF() : new RectF();
            tmpClip = new RectF();
            if (media.getShowAngle() == 90) {
                float left = clip.top;
                float bottom = width - clip.right;
                float right = left + clip.height();
                float top = bottom + clip.width();
                tmpClip.set(left, bottom, right, top);
            } else if (media.getShowAngle() == 180) {
                float left = width - clip.right;
                float top = height - clip.bottom;
                float right = left + clip.width();
                float bottom = top + clip.height();
                tmpClip.set(left, top, right, bottom);
            } else if (media.getShowAngle() == 270) {
                float left = height - clip.bottom;
                float top = clip.left;
                float right = left + clip.height();
                float bottom = top + clip.width();
                tmpClip.set(left, top, right, bottom);
            } else {
                tmpClip.set(clip);
            }
            cropRect = new RectF(tmpClip);
        } else {
            // A null clip gives an all-zero rect here, which is likewise treated as empty.
            cropRect = new RectF(media.getClipRectF());
        }

        FlipType flipType = media.getFlipType();
        // Flips mirror the rect across the source height and width. Horizontally with width 1920,
        // left 100 and right 500 become left 1420 and right 1820.
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL || flipType ==
                FlipType.FLIP_TYPE_VERTICAL) {
            float temp = cropRect.bottom;
            cropRect.bottom = height - cropRect.top;
            cropRect.top = height - temp;
        }
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL || flipType ==
                FlipType.FLIP_TYPE_HORIZONTAL) {
            float temp = cropRect.left;
            cropRect.left = width - cropRect.right;
            cropRect.right = width - temp;
        }
        // Snapshot of the mapped crop that the reset action restores.
        initialCrop = new RectF(cropRect);
        setResetEnabled(false);
        savedShowAngle = media.getShowAngle();
        savedCropMode = videoOb.getCropMode();
        savedFlipType = media.getFlipType();
        // The preview shows the whole frame while the crop is drawn by the crop view; onSure
        // writes the new clip back.
        media.setClipRectF(null);
        media.setShowRectF(null);

        // The preview angle comes from the "rotate" argument, not from the angle saved above. It
        // is -1 when no factory passed it, and the angle saved above is kept.
        if (rotate != -1) {
            media.setShowAngle(rotate);
        }
        rebuildPreview();
        // Looping keeps the preview running while the user adjusts the crop.
        playerView.setAutoRepeat(true);
    }


    private void bindProportionButtons() {
        // cropModeGroup must be set before the first prepared callback, since syncCropModeButton
        // checks buttons on it.
        cropModeGroup = $(R.id.rgCropProportionLine);
        $(R.id.rbCropOriginal).setOnClickListener(view -> selectOriginalCrop(view));
        $(R.id.rbCropFree).setOnClickListener(view -> selectFreeCrop(view));
        $(R.id.rbProportion1x1).setOnClickListener(view -> selectRatio1x1(view));
        $(R.id.rbProportion169).setOnClickListener(view -> selectRatio169(view));
        $(R.id.rbProportion916).setOnClickListener(view -> selectRatio916(view));
        $(R.id.rbProportion43).setOnClickListener(view -> selectRatio43(view));
        $(R.id.rbProportion34).setOnClickListener(view -> selectRatio34(view));
        $(R.id.rbProportion67).setOnClickListener(view -> selectRatio67(view));
        $(R.id.rbProportion45).setOnClickListener(view -> selectRatio45(view));
    }

    private void setupViews() {
        ((TextView) $(R.id.tvTitle)).setText((getResources().getString(R.string.vemultitrack_cancel)));
        $(R.id.tvTitle).setOnClickListener((view) -> onCancelClick(view));
        $(R.id.btnSure).setOnClickListener((view) -> onSureClick(view));

        playerView = $(R.id.vvMediaPlayer);
        cropView = $(R.id.cvVideoCrop);
        resetButton = $(R.id.tvResetAll);
        previewFrame = $(R.id.rlVideoCropFramePreview);
        cropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cropView.setIcropListener(new CropView.ICropListener() {

            @Override
            public void onPlayState() {
                if (playerView.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }

            }

            @Override
            public void onMove() {
                // Enables reset the first time the crop differs from the unrotated source size.
                if (!resetButton.isClickable() && (cropView.getCrop().width() != media.getWidth() || cropView.getCrop().height() != media.getHeight())) {
                    setResetEnabled(true);
                }
            }
        });
        // Saved so that the reset action can restore the frame after rotations have changed it.
        if (isLandRotated()) {
            previewAspect = (double) media.getHeight() / media.getWidth();

        } else {
            previewAspect = (double) media.getWidth() / media.getHeight();
        }
        previewFrame.setAspectRatio(previewAspect);
        previewFrame.setOnClickListener((view) -> onPreviewClick(view));

        adjustButtonMargins();
    }

    /**
     * Tapping the preview frame toggles play and pause, the same as the crop view's own play-state
     * callback.
     */
    private void onPreviewClick(View view) {
        if (playerView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Each proportion handler follows one pattern: highlight its button, clear cropReady, empty
     * cropRect so the crop starts from the full frame, then apply its mode code. This one applies
     * mode 2, 1:1, and also enables reset.
     */
    private void selectRatio1x1(View view) {
        clearProportionSelection();
        $(R.id.rbProportion1x1).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(2);
        setResetEnabled(true);
    }

    /**
     * Mode -1 is 16:9; applyCropMode passes 9/16 for it.
     */
    private void selectRatio169(View view) {
        clearProportionSelection();
        $(R.id.rbProportion169).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(-1);
    }

    /**
     * Mode -2 is 9:16; applyCropMode passes 16/9 for it.
     */
    private void selectRatio916(View view) {
        clearProportionSelection();
        $(R.id.rbProportion916).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(-2);
    }

    /**
     * Mode 3 is 4:3; applyCropMode passes 3/4.
     */
    private void selectRatio43(View view) {
        clearProportionSelection();
        $(R.id.rbProportion43).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(3);
    }

    /**
     * Mode 4 is 3:4; applyCropMode passes 4/3.
     */
    private void selectRatio34(View view) {
        clearProportionSelection();
        $(R.id.rbProportion34).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(4);
    }

    /**
     * Mode 5 is 6:7; applyCropMode passes 7/6.
     */
    private void selectRatio67(View view) {
        clearProportionSelection();
        $(R.id.rbProportion67).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(5);
    }

    /**
     * Mode 6 is 4:5; applyCropMode passes 5/4.
     */
    private void selectRatio45(View view) {
        clearProportionSelection();
        $(R.id.rbProportion45).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(6);
    }

    /**
     * Reports (null, null) as the cancel result; confirmed stops onPause and onResume from
     * toggling the crop view.
     */
    private void onCancelClick(View view) {
        cropReady = false;
        confirmed = true;
        if (callback != null) {
            callback.onCropResult(null, null);
        }
    }

    /**
     * 保存裁剪后的封面
     *
     * @param path 图片路径
     * @param crop 裁剪区域
     */
    private void saveCroppedCover(String path, RectF crop) {
        // Decodes the file at the first media's size and cuts out the crop with truncated
        // coordinates: (10.7, 20.2, 510.9, 300.5) gives x 10, y 20, width 500, height 280.
        // createBitmap throws if that region leaves the bitmap. If saveBitmap gives no uri, a PNG
        // temp file is tried. A null decode means no callback at all.
        MediaObject mediaObject = scene.getAllMedia().get(0);
        Bitmap bitmap = PictureFileHelper.decodeBitmap(context, path,
                mediaObject.getWidth(), mediaObject.getHeight());
        if (bitmap != null) {
            Bitmap croppedBitmap = Bitmap.createBitmap(
                    bitmap, (int) crop.left, (int) crop.top, (int) crop.width(), (int) crop.height()
            );
            Uri uri = PictureFileHelper.saveBitmap(context, croppedBitmap);
            if (uri == null) {//保存失败时改用文件路径保存
                String str = StoragePaths.getTempFile("cover_" + TimeUtils.getTimeStamp() + ".png");
                try {
                    BitmapUtils.saveBitmapToFile(croppedBitmap, true, 100, str);
                    uri = Uri.parse(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (callback != null) {
                callback.onCropResult(null, uri != null ? uri.toString() : null);
            }
            bitmap.recycle();
            croppedBitmap.recycle();
        }
    }

    private void onSureClick(View view) {
        onSure();
    }

    /**
     * Maps the crop back to source coordinates, the inverse of setupPlayer. At 90° with width
     * 1920, (0,960,1080,1920) gives (0,0,960,1080).
     */
    private void onSure() {
        pausePlayback();
        RectF r = cropView.getCrop();
        if (isCover) {//封面
            String coverPortrait = scene.getAllMedia().get(0).getMediaPath();
            saveCroppedCover(coverPortrait, r);
            return;
        }
        RectF resultRectF;
        int width = media.getWidth();
        int height = media.getHeight();
        int showAngle = media.getShowAngle();
        //根据旋转角度设置裁剪区域
        if (showAngle == 90) {
            resultRectF = new RectF(width - (r.bottom), r.left, width - (r.top), r.right);
        } else if (showAngle == 180) {
            resultRectF = new RectF(width - (r.right), height - (r.bottom), width - (r.left), height - (r.top));
        } else if (showAngle == 270) {
            resultRectF = new RectF(r.top, height - (r.right), r.bottom, height - (r.left));
        } else {
            resultRectF = new RectF(r.left, r.top, r.right, r.bottom);
        }
        //判断是否反转了 对应裁剪的区域
        FlipType flipType = media.getFlipType();
        // Runs after the rotation mapping and mirrors its two edges across the source height.
        // With height 1080, top 100 and bottom 500 give top 580 and bottom 980.
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL) {
            float temp = resultRectF.bottom;
            resultRectF.bottom = height - resultRectF.top;
            resultRectF.top = height - temp;
        }
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL || flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            float temp = resultRectF.left;
            resultRectF.left = width - resultRectF.right;
            resultRectF.right = width - temp;
        }
        // The clip is written onto the media of the scene held by this fragment, which the
        // callback then receives.
        media.setClipRectF(resultRectF);
        media.setShowRectF(null);
        VideoOb videoOb = this.videoOb;

        if (null != videoOb) {
            MediaAnimParam animParam = videoOb.getAnimParam();
            // Animation is reset only when an anim parameter exists and loadMedia found a single
            // animation object.
            if (null != animParam && null != animationObject) {
                TimeUtils.resetAnimation(context, media, animParam, defaultCropAsp);
            }
        }
        if (callback != null) {
            callback.onCropResult(scene, null);
        }
        confirmed = true;
    }

    @Override
    public void onAttach(Context context) {
        // Argument defaults: rotate, the default crop aspect, media_asp and lock_asp are -1,
        // show_proportion true, and the preview start 0.1. The fragment works on the scene
        // returned by copy(); the arguments must contain a scene, since copy() is called on it.
        super.onAttach(context);
        removeIfNoContainer = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            scene = arguments.getParcelable("intent_extra_scene");
            scene = scene.copy();

            rotate = arguments.getInt("rotate", -1);
            defaultCropAsp = arguments.getFloat("param_default_crop_asp", -1);
            showProportion = arguments.getBoolean("show_proportion", true);
            hideCropView = arguments.getBoolean("hide_crop_view", false);
            extProgress = arguments.getFloat("extra_ext_progress", 0.1F);

            hideMirror = arguments.getBoolean("hide_mirror", false);
            isCover = arguments.getBoolean("PARAM_COVER", false);

            mediaAsp = arguments.getFloat("media_asp", -1.0f);
            lockAngle = arguments.getBoolean("lock_angle", false);

            lockAsp = arguments.getFloat("lock_asp", -1.0f);
        }

    }

    private float mediaAsp;
    private float lockAsp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Order matters: loadMedia needs rootView and sets media, setupViews reads media and sets
        // playerView, and setupPlayer registers its listener on that playerView.
        rootView = inflater.inflate(R.layout.fragment_edit_pad_crop, container, false);
        loadMedia();
        bindProportionButtons();
        setupViews();
        setupPlayer();
        // Values below 0.1 are raised to 0.1 before seeking.
        if (extProgress < 0.1f) {
            extProgress = 0.1f;
        }
        playerView.seekTo(extProgress);
        return rootView;
    }

    @Override
    public void onDestroy() {

        // recycle is also called from onDestroyView; the nulled fields make the second call do
        // nothing.
        recycle();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        recycle();
        super.onDestroyView();
    }

    /**
     * Stops and cleans up the player, then resets the virtual video; both are nulled so later
     * calls skip them.
     */
    private void recycle() {

        if (playerView != null) {
            playerView.stop();
            playerView.cleanUp();
            playerView = null;
        }

        if (virtualVideo != null) {

            virtualVideo.reset();
            virtualVideo = null;
        }
    }

    @Override
    public void onPause() {
        if (cropView != null) {
            // Keeps the current crop so onResume can restore it; the crop view is hidden unless
            // the user has already confirmed or cancelled.
            pausedCrop = cropView.getCrop();
            if (!confirmed) {
                cropView.setVisibility(View.INVISIBLE);
            }
        }
        pausePlayback();
        super.onPause();

    }

    @Override
    public void onResume() {
        // Restores the saved crop within the full frame bounds and shows the crop view again.
        if (pausedCrop != null) {
            cropRect = new RectF(pausedCrop);
            RectF bounds = isLandRotated() ? new RectF(0.0F, 0.0F, media.getHeight(), media.getWidth())
                    : new RectF(0.0F, 0.0F, media.getWidth(), media.getHeight());
            cropView.initialize(cropRect, bounds, 0);
            // Stays hidden after confirm or cancel, and when hide_crop_view was set.
            if (!confirmed && !hideCropView) {
                cropView.setVisibility(View.VISIBLE);
            }
        }

        super.onResume();
    }

    /**
     * Mode 0 keeps the frame's own ratio; like 1:1, this also enables reset.
     */
    private void selectOriginalCrop(View view) {
        clearProportionSelection();
        $(R.id.rbCropOriginal).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(0);
        setResetEnabled(true);
    }

    /**
     * Mode 1 lets the crop take any ratio.
     */
    private void selectFreeCrop(View view) {
        clearProportionSelection();
        $(R.id.rbCropFree).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(1);
    }

    /**
     * Handles reset, rotate and the two mirror controls, and only once cropReady is true. Reset
     * restores cropRect, angle, flip and crop mode from the snapshots and applies that mode before
     * rebuilding. Rotate is refused with a toast when lockAngle is set.
     */
    public void clickView(@NonNull View v) {
        int vId = v.getId();
        if (!cropReady) {
            return;
        }
        pausePlayback();

        if (vId == R.id.tvResetAll) {
            cropReady = false;
            cropRect = new RectF(initialCrop);
            media.setShowAngle(savedShowAngle);
            media.setFlipType(savedFlipType);
            applyCropMode(savedCropMode);
            media.setShowRectF(null);
            media.setClipRectF(null);
            previewFrame.setAspectRatio(previewAspect);
            setResetEnabled(false);
            rebuildPreview();
            startPlayback();
        } else if (vId == R.id.ivRotate) {
            if (lockAngle) {
                onToast(getString(R.string.locking_angle_prompt));
            } else {
                cropReady = false;
                rotateMedia(false);
                rebuildPreview();
                startPlayback();
                setResetEnabled(true);
            }

        } else if (vId == R.id.ivMirrorUpdown) {// 上下镜像
            cropReady = false;
            mirrorMedia(true);
            setResetEnabled(true);
        } else if (vId == R.id.ivMirrorLeftright) {// 左右镜像
            cropReady = false;
            mirrorMedia(false);
            setResetEnabled(true);
        }


    }

    /**
     * Cancel reports (null, null), confirm reports (scene, null), and cover mode reports (null,
     * saved uri string or null).
     */
    public interface CropCallback {
        void onCropResult(Scene scene, String cover);
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    public CropFragment() {
        // Required empty public constructor
    }

}
