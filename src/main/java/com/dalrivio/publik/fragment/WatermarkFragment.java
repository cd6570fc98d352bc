/*
 * Runs a watermark editing panel over the host editor's preview. Media the user picks comes back
 * through onActivityResult, is built into a CollageInfo on a worker thread by buildWatermark, and
 * is then handed to the main-thread handler, which records it in EditHistory and shows it as a
 * DragView in the host's preview container. The size, angle and alpha seek bars and the position
 * buttons act on that DragView, and its state is copied back into the MediaObject before a commit
 * or a history entry. loadWatermark takes any stored watermark out of the pip layer while it is
 * being edited. clearWatermark puts the stored one back, after onRightClick commits or after a
 * back or discard.
 */
package com.dalrivio.publik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.Nullable;

import com.tradplus.ads.EditHistory;
import com.tradplus.ads.EditOperation;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.EditorHost;
import com.pelvovik.model.CollageInfo;
import com.dalrivio.publik.ui.DragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.utils.MixFactorProvider;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.CollagePipManager;
import com.dalrivio.publik.utils.DialogUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

public class WatermarkFragment extends RBaseFragment {

    private ExtButton replaceButton;
    /**
     * 水印
     */
    private ExtButton alphaButton;
    /**
     * 位置
     */
    private ExtButton positionButton;
    private ExtButton deleteButton;
    private View maskView;

    private LinearLayout baseLayout;
    private ExtSeekBar2 sizeSeekBar;
    private ExtSeekBar2 angleSeekBar;
    private ExtSeekBar2 alphaSeekBar;
    private LinearLayout positionLayout;
    private EditorHost editorHost;
    /**
     * The message `what` that buildWatermark posts from its worker thread so that applying the
     * watermark happens on the handler's thread.
     */
    private final int MSG_APPLY = 0x7a;

    /**
     * Size maps to seek bar progress as (size - minSize) / sizeRange * 100, with sizeRange = 2.8.
     * For example, size 0.9 gives 0.7 / 2.8 * 100 = 25, and the initial 0.2 gives 0.
     */
    private float size = 0.2f;
    private float minSize = 0.2f;

    private float maxSize = 3f;
    private float sizeRange = maxSize - minSize;
    /**
     * Rotation in degrees, 0 to 360, as taken from the angle bar or from DragView touches.
     */
    private int angle = 0;
    /**
     * Opacity from 0 to 1, taken from the alpha bar.
     */
    private float alpha = 1;
    /**
     * Set by user edits. When true, onBackPressed shows the discard dialog instead of leaving.
     */
    private boolean changed = false;
    /**
     * While true, the next newly created DragView is resized to 0.9 and centred. loadWatermark
     * clears it when a stored watermark exists, so that watermark keeps its own placement.
     */
    private boolean firstShow = true;

    private MixFactorProvider watermarkStore;

    /**
     * The watermark under edit, or null when there is none. It is written on the worker thread in
     * buildWatermark and read on the main thread.
     */
    protected CollageInfo watermarkInfo;

    private FrameLayout dragContainer;
    private DragView dragView;
    /**
     * Updated on commit and delete. It seeds the angle bar's progress.
     */
    private int savedAngle = 0;

