/*
 * Edits picture-in-picture overlays (collages) in a video editor on screen. A tap selects an
 * overlay through select(), and the bound EditDragMediaView then reports drags, scales, rotations
 * and four-point morph changes, which are written back into the selected MediaObject as fractions
 * of the preview container. Most public operations act on the shared selectedCollage and
 * selectedMedia: flip, rotate, reset, copy, split, delete, snapshot and freeze-frame insertion.
 * Edits record an undo step with saveStep before changing anything, then refresh the media and
 * save the draft. Snapshot and freeze rendering run on background threads and report back through
 * the handler. bindDragViews must be called before any method that touches the views, and
 * release() drops results that arrive late.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.dalrivio.camera.utils.CameraUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 画中画编辑
 */

public class PipEditHandler {
    /**
     * Host editor that provides the playback position, the preview container, the parameter
     * handler, seeking and selection by id.
     */
    private final EditorHost editorListener;
    /**
     * Parameter handler captured once in the constructor; other methods fetch it again through
     * editorListener.getParamHandler().
     */
    private final EditDataHandler paramHandler;
    private ImageView anchorView;
    private DragBorderLineView borderLineView;
    private EditDragMediaView dragView;
    /**
     * Syncs keyframes and refreshes the drag view to match a collage at a given position.
     */
    private final EditAnimationSync viewUpdater;
    private final Context context;
    /**
     * When false, bindDragViews gives the drag frame a white colour.
     */
    private final boolean frameOnly;

    // Keeps the handle hidden until the next selection
    private boolean hidden = false;

    /**
     * Receives UI notifications; it may be null until setCallback is called. The handler's
     * snapshot branch checks for null, but several edit methods call it without checking.
     */
    private PipEditCallback callback;
    /**
     * The two message codes let handleMessage tell a finished snapshot (msgSnapshot) from a
     * finished freeze render (msgFreeze).
     */
    private final int msgSnapshot = 12;
    private final int msgFreeze = 13;
    /**
     * Index passed to the last successful select(); it is -1 while nothing valid is selected.
     */
    private int selectedIndex = -1;
    private MediaObject selectedMedia;
    private CollageInfo selectedCollage;
    /**
     * The handler is bound to the Looper of the thread that builds this object, so background
     * snapshot and freeze work delivers its results on that thread. Its callback returns false, so
     * the message is also passed to the Handler's own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // A finished snapshot bitmap goes to the callback, and the handle and anchor are then
            // hidden. Nothing happens when no callback is set.
            if (msg.what == msgSnapshot) {
                if (callback != null) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    callback.onSnapshot(bitmap);
                    dragView.setVisibility(View.GONE);
                    anchorView.setVisibility(View.GONE);
                }
            } else if (msg.what == msgFreeze) {
                // A null or empty path means renderFrame could not save a frame, so only the error
                // toast is shown.
                String freezePath = (String) msg.obj;
                if (!TextUtils.isEmpty(freezePath)) {
                    // Within 100 position units after the collage start, the whole collage is
                    // moved 3 seconds later to make room for the 3-second freeze clip. For
                    // example, a collage at 2s–6s becomes 5s–9s.
                    if (editorListener.getCurrentPosition() - selectedCollage.getStart() < 100) {
                        //start moves back
                        selectedCollage.updateLineTime(TimeUtils.toSeconds(selectedCollage.getStart()) + 3, TimeUtils.toSeconds(selectedCollage.getEnd()) + 3);
                    } else if (selectedCollage.getEnd() - editorListener.getCurrentPosition() > 100) {
                        //If it is inserted in the middle, split from the end point of the previous frame
                        CollageInfo splitCollageInfo = selectedCollage.copy();
                        // The tail piece needs its own id so that both pieces can exist in the
                        // data and in the UI.
                        splitCollageInfo.setId(TimeUtils.newId());
                        // The tail keeps the material from the current position to the old end on
                        // its trim range, and is then placed 3 seconds later on the timeline. For
                        // example, a split at 4s of a 2s–8s collage yields a tail trimmed to 4s–8s
                        // and shown at 7s–11s.
                        splitCollageInfo.updateTrimTime(TimeUtils.toSeconds(editorListener.getCurrentPosition()), TimeUtils.toSeconds(splitCollageInfo.getEnd()));
                        splitCollageInfo.updateLineTime(TimeUtils.toSeconds(editorListener.getCurrentPosition()) + 3, TimeUtils.toSeconds(splitCollageInfo.getEnd()) + 3);
                        // The head piece is cut back so that it ends at the current position.
                        selectedCollage.updateTrimTime(TimeUtils.toSeconds(selectedCollage.getStart()), TimeUtils.toSeconds(editorListener.getCurrentPosition()));
                        ArrayList<CollageInfo> updateList = new ArrayList<>();
                        updateList.add(selectedCollage);
                        updateList.add(splitCollageInfo);
                        // Both changed pieces are written to the editor video in one update before
                        // the tail is added to the parameter handler.
                        DataManager.updateCollage(editorListener.getEditorVideo(), updateList);
                        editorListener.getParamHandler().addCollage(splitCollageInfo);
                    }
                    // When the position is within 100 of the collage end, neither branch runs and
                    // the freeze clip is inserted without moving anything.
                    Scene scene = VirtualVideo.createScene();

                    MediaObject object = null;
                    try {
                        // The saved frame becomes a still clip with a fixed 3-second length that
                        // starts at the current position.
                        object = new MediaObject(freezePath);
                        object.setIntrinsicDuration(3);
                        object.setClearImageDefaultAnimation(true);
                        object.setTimelineRange(TimeUtils.toSeconds(editorListener.getCurrentPosition()), TimeUtils.toSeconds(editorListener.getCurrentPosition()) + 3);
                        // Copies the angle, show rect and a copy of the mask from the source
                        // media, so the still appears where the overlay was. The mask is copied,
                        // so later edits to one do not affect the other.
                        object.setShowAngle(selectedMedia.getShowAngle());
                        object.setShowRectF(selectedMedia.getShowRectF());
                        MaskObject mk = selectedMedia.getMaskObject();
                        if (mk != null) {
                            MaskObject maskObject = mk.copy();
                            object.setMaskObject(maskObject);
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    if (object != null) {
                        scene.addMedia(object);

                        // Adds the new clip as its own collage, both to the UI and to the editor
                        // video. The IPip returned by addCollageWithUi is passed on to
                        // DataManager.
                        CollageInfo insertCollage = new CollageInfo(object, null, null);
                        IPip iPip = editorListener.getParamHandler().addCollageWithUi(insertCollage, false);
                        DataManager.upInsertCollage(editorListener.getEditorVideo(), insertCollage, iPip);

                        // select, change ui display
                        editorListener.selectById(insertCollage.getId());
                    }

                    // Unlike the snapshot branch, this branch calls the callback without a null
                    // check.
                    callback.onRefresh();
                } else {
                    Toast.makeText(context, context.getString(R.string.error_freeze_failure), Toast.LENGTH_SHORT).show();
                }
                // The progress dialog opened by freezeFrame is dismissed here on both success and
                // failure, which is why renderFrame sends this message even when it has no path.
                DialogToastUtils.dismissProgress();
            }
            return false;
        }
    });

    /**
     * The context must be an Activity, because the lock popup casts it to get the window. The
     * single-thread freeze executor is created here.
     */
    public PipEditHandler(Context context, boolean frameOnly, EditorHost hostEditorActivity) {
        this.context = context;
        this.editorListener = hostEditorActivity;
        this.paramHandler = hostEditorActivity.getParamHandler();
        this.viewUpdater = new EditAnimationSync(hostEditorActivity);
        this.frameOnly = frameOnly;
        initExecutor();
    }

