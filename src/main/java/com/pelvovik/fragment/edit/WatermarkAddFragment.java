/*
 * Drives the panel that places one image or video watermark over the editor preview and saves it
 * into the project. On open, loadWatermark pulls any existing watermark out of the video and edits
 * a copy, or starts a media pick whose path runs through onActivityResult, a crop screen,
 * onSceneSelected and a pool-thread thumbnail build, then back through the handler to
 * showWatermark. showWatermark builds a DragView in the host's container; drags, seek bars, align
 * and nudge buttons move it, and applyChanges copies its rect, angle, flip, alpha and scale into
 * collageInfo and the host's param handler. Confirm or back removes the DragView and puts the
 * param handler's watermark back into the video.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.DragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * 添加水印
 */
public class WatermarkAddFragment extends BaseFragment {
    /**
     * Cast from the attaching Context in onAttach; supplies duration, playhead, preview container,
     * param handler and editor video for the steps here.
     */
    private EditorHost editorHost;
    /**
     * The host's preview container, not this fragment's layout; showWatermark clears all its
     * children before adding the DragView.
     */
    private FrameLayout container;
    private DragView dragView; // 所有选择水印都通过DragView完成
    /**
     * The watermark being edited, null when none is on screen. loadWatermark sets it to a copy of
     * the param handler's one, the async build fills or updates it, and confirm, delete and back
     * reset it.
     */
    private CollageInfo collageInfo;

    private ExtSeekBar2 sizeSeekBar;
    private ExtSeekBar2 angleSeekBar;
    private ExtSeekBar2 alphaSeekBar;

    private ViewGroup positionLayout;

    private LinearLayout baseLayout;
    private View maskView;

    /**
     * size is the DragView scale, stored as the CollageInfo disf; minScale starts at 0.3 and is
     * replaced by the DragView's own minimum once one exists.
     */
    private float size = 0.2f, minScale = 0.3f;
    private final float maxScale = 3f;

    /**
     * Computed once at construction as 3 - 0.3 = 2.7; the size bar maps progress p of 100 to p /
     * 100 * 2.7 + minScale.
     */
    private final float scaleRange = maxScale - minScale;
    /**
     * Degrees, kept in 0..360 by the angle bar; the DragView takes it with the sign flipped
     * relative to the MediaObject.
     */
    private int angle = 0;
    private float alpha = 1f;
    /**
     * True until the first DragView is built, and that first build resets the watermark to scale
     * 0.9 in the centre. loadWatermark clears it for an existing watermark so its saved place is
     * kept.
     */
    private boolean firstShow = true;
    /**
     * Set after each applied change and cleared when the fragment is shown again; its negation is
     * passed as the second argument of each setWatermark call.
     */
    private boolean dirty = false;
    private boolean isPad = false;

    /**
     * Saved by deleteWatermark so the next picked watermark is centred where the deleted one was.
     */
    private RectF lastShowRect;

    /**
     * A flip in the DragView is written back through refreshUi like any other edit.
     */
    private void onMirrorChanged(DragView dragView, FlipType flipType) {
        refreshUi(false);
    }

    private WatermarkCallback callback;

    public interface WatermarkCallback {
        void onAdd();

        void onExit();

        void onDelete();

        void onRequestMedia();
    }

    private void updateSizeProgress() {
        // Example: size 0.9 with minScale 0.3 gives (0.6 / 2.7) * 100 = 22.2, cast to 22.
        sizeSeekBar.setProgress((int) ((size - minScale) / scaleRange * 100));
    }