    /**
     * -1 means nothing is pending. switchMode fills all three before a replacement is picked, so
     * that showWatermark gives the new media the old size, angle and alpha and then resets them to
     * -1.
     */
    private float pendingSize = -1;
    private int pendingAngle = -1;
    private float pendingAlpha = -1;
    private EditPanelListener mixListener;
    /**
     * True when the picked media adds a watermark and false when it replaces one. The handler
     * passes the inverse to updateCover and only patches the undo entry on a replacement.
     */
    private boolean replacing = true;
    /**
     * Created with the no-looper constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_APPLY) {
                // Skips the apply when no watermark was built.
                if (null == watermarkInfo) {
                    return false;
                }
                EditHistory.getInstance(getContext())
                        .updateCover(watermarkInfo, !replacing);
                if (!replacing) {
                    // On a replacement, copies the live DragView state into the first CollageInfo
                    // of the newest undo operation. The view still holds the old placement at this
                    // point, because showWatermark only runs afterwards.
                    EditOperation op = EditHistory.getInstance(getContext()).peekUndo();
                    if (!op.getData().isEmpty()) {
                        CollageInfo cInfo = (CollageInfo) op.getData().get(0);
                        if (dragView != null) {
                            int angle = dragView.getRotateAngle();
                            MediaObject mediaObject = cInfo.getMediaObject();
                            mediaObject.setShowRectF(dragView.getSrcRectF());
                            mediaObject.setAlpha(alpha);
                            // Show angles are stored as the negative of the DragView rotation.
                            // showWatermark negates them again when it builds a view.
                            mediaObject.setShowAngle(-angle);
                            mediaObject.setFlipType(dragView.getFlipType());
                            cInfo.setDisf(dragView.getDisf());
                        }
                    }
                }
                showWatermark(watermarkInfo);
            }
            return false;
        }
    });

    /**
     * Mirror callback from the DragView. It records the flip on the edited watermark so that
     * commits and history entries keep it.
     */
    private void applyFlip(DragView currentView, FlipType mirror) {
        if (watermarkInfo != null) {
            watermarkInfo.getMediaObject().setFlipType(mirror);
        }
    }