    private void notifyCutoutHint() {
        // Records an undo step labelled with the cutout string. captureSnapshot posts this to the
        // handler thread after a snapshot attempt.
        editorListener.getParamHandler().saveStep(context.getString(R.string.cutout), 5);
    }

    /**
     * Runs on a ThreadPoolUtils worker. It renders the media alone in a private VirtualVideo and
     * releases that video when done.
     */
    private void captureSnapshot(MediaObject media) {
        VirtualVideo veVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        MediaObject pipCopy = media.copy();
        // The copy covers its whole duration from time 0 on its own timeline, with the show rect
        // cleared, so the snapshot time below is measured from the media's start.
        pipCopy.setTimelineRange(0, pipCopy.getDuration());
        pipCopy.setShowRectF(null);
        scene.addMedia(pipCopy);
        veVideo.addScene(scene);

        // The bitmap has the overlay's on-screen pixel size. For example, a show rect 0.5 wide and
        // 0.25 high in a 1080x1920 container gives a 540x480 bitmap.
        int w = (int) (media.getShowRectF().width() * editorListener.getContainer().getWidth());
        int h = (int) (media.getShowRectF().height() * editorListener.getContainer().getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Converts the playhead to a time inside the media, clamped at 0. For example, a playhead
        // at 7s and a media start of 5s give 2s.
        float time = Math.max(0, TimeUtils.toSeconds(editorListener.getCurrentPosition()) - media.getTimelineFrom());
        // Reads the handler field once, because release() may set it to null on another thread
        // between the check and the use.
        Handler target = handler;
        if (veVideo.getSnapshot(context, time, bmp) && target != null) {
            Message msg = target.obtainMessage(msgSnapshot, bmp);
            // The bitmap is delivered after a 200 ms delay and only when getSnapshot succeeds.
            target.sendMessageDelayed(msg, 200);
        }
        // The undo-step hint is posted whether or not the snapshot succeeded.
        if (target != null) {
            target.post(() -> notifyCutoutHint());
        }
        veVideo.release();
    }

    private void onAnchorClick(View v) {
        showLockPopup();
    }

    /**
     * The checkboxes in the lock popup toggle the drag view's locks directly. isSizeLocked and
     * isAngleLocked read them back.
     */
    private void onLockSizeChanged(CompoundButton buttonView, boolean isChecked) {
        dragView.setLockSize(isChecked);
    }

    private void onLockAngleChanged(CompoundButton buttonView, boolean isChecked) {
        dragView.setLockAngle(isChecked);
    }

    /**
     * Undoes the 0.6 window dimming applied by showLockPopup. It runs from the popup's dismiss
     * listener.
     */
    private void restoreWindowAlpha() {
        //暗化背景结束
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.setAttributes(lp);
    }

    /**
     * Opens a 140x200 dp popup next to the anchor view. Its checkboxes start from the drag view's
     * current lock states and write changes straight back.
     */
    private void showLockPopup() {
        PopupWindow popupWindow = new PopupWindow();
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_lock, null);
        CheckBox checkBoxSize = rootView.findViewById(R.id.cb_size);
        CheckBox checkBoxAngle = rootView.findViewById(R.id.cb_angle);
        checkBoxSize.setChecked(dragView.isLockSize());
        checkBoxAngle.setChecked(dragView.isLockAngle());
        checkBoxSize.setOnCheckedChangeListener((buttonView, isChecked) -> onLockSizeChanged(buttonView, isChecked));
        checkBoxAngle.setOnCheckedChangeListener((buttonView, isChecked) -> onLockAngleChanged(buttonView, isChecked));
        popupWindow.setContentView(rootView);
        popupWindow.setWidth(CoreUtils.dip2px(context, 140));
        popupWindow.setHeight(CoreUtils.dip2px(context, 200));
        popupWindow.setAnimationStyle(R.style.vemultitrack_popup);
        //set the transparent background
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //dimming background begins
        Window window = ((Activity) context).getWindow();
        // Dimming the whole window makes the popup stand out; the dismiss listener restores the
        // alpha to 1.0.
        WindowManager.LayoutParams lp = window.getAttributes();
        /*
         * alpha 0.0f-1.0f
         * 0.0f for completely transparent, 1.0f for completely opaque
         */
        lp.alpha = 0.6f;
        window.setAttributes(lp);

        popupWindow.setOnDismissListener(() -> {
            restoreWindowAlpha();
        });
        //other places than popup to receive click events
        popupWindow.setOutsideTouchable(true);
        //whether popupWindow can get focus
        popupWindow.setFocusable(true);

        // The negative offsets place the popup 90 dp to the left of and 225 dp above the anchor's
        // bottom-left corner.
        popupWindow.showAsDropDown(anchorView, -CoreUtils.dip2px(context, 90), -CoreUtils.dip2px(context, 225));
    }