    /**
     * Runs on a pool thread. The thumbnail is built from a copy with flip and angle reset so the
     * picture itself is upright, while the real object keeps those settings; the object is then
     * sized and timed and handed to the handler.
     */
    private void updateWatermarkInfo(MediaObject mediaObject) {
        String thumb = null;
        if (null != getContext()) {
            MediaObject mediaObject1 = mediaObject.copy();
            mediaObject1.setFlipType(FlipType.FLIP_TYPE_NONE);
            mediaObject1.setShowAngle(0);
            thumb = TimeUtils.createThumbnail(getContext(), mediaObject1);
        }

        if (isActive && !TextUtils.isEmpty(thumb)) {
            RectF showRect = new RectF(0, 0, 0.5f, 0.5f);
            // Keeps the media's aspect at a width of 0.5 of the preview; a 1920x1080 source gives
            // 0.5 / 1.778 = 0.281. The + 0.f forces float division.
            showRect.bottom = showRect.width() / (mediaObject.getWidth() / (mediaObject.getHeight() + 0.f));

            // offsetTo sets the top-left corner, and since showRect starts at the origin, left =
            // lastCX - w/2 puts its centre on the old centre. Example: last centre (0.5, 0.5) and
            // a 0.5 x 0.281 rect give left 0.25, top 0.359.
            if (lastShowRect != null && !lastShowRect.isEmpty()) {
                showRect.offsetTo(lastShowRect.centerX() - showRect.centerX(),
                        lastShowRect.centerY() - showRect.centerY());
            }


            mediaObject.setShowRectF(showRect);
            // Times here are seconds; the host reports milliseconds.
            float duration = TimeUtils.ms2s(editorHost.getDuration());
            // Uses the source from its start, for at most the length of the project.
            mediaObject.setTimeRange(0, Math.min(mediaObject.getIntrinsicDuration(), duration));

            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE)
                mediaObject.setClearImageDefaultAnimation(true);
            // Shown on the timeline from the current playhead to the end of the video.
            mediaObject.setTimelineRange(TimeUtils.ms2s(editorHost.getCurrentPosition()), duration);

            final String thumbPath = thumb;
            // This runs on a pool thread, so the fragment may have gone inactive while the
            // thumbnail was built. The handler passes the result to the thread that created this
            // fragment before collageInfo changes and showWatermark touches views.
            handler.post(() -> {
                if (isActive) {
                    // A first add builds a CollageInfo whose SubInfo holds the timeline range in
                    // ms and the media's hashCode as id; a replacement keeps the existing
                    // CollageInfo and its disf.
                    if (collageInfo == null) {
                        collageInfo = new CollageInfo(mediaObject, thumbPath, new SubInfo(
                                TimeUtils.s2ms(mediaObject.getTimelineFrom()),
                                TimeUtils.s2ms(mediaObject.getTimelineTo()), mediaObject.hashCode()));
                    } else {
                        collageInfo.setMedia(mediaObject, thumbPath);
                    }
                    // Showing goes through MSG_ADD, so showWatermark runs in a later message on
                    // the same thread.
                    handler.sendEmptyMessage(MSG_ADD);
                } else {
                    collageInfo = null;
                }
            });
        } else {
            // A missing thumbnail or an inactive fragment drops the watermark; this is posted too,
            // so collageInfo is only written on the handler's thread.
            handler.post(() -> collageInfo = null);
        }
    }

    /**************
     * 对齐方式
     *******************/
    private final View.OnClickListener clickListener = this::onAlignClick;


    /**
     * Coordinates are fractions of the preview, 0 to 1. Each button picks a centre that puts the
     * rect's edge on the matching side: centerX - left is half the width, so a rect 0.4 wide gets
     * centre x 0.2 for left and 1 - 0.2 = 0.8 for right. An unmatched id leaves target at (0, 0).
     */
    private void onAlignClick(View v) {
        // Nothing to align without a DragView or with an empty rect.
        if (null == dragView || dragView.getShowRectF().isEmpty())
            return;

        RectF rectF = dragView.getShowRectF();
        PointF target = new PointF();
        if (v.getId() == R.id.btn_left_top) {
            target.set(rectF.centerX() - rectF.left, rectF.centerY() - rectF.top);
        } else if (v.getId() == R.id.btn_right_top) {
            target.set(rectF.centerX() + 1 - rectF.right, rectF.centerY() - rectF.top);
        } else if (v.getId() == R.id.btn_left_center) {
            target.set(rectF.centerX() - rectF.left, 0.5f);
        } else if (v.getId() == R.id.btn_right_center) {
            target.set(rectF.centerX() + 1 - rectF.right, 0.5f);
        } else if (v.getId() == R.id.btn_left_bottom) {
            target.set(rectF.centerX() - rectF.left,
                    rectF.centerY() + 1 - rectF.bottom);
        } else if (v.getId() == R.id.btn_right_bottom) {
            target.set(rectF.centerX() + 1 - rectF.right,
                    rectF.centerY() + 1 - rectF.bottom);
        } else if (v.getId() == R.id.btn_center_top) {
            target.set(0.5f, rectF.centerY() - rectF.top);
        } else if (v.getId() == R.id.btn_center_bottom) {
            target.set(0.5f, rectF.centerY() + 1 - rectF.bottom);
        } else if (v.getId() == R.id.btn_center) {
            target.set(0.5f, 0.5f);
        }

        // Writing back through refreshUi makes the move count as a change.
        dragView.setCenter(target);
        refreshUi(false);
    }

    /**
     * Keeps thumbnail creation off the calling thread; updateWatermarkInfo returns the result
     * through the handler.
     */
    private void updateWatermarkAsync(MediaObject mediaObject) {
        ThreadPoolUtils.executeEx(() -> {
            updateWatermarkInfo(mediaObject);
        });
    }

    /******
     * 轻推 0.01
     **********/
    private void onNudgeClick(View v) {
        if (null == dragView || dragView.getShowRectF().isEmpty())
            return;

        // Each tap moves the centre by 0.01 of the preview size; nothing here clamps it to the
        // preview.
        RectF rectF = dragView.getShowRectF();
        PointF target = new PointF();
        if (v.getId() == R.id.btn_move_top) {
            target.set(rectF.centerX(), rectF.centerY() - 0.01f);
        } else if (v.getId() == R.id.btn_move_bottom) {
            target.set(rectF.centerX(), rectF.centerY() + 0.01f);
        } else if (v.getId() == R.id.btn_move_left) {
            target.set(rectF.centerX() - 0.01f, rectF.centerY());
        } else if (v.getId() == R.id.btn_move_right) {
            target.set(rectF.centerX() + 0.01f, rectF.centerY());
        }

        dragView.setCenter(target);
        refreshUi(false);
    }

    /**
     * 应用参数改变，如大小改变，alpha改变等
     *
     * @param confirm 是否移除拖拽控件
     */
    private void applyChanges(boolean confirm) {
        // Without a DragView nothing is read or written, not even the param handler.
        if (dragView != null) {
            int rotateAngle = dragView.getRotateAngle();
            // The param handler gets collageInfo, which may be null, before its media is updated
            // from the DragView below.
            editorHost.getParamHandler().setWatermark(collageInfo, !dirty);
            if (collageInfo != null) {
                MediaObject mediaObject = collageInfo.getMediaObject();
                mediaObject.setShowRectF(dragView.getSrcRectF());
                mediaObject.setAlpha(alpha);

                // Stored with the opposite sign of the DragView angle; showWatermark negates it
                // again when it builds a DragView.
                mediaObject.setShowAngle(-rotateAngle);
                mediaObject.setFlipType(dragView.getFlipType());
                collageInfo.setDisf(dragView.getDisf());
            }
            // confirm takes the DragView out of the preview and releases it, so later calls see
            // dragView as null.
            if (confirm) {
                container.removeView(dragView);
                dragView.recycle();
                dragView = null;
            }
        }
    }

    /**
     * Applies the DragView to the model, then re-reads scale and angle from collageInfo into the
     * seek bars so bar and view agree. With no DragView it clears the param handler's watermark
     * instead. Every call marks the panel dirty.
     */
    private void refreshUi(boolean confirm) {
        if (dragView != null) {
            applyChanges(confirm);
            if (collageInfo == null) {
                size = 0.2f;
                angle = 0;

                // setProgress here reaches the listeners below with fromUser false, so only the
                // fields change, not the DragView.
                sizeSeekBar.setProgress(0);
                angleSeekBar.setProgress(0);
            } else {
                MediaObject mediaObject = collageInfo.getMediaObject();
                size = collageInfo.getDisf();
                angle = mediaObject.getShowAngle();

                sizeSeekBar.setProgress((int) ((size - minScale) / scaleRange * 100));
                // Example: angle 90 gives progress 25.
                angleSeekBar.setProgress((int) (angle / 360f * 100));
            }
        } else {
            editorHost.getParamHandler().setWatermark(null, !dirty);
        }
        dirty = true;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        baseLayout = $(R.id.ll_base);
        sizeSeekBar = $(R.id.sb_size);


        angleSeekBar = $(R.id.sb_angle);

        alphaSeekBar = $(R.id.sb_alpha);

        positionLayout = $(R.id.ll_position);

        maskView = $(R.id.mask);

        {
            $(R.id.btn_left_top).setOnClickListener(clickListener);
            $(R.id.btn_right_top).setOnClickListener(clickListener);
            $(R.id.btn_left_bottom).setOnClickListener(clickListener);
            $(R.id.btn_left_center).setOnClickListener(clickListener);
            $(R.id.btn_right_center).setOnClickListener(clickListener);
            $(R.id.btn_right_bottom).setOnClickListener(clickListener);
            $(R.id.btn_center_top).setOnClickListener(clickListener);
            $(R.id.btn_center_bottom).setOnClickListener(clickListener);
            $(R.id.btn_center).setOnClickListener(clickListener);

            // 轻推
            $(R.id.btn_move_top).setOnClickListener(this::onNudgeClick);
            $(R.id.btn_move_bottom).setOnClickListener(this::onNudgeClick);
            $(R.id.btn_move_left).setOnClickListener(this::onNudgeClick);
            $(R.id.btn_move_right).setOnClickListener(this::onNudgeClick);

            // The alignment and nudge headings are hidden while their buttons stay active.
            $(R.id.tv_aligned).setVisibility(View.GONE);
            $(R.id.tv_nudge).setVisibility(View.GONE);
        }


        {
            sizeSeekBar.setHidePrompt();

            sizeSeekBar.setProgress((int) ((size - minScale) / scaleRange * 100));
            sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The model is only updated on release; dragging the bar just moves the
                    // DragView.
                    applyChanges(false);
                    dirty = true;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Inverse of the progress formula: with a max of 100, progress 22 gives 0.22 *
                    // 2.7 + 0.3 = 0.894. Progress set from code lands here too, so size is
                    // re-derived from the truncated progress.
                    size = progress / (seekBar.getMax() + 0f) * scaleRange + minScale;
                    // Only user drags move the DragView, so programmatic updates from refreshUi do
                    // not feed back into the view.
                    if (fromUser && dragView != null) {
                        dragView.setSize(size);
                    }
                }
            });
        }


        {
            angleSeekBar.setHidePrompt();

            angleSeekBar.setProgress((int) (angle / 360f * 100));
            angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    applyChanges(false);
                    dirty = true;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Example: progress 25 of a max of 100 gives 90 degrees.
                    angle = (int) (progress / (seekBar.getMax() + 0f) * 360);
                    if (fromUser && dragView != null) {
                        dragView.setAngle(angle);
                    }
                }

            });
        }

        {
            alphaSeekBar.setHidePrompt();

            alphaSeekBar.setProgress((int) (alpha * 100));
            alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    applyChanges(false);
                    dirty = true;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Alpha runs 0..1, progress over max.
                    alpha = progress / (seekBar.getMax() + 0f);
                    if (fromUser && dragView != null) {
                        dragView.setAlpha(alpha);
                    }
                }
            });
        }

    }

    /**
     * 平板响应
     */
    private void onSureClick(View v) {
        // The pad's confirm button leaves through the same path as back.
        onBackPressed();
    }

    /**
     * Puts collageInfo on the preview. It reads alpha, scale and angle from the model into the
     * fields, then either swaps image and flip on the existing DragView or builds a new one,
     * raises size to the DragView's minimum if needed and syncs through refreshUi.
     */
    private void showWatermark(CollageInfo collageInfo) {
        maskView.setVisibility(View.GONE);

        MediaObject mediaObject = collageInfo.getMediaObject();

        int[] width_heights = new int[]{container.getWidth(), container.getHeight()};
        RectF showRect = mediaObject.getShowRectF();

        alpha = mediaObject.getAlpha();
        size = collageInfo.getDisf();
        angle = mediaObject.getShowAngle();
        // Posted so the bars are set after the current message, once the fields hold the model's
        // values.
        angleSeekBar.post(this::updateAngleProgress);
        alphaSeekBar.post(this::updateAlphaProgress);

        // Fallback rect centred at (0.25, 0.25) when the model has none.
        if (showRect == null || showRect.isEmpty())
            showRect = new RectF(0, 0, 0.5f, 0.5f);

        // An existing DragView keeps its position, angle, scale and alpha; only flip and image
        // change.
        if (dragView != null) {
            dragView.setFlipType(mediaObject.getFlipType());
            dragView.setImageStyle(collageInfo.getThumbPath(), true);

        } else {
            // Takes the negated show angle, the saved scale, the container size in pixels and the
            // rect centre as a fraction.
            dragView = new DragView(container.getContext(), -mediaObject.getShowAngle(), collageInfo.getDisf(),
                    width_heights, new PointF(showRect.centerX(), showRect.centerY()),
                    collageInfo.getThumbPath(), mediaObject.getFlipType());
            dragView.setControl(true);
            dragView.setAlpha(alpha);
            dragView.setDelListener(this::onDragDelete);

            // From here minScale follows the DragView, so the size bar maps from its minimum.
            minScale = dragView.getMinScale();

            dragView.setMirrorListener(this::onMirrorChanged);
            // on touch up refresh ui
            dragView.setTouchListener(new DragView.TouchCallback() {
                @Override
                public void onTouchChanged(DragView view) {
                }

                @Override
                public void onTouchFinished(DragView view) {
                    refreshUi(false);
                }
            });
            Log.e(fragmentId, "initDrag: >>> " + firstShow + " " + dragView.getShowRectF());

            SubInfo subInfo = collageInfo.getSubInfo();
            // The SubInfo id becomes the view id.
            if (subInfo != null)
                dragView.setId(subInfo.getId());

            // Any earlier view in the host container is removed so only this DragView shows.
            container.removeAllViews();
            container.addView(dragView);

            // The first watermark of this panel opens at scale 0.9 in the preview centre, ignoring
            // the rect from updateWatermarkInfo.
            if (firstShow) {
                firstShow = false;
                size = 0.9f;
                sizeSeekBar.setProgress((int) ((size - minScale) / scaleRange * 100));
                dragView.setSize(size);

                PointF target = new PointF();
                target.set(0.5f, 0.5f);
                dragView.setCenter(target);
            }
        }

        minScale = dragView.getMinScale();
        // Keeps the scale at or above the DragView minimum; a restored disf of 0.2 with minimum
        // 0.3 becomes 0.3.
        if (size < minScale) {
            size = minScale;
            dragView.setSize(size);
        }
        refreshUi(false);

        sizeSeekBar.post(WatermarkAddFragment.this::updateSizeProgress);
    }

    private void updateAngleProgress() {
        // abs keeps a negative angle from giving a negative progress.
        angleSeekBar.setProgress(Math.abs((int) (angle / 360f * 100)));
    }

    private void updateAlphaProgress() {
        alphaSeekBar.setProgress((int) (alpha * 100));
    }

    /**
     * The DragView's delete control takes the same path as an outside delete.
     */
    private void onDragDelete(DragView dragView) {
        deleteWatermark();
    }

    /***********
     * 水印操作面板
     *********/
    public void confirmWatermark() {
        // refreshUi(true) writes the DragView into the param handler and removes it; the param
        // handler's watermark is then what gets saved.
        refreshUi(true);
        collageInfo = editorHost.getParamHandler().getWatermark();

        if (null != collageInfo) {
            // Stretches the timeline range over the whole video, 0 to the duration in seconds.
            collageInfo.fixMediaLine(0, TimeUtils.ms2s(editorHost.getDuration()));
            DataManager.insertWatermark(editorHost.getEditorVideo(), collageInfo);
        }
        collageInfo = null;
        editorHost.exitEdit(false);
        // The mask shows again when no watermark is on the preview.
        maskView.setVisibility(View.VISIBLE);
    }

    public void deleteWatermark() {
        // Only logs unless the view is built and a watermark is being edited.
        if (null != positionLayout && null != collageInfo) {
            // Kept for the next add; see updateWatermarkInfo.
            lastShowRect = dragView.getSrcRectF();

            container.removeView(dragView);
            dragView.recycle();
            dragView = null;

            // With dragView null, this clears the param handler's watermark.
            refreshUi(false);
            maskView.setVisibility(View.VISIBLE);

            collageInfo = null;

            if (callback != null)
                callback.onDelete();
        } else {
            Log.e(fragmentId, "onDelete: " + positionLayout + " " + collageInfo);
        }

    }

    /**
     * Before onCreateView positionLayout is null and this returns without switching panels.
     */
    public void showPositionPanel() {
        if (null == positionLayout)
            return;
        positionLayout.setVisibility(View.VISIBLE);
        baseLayout.setVisibility(View.GONE);
    }
    /**
     * Back to the base panel and a new pick; 600 is the request code handled in onActivityResult,
     * and on pads the host picks through onRequestMedia.
     */
    public void showSelectMedia(){
        positionLayout.setVisibility(View.GONE);
        baseLayout.setVisibility(View.VISIBLE);

        if (isPad) {
            callback.onRequestMedia();
        } else {
            SelectMediaActivity.selectMedia(getContext(), 2,true,600,false);
        }
    }
    public void onAddWatermarkClick() {
        positionLayout.setVisibility(View.GONE);
        baseLayout.setVisibility(View.VISIBLE);

        // A pick starts only when nothing is being edited.
        if (null == collageInfo) {
            // The project's watermark is taken out of the video while a new one is picked, as
            // loadWatermark takes it out while it is edited.
            DataManager.removeWatermark(editorHost.getEditorVideo(), editorHost.getParamHandler().getWatermark());
            editorHost.getEditor().refresh();
            if (isPad) {
                callback.onRequestMedia();
            } else {
                SelectMediaActivity.selectMedia(getContext(), 2,true,600,false);
            }
        } else {
            Log.e(fragmentId, "onWatermark:  error: " + collageInfo);
        }
    }

    /**
     * 选中素材之后添加素材
     */
    public void onSceneSelected(Scene scene) {
        // loadWatermark hid the root while the pick was open.
        rootView.setVisibility(View.VISIBLE);
        if (scene != null) {
            // Only the scene's first media is used.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            // The current alpha and angle carry over to the new media, and the current scale to an
            // existing collageInfo, so a replaced watermark keeps them.
            mediaObject.setAlpha(alpha);
            mediaObject.setShowAngle(angle);

            if (collageInfo != null) {
                collageInfo.setDisf(size);
            }

            updateWatermarkAsync(mediaObject);
        } else {
            onBackPressed();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 614 is the crop started below, 600 the media pick.
        if (requestCode == 614) {
            // -1 is Activity.RESULT_OK.
            if (resultCode == -1 && data != null) {
                onSceneSelected(data.getParcelableExtra("intent_extra_scene"));
            } else {
                // A cancelled crop leaves the panel only when no watermark exists yet; while
                // replacing, the current one stays.
                if (collageInfo == null)
                    onBackPressed();
            }
        } else if (requestCode == 600) {
            if (resultCode == -1 && data != null) { // 返回了
                ArrayList<String> mMedialist = data.getStringArrayListExtra("album_result");
                if (mMedialist != null && mMedialist.size() > 0) {
                    try {
                        // Only the first picked path is used; it goes through the crop screen,
                        // which returns as request 614.
                        MediaObject mediaObject = new MediaObject(mMedialist.get(0));
                        mediaObject.setClearImageDefaultAnimation(true);

                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        CropRotateMirrorActivity.startCrop(getContext(),
                                scene, false, 614);
                        // The return skips the onBackPressed below, which a failed or cancelled
                        // pick reaches.
                        return;
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            onBackPressed();
        }
    }

    private final int MSG_ADD = 122;

    /**
     * Created without a Looper, so it uses the creating thread's looper. MSG_ADD tells the
     * callback and shows collageInfo; returning false lets the default message handling run as
     * well.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_ADD) {
                if (collageInfo != null) {
                    if (callback != null)
                        callback.onAdd();

                    showWatermark(collageInfo);
                }
            }
            return false;
        }
    });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement EditorHost, or this cast throws ClassCastException.
        editorHost = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // Back leaves the panel as confirmWatermark does: the drag view off the preview, the
        // project's watermark in the video again, and the next add a new one.
        applyChanges(true);
        // Cleared so the next add starts fresh.
        collageInfo = null;
        DataManager.insertWatermark(editorHost.getEditorVideo(), editorHost.getParamHandler().getWatermark());
        if (callback != null)
            callback.onExit();

        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad and phone use different layouts; pads also get a title and a sure button.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_add_watermark, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_add_watermark, container, false);
        }
        // The preview container comes from the host, apart from this fragment's root.
        this.container = editorHost.getContainer();

        if (isPad) {
            $(R.id.btnSure).setOnClickListener(this::onSureClick);
            ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_watermark_add);
        }

        // initView must run before loadWatermark, which uses the panels it binds.
        initView();

        loadWatermark();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a queued thumbnail result and MSG_ADD so showWatermark cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reset so the first setWatermark after the panel is shown again gets true.
            dirty = false;
        }
    }

    /**
     * Starts an edit session: an existing watermark is pulled out of the video and edited as a
     * copy at its saved place; with none, the root is hidden and a media pick starts.
     */
    public void loadWatermark() {
        if (editorHost == null) return;
        positionLayout.setVisibility(View.GONE);
        baseLayout.setVisibility(View.VISIBLE);
        CollageInfo collageInfo = editorHost.getParamHandler().getWatermark();

        if (collageInfo != null) {
            DataManager.removeWatermark(editorHost.getEditorVideo(), collageInfo);
            editorHost.getEditor().refresh();

            // Edits a new CollageInfo built from the stored one.
            this.collageInfo = new CollageInfo(collageInfo);
            this.collageInfo.setMedia(collageInfo.getMediaObject(), collageInfo.getThumbPath());
        }

        // Also true when collageInfo is left from an earlier session of this fragment.
        if (this.collageInfo != null) {
            firstShow = false;
            showWatermark(this.collageInfo);
        } else {
            rootView.setVisibility(View.INVISIBLE);

            if (isPad) {
                callback.onRequestMedia();
            } else {
                // Pick with request code 600.
                SelectMediaActivity.selectMedia(getContext(), 2, false,600,false);
            }
        }
    }

    /**
     * Needed on pads before any pick, since callback.onRequestMedia is called there without a null
     * check.
     */
    public void setCallback(WatermarkCallback callback) {
        this.callback = callback;
    }
}