    /**
     * Runs on a worker thread through processMediaAsync. The thumbnail width is capped at the
     * screen width.
     */
    private void buildWatermark(MediaObject mediaObject) {
        final String path = TimeUtils.createThumbnailPath(getContext(),
                mediaObject, Math.min(mediaObject.getWidth(), CoreUtils.getMetrics().widthPixels));

        // `running` comes from the base fragment. A stopped fragment or a missing thumbnail drops
        // the watermark.
        if (running && !TextUtils.isEmpty(path)) {
            // The default placement is half the width of the preview in normalised units, with a
            // height that keeps the media's aspect. For example, 1920x1080 gives a ratio of about
            // 1.78, so bottom is about 0.5 / 1.78 ≈ 0.28.
            RectF rectF = new RectF(0, 0, 0.5f, 0.5f);
            final float ratio = mediaObject.getWidth() / (mediaObject.getHeight() + 0f);
            rectF.bottom = rectF.width() / ratio;
            mediaObject.setShowRectF(rectF);
            float to = TimeUtils.ms2s(editorHost.getDuration());

            // The source range is clipped to the shorter of the media's own length and the project
            // duration. For example, a 4 s image in a 10 s project plays 0 to 4.
            mediaObject.setTimeRange(0, Math.min(mediaObject.getIntrinsicDuration(), to));
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mediaObject.setClearImageDefaultAnimation(true);
            }

            // The watermark starts on the timeline at the current playhead and runs to the end of
            // the project. For example, a playhead at 3000 ms over a 10000 ms project gives 3 to
            // 10 in the units ms2s returns.
            final float from = TimeUtils.ms2s(editorHost.getCurrentPosition());
            mediaObject.setTimelineRange(from, to);
            mediaObject.setBlendEnabled(true);
            if (watermarkInfo == null) {
                watermarkInfo = new CollageInfo(mediaObject, path,
                        new SubInfo(TimeUtils.s2ms(mediaObject.getTimelineFrom()),
                                TimeUtils.s2ms(mediaObject.getTimelineTo()),
                                mediaObject.hashCode()));
            } else {
                // Keeps the existing CollageInfo and its SubInfo and swaps only the media, so the
                // id given to the DragView stays the same across a replacement.
                watermarkInfo.setMedia(mediaObject, path);
            }
            // Checks `running` again because the fragment may have stopped while the thumbnail was
            // being made. In that case the result is discarded instead of being posted.
            if (running) {
                handler.sendEmptyMessage(MSG_APPLY);
            } else {
                watermarkInfo = null;
            }
        } else {
            Log.e(TAG, "onMixItemAdd->run: " + path + " isRunning:" + running);
            watermarkInfo = null;
        }
    }

    private void onReplaceClick(View view) {
        switchMode(R.id.rb_replace);
    }

    /**
     * The alpha button's label doubles as the mode flag. The "watermark" label means one exists,
     * so it opens the alpha panel; any other label, such as the one deleteWatermark sets, starts a
     * fresh add.
     */
    private void onAlphaClick(View view) {
        if (alphaButton.getText().toString().equals(context.getString(R.string.watermark))) {
            switchMode(R.id.rb_alpha);
        } else {
            clearWatermark(false);
            // The panel stays hidden until onActivityResult returns with request code 676, which
            // makes it visible again.
            rootView.setVisibility(View.INVISIBLE);
            replacing = true;
            SelectMediaActivity.launchForResult(getContext(), 2, false, 676);
        }
    }

    private void onPositionClick(View view) {
        switchMode(R.id.rb_position);
    }

    private void onDeleteClick(View view) {
        deleteWatermark(true);
    }

    /**
     * Drops the edits: clearWatermark(true) restores the stored watermark to the pip layer before
     * the host applies the changes.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        clearWatermark(true);
        editorHost.applyChanges();
        dialog.dismiss();
    }

    private void clearWatermark(boolean clearCover) {
        final CollageInfo watermark = watermarkStore.getWatermark();
        if (watermark != null) {
            //恢复节点宽度
            watermark.fixMediaLine(0, TimeUtils.ms2s(editorHost.getDuration()));
            CollagePipManager.replacePip(watermark);
        }
        // Removes every child of the shared preview container, not only the DragView.
        dragContainer.removeAllViews();
        if (dragView != null) {
            dragView.recycle();
            dragView = null;
        }
        // Only the leaving paths (commit, back, discard) pass true. They notify mixListener, if
        // one is set, and switch history recording off.
        if (clearCover) {
            if (mixListener != null) {
                mixListener.onEditFinished();
            }
            EditHistory.getInstance(getContext()).setSuppressRecord(true);
        }
    }

    /**
     * Copies the DragView state into the given info, with the same steps as saveDragState, then
     * detaches and recycles the view. It returns whether a view existed.
     */
    private boolean removeDragView(CollageInfo info) {
        if (dragView != null) {
            final int angle = dragView.getRotateAngle();
            if (info != null) {
                MediaObject mediaObject = info.getMediaObject();
                mediaObject.setShowRectF(dragView.getSrcRectF());
                mediaObject.setAlpha(alpha);
                mediaObject.setShowAngle(-angle);
                mediaObject.setFlipType(dragView.getFlipType());
                info.setDisf(dragView.getDisf());
            }
            dragContainer.removeView(dragView);
            dragView.recycle();
            dragView = null;
            return true;
        }
        return false;
    }

    private void processMediaAsync(MediaObject mediaObject) {
        ThreadPoolUtils.executeEx(() -> buildWatermark(mediaObject));
    }

    private void showDiscardDialog() {
        DialogUtils.createAlertDialog(getActivity(),
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), (dialog, which) -> {
                },
                context.getString(R.string.sure),
                (dialog, which) -> onDiscardConfirmed(dialog, which),
                false,
                null).show();
    }

    /**
     * Writes the DragView's rect, rotation (negated), flip and size, together with the current
     * alpha, into the given info, leaving the view in place.
     */
    private void saveDragState(CollageInfo info) {
        if (dragView != null) {
            final int angle = dragView.getRotateAngle();
            if (info != null) {
                MediaObject mediaObject = info.getMediaObject();
                mediaObject.setShowRectF(dragView.getSrcRectF());
                mediaObject.setAlpha(alpha);
                mediaObject.setShowAngle(-angle);
                mediaObject.setFlipType(dragView.getFlipType());
                info.setDisf(dragView.getDisf());
            }
        }
    }

    private void switchMode(int checkedId) {
        if (checkedId == R.id.rb_replace) {
            // Saves the current look for showWatermark to reapply to the replacement media. It
            // also marks the pick as a replacement, so the handler patches the undo entry.
            pendingSize = size;
            pendingAngle = angle;
            pendingAlpha = alpha;
            positionLayout.setVisibility(View.GONE);
            baseLayout.setVisibility(View.VISIBLE);
            replacing = false;
            SelectMediaActivity.launchForResult(getContext(), 2, true, 676);
        } else if (checkedId == R.id.rb_alpha) {
            positionLayout.setVisibility(View.GONE);
            baseLayout.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.rb_position) {
            positionLayout.setVisibility(View.VISIBLE);
            baseLayout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // `$` is the base fragment's view lookup on rootView, which must already be inflated.
        replaceButton = (ExtButton) $(R.id.rb_replace);
        replaceButton.setOnClickListener(view -> onReplaceClick(view));
        alphaButton = (ExtButton) $(R.id.rb_alpha);
        alphaButton.setOnClickListener(view -> onAlphaClick(view));
        positionButton = (ExtButton) $(R.id.rb_position);
        positionButton.setOnClickListener(view -> onPositionClick(view));
        deleteButton = (ExtButton) $(R.id.btn_del_item);
        deleteButton.setOnClickListener(view -> onDeleteClick(view));
        maskView = $(R.id.mask);
        baseLayout = (LinearLayout) $(R.id.ll_base);

        sizeSeekBar = (ExtSeekBar2) $(R.id.sb_size);
        angleSeekBar = (ExtSeekBar2) $(R.id.sb_angle);
        alphaSeekBar = (ExtSeekBar2) $(R.id.sb_alpha);
        positionLayout = (LinearLayout) $(R.id.ll_position);
        // The nine anchor buttons snap the watermark to an edge, a corner or the centre. The four
        // move buttons below nudge it.
        $(R.id.btn_left_top).setOnClickListener(shapeClickListener);
        $(R.id.btn_right_top).setOnClickListener(shapeClickListener);
        $(R.id.btn_left_bottom).setOnClickListener(shapeClickListener);
        $(R.id.btn_left_center).setOnClickListener(shapeClickListener);
        $(R.id.btn_right_center).setOnClickListener(shapeClickListener);
        $(R.id.btn_right_bottom).setOnClickListener(shapeClickListener);
        $(R.id.btn_center_top).setOnClickListener(shapeClickListener);
        $(R.id.btn_center_bottom).setOnClickListener(shapeClickListener);
        $(R.id.btn_center).setOnClickListener(shapeClickListener);
        $(R.id.btn_move_top).setOnClickListener(moveClickListener);
        $(R.id.btn_move_bottom).setOnClickListener(moveClickListener);
        $(R.id.btn_move_left).setOnClickListener(moveClickListener);
        $(R.id.btn_move_right).setOnClickListener(moveClickListener);
        $(R.id.tv_aligned).setVisibility(View.GONE);
        $(R.id.tv_nudge).setVisibility(View.GONE);
        sizeSeekBar.setIsShowPrompt(false);
        // Seeds the bars by the same mappings that the listeners below invert.
        sizeSeekBar.setProgress((int) ((size - minSize) / sizeRange * 100));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 50 of a max of 100 gives 0.2 + 0.5 * 2.8 = 1.6.
                // Programmatic setProgress calls also pass through here and update `size`, but
                // only user changes are pushed to the view, so syncing from touches does not feed
                // back.
                size = minSize + (progress / (seekBar.getMax() + 0f)) * sizeRange;
                if (fromUser && dragView != null) {
                    dragView.setSize(size);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        angleSeekBar.setIsShowPrompt(false);
        angleSeekBar.setProgress((int) (savedAngle / 360f * 100));
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 25 of a max of 100 gives 90 degrees.
                angle = (int) (progress / (seekBar.getMax() + 0f) * 360);
                if (fromUser && dragView != null) {
                    dragView.setAngle(angle);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        alphaSeekBar.setIsShowPrompt(false);
        alphaSeekBar.setProgress((int) (alpha * 100));
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 40 of a max of 100 gives an alpha of 0.4.
                alpha = (progress / (seekBar.getMax() + 0f));
                if (fromUser && dragView != null) {
                    dragView.setAlpha(alpha);
                    changed = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Positions are normalised to the preview, from 0 to 1. Each anchor picks a centre that puts
     * the rect flush with an edge. For example, a rect 0.4 wide snapped left top has its centre x
     * at 0.2, and snapped right its centre x is 1 - 0.2 = 0.8.
     */
    private View.OnClickListener shapeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty show rect would give a centre with no size behind it, so the click is
            // ignored.
            if (dragView != null && !dragView.getShowRectF().isEmpty()) {
                changed = true;
                RectF rectF = dragView.getShowRectF();
                PointF point = new PointF();
                if (v.getId() == R.id.btn_left_top) {
                    point.set(rectF.centerX() - rectF.left, rectF.centerY() - rectF.top);
                } else if (v.getId() == R.id.btn_right_top) {
                    point.set(rectF.centerX() + 1 - rectF.right, rectF.centerY() - rectF.top);
                } else if (v.getId() == R.id.btn_left_center) {
                    point.set(rectF.centerX() - rectF.left, 0.5f);
                } else if (v.getId() == R.id.btn_right_center) {
                    point.set(rectF.centerX() + 1 - rectF.right, 0.5f);
                } else if (v.getId() == R.id.btn_left_bottom) {
                    point.set(rectF.centerX() - rectF.left, rectF.centerY() + 1 - rectF.bottom);
                } else if (v.getId() == R.id.btn_right_bottom) {
                    point.set(rectF.centerX() + 1 - rectF.right, rectF.centerY() + 1 - rectF.bottom);
                } else if (v.getId() == R.id.btn_center_top) {
                    point.set(0.5f, rectF.centerY() - rectF.top);
                } else if (v.getId() == R.id.btn_center_bottom) {
                    point.set(0.5f, rectF.centerY() + 1 - rectF.bottom);
                } else if (v.getId() == R.id.btn_center) {
                    point.set(0.5f, 0.5f);
                }

                dragView.setCenter(point);
            }
        }
    };

    /**
     * Nudges the centre by 0.01, which is 1% of the preview. Y grows downward, so "top" subtracts.
     */
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dragView != null && !dragView.getShowRectF().isEmpty()) {
                changed = true;
                RectF rectF = dragView.getShowRectF();
                PointF point = new PointF();
                if (v.getId() == R.id.btn_move_top) {
                    point.set(rectF.centerX(), rectF.centerY() - 0.01f);
                } else if (v.getId() == R.id.btn_move_bottom) {
                    point.set(rectF.centerX(), rectF.centerY() + 0.01f);
                } else if (v.getId() == R.id.btn_move_left) {
                    point.set(rectF.centerX() - 0.01f, rectF.centerY());
                } else if (v.getId() == R.id.btn_move_right) {
                    point.set(rectF.centerX() + 0.01f, rectF.centerY());
                }
                dragView.setCenter(point);
            }
        }
    };

    /**
     * Puts the panel into its "add watermark" state and detaches the DragView after saving its
     * state.
     */
    private void deleteWatermark(boolean clearCover) {
        alphaButton.setText(R.string.add_watermark);
        maskView.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        positionButton.setEnabled(false);
        replaceButton.setEnabled(false);
        changed = true;
        saveDragState(watermarkInfo);
        if (clearCover) {
            // Records the watermark's last state in history when it is deleted from the view's
            // delete control or the delete button.
            EditHistory.getInstance(getContext()).setCover(watermarkInfo);
        }
        if (dragView != null) {
            dragContainer.removeView(dragView);
            dragView.recycle();
            dragView = null;
        }
        // The store is emptied before clearWatermark runs, so the deleted watermark is not put
        // back into the pip layer.
        watermarkStore.setWatermark(null);
        savedAngle = angle;
        clearWatermark(false);
    }

    private void loadWatermark() {
        titleView.setText(getString(R.string.watermark));
        final CollageInfo watermark = watermarkStore.getWatermark();
        watermarkInfo = null;
        if (watermark != null) {
            // Takes the stored watermark out of the rendered pip layer and refreshes the editor,
            // so that while editing it appears only as the DragView. clearWatermark restores it.
            CollagePipManager.removePip(watermark);
            editorHost.getEditor().refresh();
            // Edits a new CollageInfo built from the stored one. The store is only written on
            // commit or delete.
            watermarkInfo = new CollageInfo(watermark);
            watermarkInfo.setMedia(watermark.getMediaObject(),
                    watermark.getThumbPath());
        }
        if (watermarkInfo != null) {
            firstShow = false;
            showWatermark(watermarkInfo);
            alphaButton.setText(R.string.watermark);
        } else {
            // With no watermark, the mask and the disabled buttons leave adding as the only
            // action.
            maskView.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
            positionButton.setEnabled(false);
            replaceButton.setEnabled(false);
        }
    }

    /**
     * Applies either the media's saved look or, after a replacement, the pending look. It then
     * either updates the existing DragView or builds a new one.
     */
    private void showWatermark(CollageInfo collageInfo) {
        MediaObject mediaObject = collageInfo.getMediaObject();
        int[] viewSize = {
                dragContainer.getWidth(),
                dragContainer.getHeight()
        };
        RectF rectF = mediaObject.getShowRectF();
        if (pendingSize == -1 || pendingAlpha == -1 || pendingAngle == -1) {
            alpha = mediaObject.getAlpha();
            size = collageInfo.getDisf();
            angle = mediaObject.getShowAngle();
        } else {
            size = pendingSize;
            alpha = pendingAlpha;
            angle = pendingAngle;
            pendingSize = -1;
            pendingAlpha = -1;
            pendingAngle = -1;
            mediaObject.setAlpha(alpha);
            mediaObject.setAngle(angle);
            collageInfo.setDisf(size);
        }
        // Posted so that the bars are set from the main queue after the current work finishes.
        // refreshAngleProgress uses savedAngle.
        sizeSeekBar.post(() -> refreshSizeProgress());
        angleSeekBar.post(() -> refreshAngleProgress());
        alphaSeekBar.post(() -> refreshAlphaProgress());
        if (rectF == null || rectF.isEmpty()) {
            rectF = new RectF(0, 0, 0.5f, 0.5f);
        }
        // On a replacement the existing view keeps its placement, and only its image and flip
        // change.
        if (dragView != null) {
            dragView.setFlipType(mediaObject.getFlipType());
            dragView.setImageStyle(collageInfo.getThumbPath(), true);
        } else {
            dragView = new DragView(dragContainer.getContext(),
                    -mediaObject.getShowAngle(),
                    collageInfo.getDisf(),
                    viewSize,
                    new PointF(rectF.centerX(), rectF.centerY()),
                    collageInfo.getThumbPath(), mediaObject
                    .getFlipType());
            dragView.setControl(true);

            dragView.setAlpha(alpha);
            dragView.setDelListener(view -> onDelete(view));
            dragView.setMirrorListener((view, type) -> applyFlip(view, type));
            dragView.setTouchListener(new DragView.TouchCallback() {
                @Override
                public void onTouchChanged(DragView view) {
                    // Keeps the bars in step with gestures. For example, a rotation of -450 gives
                    // -450 % 360 = -90, whose absolute value is 90, so the progress is 25. These
                    // setProgress calls are not from the user, so they do not push values back
                    // into the view.
                    angle = Math.abs(view.getRotateAngle() % 360);
                    size = view.getDisf();
                    angleSeekBar.setProgress(Math.abs((int) (angle / 360f * 100)));
                    sizeSeekBar.setProgress((int) ((size - minSize) / sizeRange * 100));
                }

                @Override
                public void onTouchFinished(DragView view) {
                }
            });

            dragView.setId(collageInfo.getSubInfo().getId());
            dragContainer.addView(dragView);

            // 第一次显示调整一下
            if (firstShow) {
                firstShow = false;
                // A size of 0.9 maps to progress 25 by the same mapping as above.
                size = 0.9f;
                sizeSeekBar.setProgress((int) ((size - minSize) / sizeRange * 100));
                dragView.setSize(size);
                PointF point = new PointF();
                point.set(0.5f, 0.5f);
                dragView.setCenter(point);
            }
            dragContainer.setVisibility(View.VISIBLE);
        }
    }

    private void refreshSizeProgress() {
        sizeSeekBar.setProgress((int) ((size - minSize) / sizeRange * 100));
    }

    private void refreshAngleProgress() {
        angleSeekBar.setProgress(Math.abs((int) (savedAngle / 360f * 100)));
    }

    private void refreshAlphaProgress() {
        alphaSeekBar.setProgress((int) (alpha * 100));
    }

    private void onDelete(DragView view) {
        deleteWatermark(true);
    }

    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    /**
     * Commits: the live view state is written into the edited info, which becomes the stored
     * watermark, or the store is cleared when nothing is shown. clearWatermark(true) then returns
     * the stored watermark to the pip layer.
     */
    @Override
    public void onRightClick() {
        if (dragView != null) {
            removeDragView(watermarkInfo);
            watermarkStore.setWatermark(watermarkInfo);
            EditHistory.getInstance(getContext()).setCurrentCollage(watermarkInfo);
        } else {
            watermarkStore.setWatermark(null);
        }
        savedAngle = angle;
        clearWatermark(true);
        editorHost.onSure();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 676 is the request code used by every picker launch in this fragment.
        if (requestCode == 676) {
            rootView.setVisibility(View.VISIBLE);
            if (resultCode == Activity.RESULT_OK && data != null) {
                maskView.setVisibility(View.GONE);
                alphaButton.setText(R.string.watermark);
                deleteButton.setEnabled(true);
                positionButton.setEnabled(true);
                replaceButton.setEnabled(true);
                changed = true;

                ArrayList<String> pathList = data.getStringArrayListExtra("album_result");
                try {
                    // Only the first returned path is used. The build runs off the main thread and
                    // finishes through the handler.
                    final MediaObject mediaObject = new MediaObject(pathList
                            .get(0));
                    processMediaAsync(mediaObject);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // A cancelled pick with no watermark leaves the panel.
                if (watermarkInfo == null) {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both ConfigProvider and EditorHost, or these casts throw
        // ClassCastException.
        watermarkStore = ((ConfigProvider) context).getMixFactorProvider();
        editorHost = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // -1 keeps the panel open while the discard dialog decides. Without changes, the stored
        // watermark is restored and the host applies the changes before the base class handles the
        // back press.
        if (changed) {
            showDiscardDialog();
            return -1;
        }
        clearWatermark(true);
        editorHost.applyChanges();
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_watermark, container, false);
        // The DragView is drawn into the host's preview container, which relies on onAttach having
        // set editorHost.
        dragContainer = editorHost.getPreviewContainer();
        initView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initView, because loadWatermark uses the views it binds.
        loadWatermark();
    }
}