    /**
     * Hit-tests a tap against the collages active at the playhead. It selects the first hit and
     * returns true, or returns false when nothing is hit.
     */
    private boolean selectAt(float x, float y) {
        ArrayList<CollageInfo> collageInfos = editorListener.getParamHandler().getCollages();
        int curPosition = editorListener.getCurrentPosition();
        // Tap coordinates are changed into container fractions so they can be compared with the
        // normalised show rects.
        float[] points = new float[]{x / editorListener.getContainer().getWidth(), y / editorListener.getContainer().getHeight()};
        // The list is walked from its last entry to its first, so when overlays overlap, the later
        // entry wins.
        for (int i = collageInfos.size() - 1; i >= 0; i--) {
            CollageInfo collageInfo = collageInfos.get(i);
            // Only collages whose start and end, both inclusive, contain the playhead can be hit.
            if (collageInfo.getStart() <= curPosition && collageInfo.getEnd() >= curPosition) {
                RectF showRectF = collageInfo.getMediaObject().getShowRectF();
                Matrix matrix = new Matrix();
                // Rotating the tap point by the negative media angle around the rect centre undoes
                // the overlay's rotation, so an axis-aligned contains() test is enough. A tap at
                // the rect centre maps to itself at any angle.
                matrix.setRotate(-collageInfo.getMediaObject().getAngle(), showRectF.centerX(), showRectF.centerY());
                float[] temp = new float[2];
                matrix.mapPoints(temp, points);
                if (showRectF.contains(temp[0], temp[1])) {
                    editorListener.selectById(collageInfo.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queues the freeze render on the single-thread executor, so freeze requests are rendered one
     * at a time in order.
     */
    private void captureFreezeAsync(float time, Scene scene) {
        executor.execute(() -> renderFrame(scene, time));
    }

    private ThreadPoolExecutor executor;

    private void initExecutor() {
        // Uses one thread and an unbounded queue. With an unbounded queue, DiscardPolicy only
        // drops tasks after shutdown. The idle thread exits after 10 seconds because core threads
        // are allowed to time out.
        executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * True when the show angle is within 45 degrees of 90 or of 270.
     */
    private boolean isUpright(MediaObject mediaObject) {
        // Example: 100 gives |100-90| = 10 ≤ 45, so true. 300 fails the first test, then 300-270 =
        // 30 ≤ 45, so true. 0 fails both tests, since 0-270 = -270, so false. 200 also fails both,
        // since 200-270 = -70, so false.
        int angle = TimeUtils.normalizeAngle(mediaObject.getShowAngle());
        if (Math.abs(angle - 90) > 45) { // Not 90
            angle -= 270;
            // Not 270 either
            return Math.abs(angle) <= 45;
        }
        return true;
    }

    /**
     * Runs on the executor thread. It renders one frame of the scene and saves it as a temporary
     * JPEG, then reports the path, or null, to the handler.
     */
    private void renderFrame(Scene scene, float time) {
        String path = null;

        // The export's minimum side becomes the short side of the output. For landscape media, the
        // long side is scaled up by the aspect ratio.
        int limit = SdkEntry.getSdkService().getExportConfig().getVideoMinSide();


        float ratio = selectedMedia.getWidth() * 1f / selectedMedia.getHeight();
        if (ratio > 1) {
            limit = (int) (limit * ratio);
        }
        // Example: a minimum side of 720 with 1920x1080 media gives a ratio of about 1.78, so the
        // output is about 1280x720. With 1080x1920 media, the ratio is 0.5625, the limit stays
        // 720, and the output is 720x1280.
        Bitmap outBmp = Bitmap.createBitmap(limit, (int) (limit / ratio), Bitmap.Config.ARGB_8888);
        VirtualVideo veVideo = new VirtualVideo();
        veVideo.addScene(scene);
        // The time is clamped to the range from 0 to the scene duration, so a playhead before the
        // media start or past its end still yields a frame.
        if (veVideo.getSnapshot(context, Math.min(Math.max(0, time), scene.getDuration()), outBmp, true)) {
            Bitmap bitmap = null;
            Matrix matrix = new Matrix();
            matrix.postTranslate(outBmp.getWidth(), 0);
            try {
                // The frame is redrawn through a matrix that only translates. If that runs out of
                // memory, the unmodified outBmp is saved instead.
                bitmap = Bitmap.createBitmap(outBmp, 0, 0, outBmp.getWidth(), outBmp.getHeight(), matrix, true);
            } catch (OutOfMemoryError es) {
                es.printStackTrace();
            }
            path = StoragePaths.getTempFilePath("freeze", "jpg");
            if (bitmap != null) {
                BitmapUtils2.saveBitmap(bitmap, path);
            } else {
                BitmapUtils2.saveBitmap(outBmp, path);
            }
        }
        // Both outBmp and the redrawn bitmap have been saved by this point, so outBmp is recycled
        // here.
        outBmp.recycle();

        // This is sent, success or not, while the handler is alive, so it can dismiss the
        // progress dialog.
        Message msg = Message.obtain();
        // A null obj tells the msgFreeze branch that rendering failed, so it shows the error
        // toast.
        msg.what = msgFreeze;
        msg.obj = path;
        Handler target = handler;
        if (target != null) {
            target.sendMessage(msg);
        }
    }

    /**
     * Places a duplicate of the selected collage at the playhead, with a new id, and selects it.
     * Returns false when nothing is selected.
     */
    public boolean copyCollage() {
        if (selectedCollage == null) {
            return false;
        }
        editorListener.getParamHandler().saveStep(context.getString(R.string.edit_menu_copy), 5);
        CollageInfo copy = selectedCollage.copy();
        copy.setId(TimeUtils.newId());
        float start = TimeUtils.toSeconds(editorListener.getCurrentPosition());
        float end = selectedCollage.getMediaObject().getDuration() + start;
        // The copy's end is clamped to the total duration. For example, a playhead at 8s, a media
        // length of 5s and a 10s video give 8s–10s instead of 8s–13s.
        copy.updateLineTime(start, end > TimeUtils.toSeconds(editorListener.getDuration()) ? TimeUtils.toSeconds(editorListener.getDuration()) : end);
        DataManager.upInsertCollage(editorListener.getEditorVideo(), copy);
        editorListener.getParamHandler().addCollageWithUi(copy, true);
        editorListener.selectById(copy.getId());
        return true;
    }

    /**
     * Requests a snapshot only when the playhead lies inside the selected collage, ends included.
     * The rendering runs on a ThreadPoolUtils worker.
     */
    public void captureSnapshotIfInRange(MediaObject media) {
        if (media == null) {
            return;
        }
        if (editorListener.getCurrentPosition() - selectedCollage.getStart() < 0 || selectedCollage.getEnd() - editorListener.getCurrentPosition() < 0) {
            return;
        }
        ThreadPoolUtils.executeEx(() -> captureSnapshot(media));
    }

    /**
     * Delete the currently selected material
     */
    public boolean deleteSelected() {
        // The handle and anchor are hidden and the drag view is reset even when nothing is
        // selected.
        dragView.setVisibility(View.GONE);
        anchorView.setVisibility(View.GONE);
        dragView.reset();
        boolean handled = false;
        if (selectedCollage != null) {
            DataManager.removeCollage(editorListener.getEditorVideo(), selectedCollage);
            paramHandler.removeCollage(selectedCollage, true);
            // The collage is removed from both the editor video and the parameter handler, the
            // editor is refreshed, and the selection is cleared. The return value tells the caller
            // whether anything was removed.
            editorListener.getEditor().refresh();
            selectedCollage = null;
            handled = true;
        }
        // onRefresh is sent whether or not a collage was removed.
        if (callback != null) {
            callback.onRefresh();
        }
        return handled;
    }

    /**
     * Flip the currently selected material horizontally
     */
    public void mirrorHorizontal() {
        editorListener.getParamHandler().saveStep(context.getString(R.string.edit_menu_mirror_h), 5);
        // Seeking first moves the playhead into the selection, so the change is visible in the
        // preview.
        seekIntoSelection();
        selectedMedia = selectedCollage.getMediaObject();
        FlipType type = selectedMedia.getFlipType();
        // When the media is near 90 or 270 degrees, a horizontal or a vertical flip alone clears
        // to NONE, and any other state becomes HORIZONTAL. Otherwise the horizontal part is
        // toggled: VERTICAL becomes VERTICAL_HORIZONTAL, VERTICAL_HORIZONTAL becomes VERTICAL,
        // HORIZONTAL becomes NONE, and NONE becomes HORIZONTAL.
        if (isUpright(selectedMedia)) {
            if (FlipType.FLIP_TYPE_HORIZONTAL == type) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (FlipType.FLIP_TYPE_VERTICAL == type) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        } else {
            if (FlipType.FLIP_TYPE_VERTICAL == type) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == type) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == type) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        }
        // The media is refreshed before the editor, and the draft is saved last so that it holds
        // the new flip.
        selectedMedia.refresh();
        editorListener.getEditor().refresh();
        editorListener.getParamHandler().saveDraft(5);
    }

    /**
     * Flip the currently selected material vertically
     */
    public void mirrorVertical() {
        editorListener.getParamHandler().saveStep(context.getString(R.string.edit_menu_mirror_v), 5);
        seekIntoSelection();
        selectedMedia = selectedCollage.getMediaObject();
        FlipType type = selectedMedia.getFlipType();
        // Mirrors mirrorHorizontal with the axes swapped. Near 90 or 270 degrees, a flip alone
        // clears to NONE and any other state becomes VERTICAL; otherwise the vertical part is
        // toggled.
        if (isUpright(selectedMedia)) {
            if (FlipType.FLIP_TYPE_VERTICAL == type) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == type) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        } else {
            if (FlipType.FLIP_TYPE_HORIZONTAL == type) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == type) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL == type) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        }
        selectedMedia.refresh();
        editorListener.getEditor().refresh();
        editorListener.getParamHandler().saveDraft(5);
    }

    /**
     * Freeze frame to insert into the video
     */
    public boolean freezeFrame() {
        // Starts an asynchronous freeze-frame capture of the selected collage. It returns true
        // once the render is queued, and the handler's msgFreeze branch finishes the work.
        if (selectedCollage == null) {
            return false;
        }

        editorListener.getParamHandler().saveStep(context.getString(R.string.edit_menu_freeze), 5);
        DialogToastUtils.showLoading(context, context.getString(R.string.isloading));

        Scene scene = VirtualVideo.createScene();
        MediaObject media = null;

        try {
            // A fresh MediaObject for the same file, at the same speed, gives the render an
            // unedited source without the overlay's placement.
            media = new MediaObject(selectedCollage.getMediaObject().getMediaPath());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // If the media cannot be created, the loading dialog is closed here, because no msgFreeze
        // message will arrive to close it.
        if (media == null) {
            DialogToastUtils.dismissProgress();
            return false;
        }

        media.setSpeed(selectedCollage.getMediaObject().getSpeed());
        scene.addMedia(media);

        // The capture time is the playhead in seconds minus the selected media's timeline start,
        // which gives the offset inside the clip. renderFrame clamps this to the scene's range.
        captureFreezeAsync(TimeUtils.toSeconds(editorListener.getCurrentPosition()) - selectedMedia.getTimelineFrom(), scene);

        return true;
    }

    /**
     * Toggle morph (four-point deformation) of the selected material
     */
    public void toggleMorph() {
        // Returns without doing anything unless both the selected collage and its media are set.
        if (selectedMedia == null || selectedCollage == null) {
            return;
        }
        paramHandler.saveStep(context.getString(R.string.edit_menu_morph), 5);

        // isImportMorph chooses the direction. When it is true, morph mode is turned off and the
        // overlay falls back to its show rect. When it is false, morph mode is turned on and four
        // corner points are set up.
        if (selectedCollage.isImportMorph()) {
            dragView.setMorphEnabled(false);
            // close transformation
            selectedMedia.setAnimationList(null);
            selectedMedia.setShowPointFs(null, null, null, null);
            // Setting the current show rect again after clearing the points makes the media
            // display by its rect.
            selectedMedia.setShowRectF(selectedMedia.getShowRectF());
        } else {
            dragView.setMorphEnabled(true);
            // start deformation
            if (selectedMedia.getLb() == null) {
                RectF rectF = selectedMedia.getShowRectF();
                if (rectF.isEmpty()) {
                    rectF.set(0, 0, 1, 1);
                }
                selectedMedia.setShowPointFs(new PointF(rectF.left, rectF.top),
                        new PointF(rectF.right, rectF.top),
                        new PointF(rectF.left, rectF.bottom),
                        new PointF(rectF.right, rectF.bottom)
                );
            } else {
                selectedMedia.setShowPointFs(
                        selectedMedia.getLt(),
                        selectedMedia.getRt(),
                        selectedMedia.getLb(),
                        selectedMedia.getRb());
            }
        }
        // The import flag is cleared on both paths, so the next toggle takes the enable branch
        // again.
        selectedCollage.setImportMorph(false);
        selectedMedia.refresh();
        callback.onChanged();
        updateSelectionVisibility(editorListener.getCurrentPosition());
    }

    /**
     * Only display the material handle while the position is inside the selected material,
     * and update its display
     */
    public void updateSelectionVisibility(int position) {
        // After hide(), this does nothing until select() clears the flag, so playback cannot bring
        // the handle back.
        if (hidden) {
            return;
        }

        if (selectedCollage != null && dragView != null) {
            // The range check includes both ends. Outside it, the handle, the anchor and the
            // callback's handle state are all turned off.
            if (position >= selectedCollage.getStart() && position <= selectedCollage.getEnd()) {
                dragView.setVisibility(View.VISIBLE);
                anchorView.setVisibility(View.VISIBLE);
                callback.setHandleVisible(true);

                // While visible, the drag view is refreshed to the collage's state at this
                // position.
                viewUpdater.refreshCollageView(position, selectedCollage, dragView);
            } else {
                dragView.setVisibility(View.GONE);
                anchorView.setVisibility(View.GONE);
                callback.setHandleVisible(false);
            }
        }
    }

    /**
     * Reset transform
     */
    public void resetTransform() {
        if (selectedCollage == null) {
            return;
        }
        editorListener.getParamHandler().saveStep(context.getString(R.string.reset), 5);

        // Any morph imported with the collage is dropped along with its animations.
        if (selectedCollage.isImportMorph()) {
            //  The form of deformation is reset
            selectedCollage.setImportMorph(false);
            selectedCollage.getMediaObject().setAnimationList(null);
        }

        FrameLayout container = editorListener.getContainer();
        // The new rect covers 60% of the container on the limiting axis and keeps the media's
        // aspect ratio. Example: in a 1080x1920 container (ratio 0.5625) with 1920x1080 media
        // (ratio about 1.78), the else branch gives a height fraction of 0.6 / 1.78 × 0.5625 ≈
        // 0.19. The rect is then (0.2, 0.405, 0.8, 0.595), which is 648x365 px, the same 16:9
        // shape.
        float Screenratio = container.getWidth() * 1.0f / container.getHeight();

        float ratio = selectedMedia.getWidth() * 1.0f / selectedMedia.getHeight();

        RectF dragViewRect;
        if (Screenratio > ratio) {
            // Used when the container is relatively wider than the media, so height limits. For
            // example, 1080x1920 media in a 1920x1080 container gives a width fraction of about
            // 0.19 and the rect (0.405, 0.2, 0.595, 0.8).
            float widthRatio = 0.6f * ratio / Screenratio;
            dragViewRect = new RectF((1 - widthRatio) / 2, 0.2f, (1 + widthRatio) / 2, 0.8f);
        } else {
            float heitghRatio = 0.6f / ratio * Screenratio;
            dragViewRect = new RectF(0.2f, (1 - heitghRatio) / 2, 0.8f, (1 + heitghRatio) / 2);
        }

        // Clears the clip, animations, corner points and angle, so that only the centred rect is
        // left.
        selectedMedia.setClipRectF(null);
        selectedMedia.setAnimationList(null);
        selectedMedia.setShowPointFs(null, null, null, null);
        selectedMedia.setShowRectF(dragViewRect);
        selectedMedia.setShowAngle(0);
        selectedMedia.refresh();

        updateSelectionVisibility(editorListener.getCurrentPosition());

        editorListener.getParamHandler().saveDraft(5);
    }

    /**
     * Split the currently selected material
     */
    public boolean splitCollage() {
        // Returns false when nothing is selected or when the playhead is within 100 of either end,
        // which would leave a piece too short.
        if (selectedCollage == null) {
            return false;
        }
        if (editorListener.getCurrentPosition() - selectedCollage.getStart() < 100 || selectedCollage.getEnd() - editorListener.getCurrentPosition() < 100) {
            return false;
        }

        editorListener.getParamHandler().saveStep(context.getString(R.string.edit_menu_split), 5);
        MediaObject mediaObject = selectedCollage.getMediaObject();
        // When the media resolves to a source media, it is swapped for a copy built from that
        // source before splitting. The collage is removed from the video and inserted again with
        // the new media, and a toast is shown.
        if (MediaSourceResolver.resolve(mediaObject).getSrcMedia() != null) {
            MediaObject media = MediaObjectHelper2.copyWithSrcMedia(context, mediaObject);
            if (media != null) {
                DataManager.removeCollage(editorListener.getEditorVideo(), selectedCollage, false);
                selectedCollage.setMedia(media, selectedCollage.getThumbPath());
                DataManager.upInsertCollage(editorListener.getEditorVideo(), selectedCollage);
                TimeUtils.showToast(context, R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
            }
        }
        Log.e("EditPIPHandler", "onSplit: xxxxxxxxx:" + editorListener.getCurrentPosition() + " :" + selectedCollage);
        // Example: a collage at 2s–10s split at 5s keeps 2s–5s, and the copy covers 5s–10s.
        float division = TimeUtils.toSeconds(editorListener.getCurrentPosition());
        CollageInfo splitCollage = selectedCollage.copy();
        Log.e("EditPIPHandler", "onSplit: new " + splitCollage.getMediaObject());
        splitCollage.setId(TimeUtils.newId());
        Log.e("EditPIPHandler", "onSplit: " + division + "<>" + splitCollage.getEnd() + " " + selectedCollage.getStart() + "<>" + division);
        // The head is cut before the copy's media is changed, because the copy's trim-in below
        // reads the head's new trim end.
        selectedCollage.updateTrimTime(TimeUtils.toSeconds(selectedCollage.getStart()), division);

        splitCollage.getMediaObject().setTimelineRange(division, TimeUtils.toSeconds(splitCollage.getEnd()));

        if (splitCollage.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            // The new part starts trimming where the first part ends
            float trimIn = selectedCollage.getMediaObject().getTrimEnd();
            // The video tail starts its source trim where the head's trim now ends, so together
            // the pieces play the source without a gap or overlap.
            splitCollage.getMediaObject().setTimeRange(trimIn, splitCollage.getMediaObject().getTrimEnd());
        } else {
            //Use intrinsic timing to set the length of the image
            splitCollage.getMediaObject().setIntrinsicDuration(splitCollage.getMediaObject().getTimelineTo() - splitCollage.getMediaObject().getTimelineFrom());
        }

        splitCollage.updateTrimTime(division, TimeUtils.toSeconds(splitCollage.getEnd()));

        ArrayList<CollageInfo> updateList = new ArrayList<>();
        updateList.add(selectedCollage);
        updateList.add(splitCollage);
        // Both pieces are written to the video in one update. Only the new piece is added to the
        // UI, because the head already exists there.
        DataManager.updateCollage(editorListener.getEditorVideo(), updateList);
        editorListener.getParamHandler().addCollageWithUi(splitCollage, false);

        return true;
    }

    /**
     * Removes pending snapshot and freeze messages and sets the handler to null. Background tasks
     * read the field before sending, so results that finish later are dropped.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (dragView != null) {
            dragView.recycler();
        }
    }

    /**
     * Moves the playhead 50 units inside the selection when it lies before the start or after the
     * end, so edits can be seen in the preview.
     */
    public void seekIntoSelection() {
        if (selectedCollage == null) {
            return;
        }

        if (editorListener.getCurrentPosition() < selectedCollage.getStart()) {
            editorListener.onSeekTo(selectedCollage.getStart() + 50, true);
        } else if (editorListener.getCurrentPosition() > selectedCollage.getEnd()) {
            editorListener.onSeekTo(selectedCollage.getEnd() - 50, true);
        }
    }

    /**
     * Rotate the selected material by 90 degrees
     */
    public void rotate90() {
        // Seeking happens before the undo step is saved, and keyframes are synced before the drag
        // view is updated.
        seekIntoSelection();
        editorListener.getParamHandler().saveStep(context.getString(R.string.edit_menu_rotate), 5);
        selectedMedia = selectedCollage.getMediaObject();
        // Adds 90 to the show angle without wrapping it; isUpright normalises the value when it
        // reads it.
        selectedMedia.setShowAngle(selectedMedia.getShowAngle() + 90);
        viewUpdater.syncCollageKeyFrame(selectedCollage, true);
        // The drag view uses the opposite sign convention for angles, so the negated media angle
        // is passed, as in select().
        dragView.setAngle(-selectedMedia.getShowAngle());
        selectedMedia.refresh();
        editorListener.getEditor().refresh();
        editorListener.getParamHandler().saveDraft(5);
    }

    /**
     * Must be called before select, hide or any edit method, because those use dragView and
     * anchorView without null checks. The listener below turns touch events into media changes.
     */
    public void bindDragViews(EditDragMediaView dragView, DragBorderLineView borderLineView, ImageView anchorPoint) {
        this.dragView = dragView;
        if (!frameOnly) {
            dragView.setFrameColor(Color.WHITE);
        }
        this.borderLineView = borderLineView;
        this.anchorView = anchorPoint;
        dragView.setDrawButton(true);
        dragView.setListener(new EditDragMediaView.OnDragListener() {

            // Snap distance in pixels. The overlay's centre snaps to the view's centre lines when
            // it is closer than this.
            private final int threshold = CoreUtils.dpToPixel(5);
            final RectF rect = new RectF();
            boolean snappedX = false;
            boolean snappedY = false;
            // Time of the last update that did not snap, for each axis. Snapping applies only
            // while this is under 1000 ms old.
            long lastSnapX = 0;
            long lastSnapY = 0;
            // baseRect and captionRect are both set only when the touch began on an overlay whose
            // mask has a caption. Otherwise they stay empty and the caption does not follow the
            // rect.
            private final RectF baseRect = new RectF(); // Media rect when the touch began
            private final RectF captionRect = new RectF();  // Caption rect when the touch began
            private final Matrix matrix = new Matrix();
            private final RectF mappedRect = new RectF();

            @Override
            public void onDown() {
                // Playback is paused for the whole gesture so the playhead does not move while the
                // overlay is edited.
                editorListener.onVideoPause();
                // If it has been vibrated before, it can vibrate again
                snappedX = false;
                snappedY = false;

                baseRect.set(0, 0, 0, 0);
                captionRect.set(0, 0, 0, 0);
                if (selectedCollage != null && selectedCollage.getMediaObject().getMaskObject() != null) {
                    // An undo step is recorded here only when the overlay has a mask.
                    editorListener.getParamHandler().saveStep(context.getString(R.string.prompt_adjust), 5);
                    CaptionExtObject captionExtObject = selectedCollage.getMediaObject().getMaskObject().getCaption();
                    if (captionExtObject != null) {
                        captionRect.set(captionExtObject.getShowRectF());
                        baseRect.set(selectedCollage.getMediaObject().getShowRectF());
                    }
                }
            }

            @Override
            public float getWidth() {
                return editorListener.getContainer().getWidth();
            }

            @Override
            public float getHeight() {
                return editorListener.getContainer().getHeight();
            }

            @Override
            public void onClick(float x, float y) {
                // Taps on empty space go to the host when selectAt finds no overlay. The
                // listener's (-1, -1) pair is ignored.
                if (x != y || x != -1) {
                    if (selectAt(x, y)) {
                        return;
                    }
                    editorListener.onEmptyClick(x, y);
                }
            }

            @Override
            public void onDelete() {
                deleteSelected();
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> mPoints, float angle) {
                // Writes the dragged corners back as container fractions. Returns false when
                // nothing is selected.
                paramHandler.getCollage(selectedIndex);
                if (selectedCollage == null) return false;
                selectedMedia = selectedCollage.getMediaObject();

                // The list is read as top-left, top-right, bottom-right, bottom-left, the order
                // select() builds. setShowPointFs is then called in the order top-left, top-right,
                // bottom-left, bottom-right.
                PointF pointLT = mPoints.get(0);
                PointF pointRT = mPoints.get(1);
                PointF pointRB = mPoints.get(2);
                PointF pointLB = mPoints.get(3);
                FrameLayout container = editorListener.getContainer();
                int width = container.getWidth();
                int height = container.getHeight();
                selectedMedia.setShowPointFs(new PointF(pointLT.x / width, pointLT.y / height),
                        new PointF(pointRT.x / width, pointRT.y / height),
                        new PointF(pointLB.x / width, pointLB.y / height),
                        new PointF(pointRB.x / width, pointRB.y / height)
                );

                // The drag view reports angles with the opposite sign, so the angle is negated
                // before it is stored.
                selectedMedia.setShowAngle((int) (-angle));
                viewUpdater.syncCollageKeyFrame(selectedCollage, true);
                selectedCollage.getMediaObject().refresh();
                updateSelectionVisibility(editorListener.getCurrentPosition());
                callback.onChanged();
                return true;
            }

            // Converts the dragged rect to container fractions, applies centre snapping on each
            // axis, and then writes the result to the media through applyRectChange.
            @Override
            public boolean onRectChange(RectF rect0, float angle) {
                rect.set(rect0.left / editorListener.getContainer().getWidth(),
                        rect0.top / editorListener.getContainer().getHeight(),
                        rect0.right / editorListener.getContainer().getWidth(),
                        rect0.bottom / editorListener.getContainer().getHeight());

                boolean handled = false;

                PointF center = dragView.getCenter();
                // Horizontal center of the view
                float maxX = dragView.getWidth() / 2;
                boolean snapX = Math.abs(center.x - maxX) < threshold;
                // Example: a centre near the middle after an off-centre update 16 ms earlier snaps
                // at once. The snap holds until about 1 s after that update, then one update
                // passes unsnapped and restarts the timer.
                if (snapX && System.currentTimeMillis() - lastSnapX < 1000) {
                    // Centres the rect horizontally and keeps its width. For example, a width of
                    // 0.4 gives 0.3–0.7. The drag view is moved to the snapped pixel rect so that
                    // it matches.
                    rect.set((1 - rect.width()) / 2, rect.top, (rect.width() + 1) / 2, rect.bottom);
                    dragView.setMoveShowRect(rect.left * editorListener.getContainer().getWidth(),
                            rect.top * editorListener.getContainer().getHeight(),
                            rect.right * editorListener.getContainer().getWidth(),
                            rect.bottom * editorListener.getContainer().getHeight());
                    handled = true;
                } else {
                    lastSnapX = System.currentTimeMillis();
                }
                // The guide line is shown whenever the centre is near the middle, even on the
                // unsnapped update.
                borderLineView.drawHorLine(snapX);

                float maxY = dragView.getHeight() / 2;
                boolean snapY = Math.abs(center.y - maxY) < threshold;
                if (snapY && System.currentTimeMillis() - lastSnapY < 1000) {
                    rect.set(rect.left, (1 - rect.height()) / 2, rect.right, (rect.height() + 1) / 2);
                    dragView.setMoveShowRect(rect.left * editorListener.getContainer().getWidth(),
                            rect.top * editorListener.getContainer().getHeight(),
                            rect.right * editorListener.getContainer().getWidth(),
                            rect.bottom * editorListener.getContainer().getHeight());
                    handled = true;
                } else {
                    lastSnapY = System.currentTimeMillis();
                }
                borderLineView.drawVerLine(snapY);

                // Only vibrate on the rising edge, the falling edge does not vibrate
                if ((snapX && !snappedX) || (snapY && !snappedY)) {
                    CameraUtils.vibrateFor(context,40);
                }
                snappedX = snapX;
                snappedY = snapY;
                applyRectChange(angle);

                // Returns false when a snap replaced the rect through setMoveShowRect, and true
                // otherwise.
                return !handled;
            }

            private void applyRectChange(float angle) {
                paramHandler.getCollage(selectedIndex);
                if (selectedCollage == null) return;
                // Stores the possibly snapped rect and the negated angle, then syncs keyframes for
                // the new state.
                selectedCollage.getMediaObject().setShowAngle((int) (-angle));
                selectedCollage.getMediaObject().setShowRectF(rect);
                viewUpdater.syncCollageKeyFrame(selectedCollage, true);
                MaskObject maskObject = selectedCollage.getMediaObject().getMaskObject();

                if (maskObject != null && maskObject.getCaption() != null) {
                    if (!baseRect.isEmpty() && !captionRect.isEmpty()) {
                        matrix.reset();
                        // Moves the caption by the shift of the rect's centre since the touch
                        // began, then scales it about the new centre by the change in size. For
                        // example, if the base rect was 0.4 wide and is now 0.6 wide, the
                        // caption's width grows by a factor of 1.5.
                        matrix.postTranslate(rect.centerX() - baseRect.centerX(), rect.centerY() - baseRect.centerY());
                        //scaling
                        matrix.postScale(rect.width() / baseRect.width(), rect.height() / baseRect.height(),
                                rect.centerX(), rect.centerY());

                        matrix.mapRect(mappedRect, captionRect);
                        maskObject.refreshTextShow(mappedRect);
                    }
                }

                selectedCollage.getMediaObject().refresh();

                updateSelectionVisibility(editorListener.getCurrentPosition());
                callback.onChanged();
            }

            @Override
            public void onTouchUp() {
                if (selectedCollage != null) {
                    editorListener.getParamHandler().saveDraft(5);
                    updateKeyframe(true);
                }
                borderLineView.drawHorLine(false);
                borderLineView.drawVerLine(false);
            }
        });

        anchorView.setOnClickListener(v -> onAnchorClick(v));
    }

    public void setCallback(PipEditCallback callback) {
        this.callback = callback;
    }

    /**
     * Update keyframes
     */
    public void updateKeyframe(boolean fake) {
        if (selectedCollage == null) {
            return;
        }

        if (!fake) {
            editorListener.getParamHandler().saveStep(context.getString(R.string.edit_menu_keyframe), 5);
        }

        viewUpdater.syncCollageKeyFrame(selectedCollage, fake);

        updateSelectionVisibility(editorListener.getCurrentPosition());

        // Unlike the snapshot branch in the handler, this calls the callback without a null check.
        callback.onChanged();
        editorListener.getParamHandler().saveDraft(5);
    }

    /**
     * Select the material for editing
     */
    public void select(int index) {
        // Clears hide()'s flag and resets the handle before reading the collage. selectedIndex
        // stays -1 unless both the collage and its media exist.
        hidden = false;
        dragView.setVisibility(View.GONE);
        anchorView.setVisibility(View.GONE);
        dragView.reset();
        selectedCollage = paramHandler.getCollage(index);
        selectedIndex = -1;
        if (selectedCollage == null) return;
        selectedMedia = selectedCollage.getMediaObject();
        if (selectedMedia == null) return;
        selectedIndex = index;

        FrameLayout container = editorListener.getContainer();

        //relative positioning of drag boxes
        float startX = (dragView.getWidth() - container.getWidth()) / 2.0f;
        float startY = (dragView.getHeight() - container.getHeight()) / 2.0f;
        dragView.setVisibility(View.VISIBLE);
        anchorView.setVisibility(View.VISIBLE);
        dragView.setTranX(startX, startY);

        // Rect-based media are loaded as a pixel rect, and an empty rect is first replaced by the
        // full frame and saved to the media. Otherwise, the four stored corner fractions are
        // scaled to pixels.
        if (selectedMedia.isShowByRectF()) {
            RectF showRectF = selectedMedia.getShowRectF();
            if (showRectF.isEmpty()) {
                showRectF = new RectF(0, 0, 1.0f, 1.0f);
                selectedMedia.setShowRectF(showRectF);
                selectedMedia.refresh();
            }

            showRectF = new RectF(showRectF.left * container.getWidth(), showRectF.top * container.getHeight()
                    , showRectF.right * container.getWidth(), showRectF.bottom * container.getHeight());

            dragView.setData(showRectF, -selectedMedia.getShowAngle());
            dragView.setMorphEnabled(false);
        } else {
            ArrayList<PointF> mPoints = new ArrayList<>();
            // Points are added as top-left, top-right, bottom-right, bottom-left, the order
            // onPointFChange reads back.
            mPoints.add(new PointF(selectedMedia.getLt().x * container.getWidth(), selectedMedia.getLt().y * container.getHeight()));
            mPoints.add(new PointF(selectedMedia.getRt().x * container.getWidth(), selectedMedia.getRt().y * container.getHeight()));
            mPoints.add(new PointF(selectedMedia.getRb().x * container.getWidth(), selectedMedia.getRb().y * container.getHeight()));
            mPoints.add(new PointF(selectedMedia.getLb().x * container.getWidth(), selectedMedia.getLb().y * container.getHeight()));
            dragView.setData(mPoints, -selectedMedia.getShowAngle());
            dragView.setMorphEnabled(false);
        }

        // Shows or hides the new handle straight away according to the playhead.
        updateSelectionVisibility(editorListener.getCurrentPosition());
    }

    /**
     * Get current drag view
     */
    public EditDragMediaView getDragView() {
        return dragView;
    }

    /**
     * Reads from the selected collage rather than the selectedMedia field, and returns null when
     * nothing is selected.
     */
    public MediaObject getSelectedMedia() {
        if (selectedCollage == null) {
            return null;
        }
        return selectedCollage.getMediaObject();
    }

    /**
     * Hides all three views and sets hidden, so updateSelectionVisibility does nothing until
     * select() is called again.
     */
    public void hide() {
        dragView.setVisibility(View.GONE);
        borderLineView.setVisibility(View.GONE);
        anchorView.setVisibility(View.GONE);
        hidden = true;
    }

    public boolean isAngleLocked() {
        return dragView.isLockAngle();
    }

    public boolean isSizeLocked() {
        return dragView.isLockSize();
    }

    /**
     * UI hooks. onSnapshot receives a finished snapshot bitmap. onRefresh follows a freeze
     * insertion or a delete. onChanged follows transform and morph edits. setHandleVisible reports
     * whether the handle is shown.
     */
    public interface PipEditCallback {
        void onSnapshot(Bitmap bitmap);

        void onRefresh();

        void onChanged();

        void setHandleVisible(boolean little);
    }
}
