/*
 * Edits how long a still image lasts, either as a scene in the main sequence or as a collage
 * (overlay) layer. updateViews decides the mode from which of scene and collage is set: setCollage
 * or resetView choose it before showing, and onBackPressed clears both. Dragging the seek bar
 * changes the media object's intrinsic duration at once, and releasing it commits the change to
 * the editor and moves the playhead. The host parameter handler's step (1 for scenes, 5 for
 * collages) chooses the commit path. The Sure button can also copy the duration to every still
 * image of the same kind before exiting.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.ThumbNailView;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;

public class PictureDurationFragment extends BaseFragment {

    private EditorHost listener;

    private Scene scene;
    private ThumbNailView thumbView;
    private View maskView;
    private CheckBox applyAllBox;
    private ExtSeekBar2 durationBar;

    private MediaObject mediaObject;
    /**
     * Seconds that a full seek bar stands for. It is at least 120 and is raised to a longer scene
     * duration in updateViews.
     */
    private float maxDuration = 120.f;

    private CollageInfo collage; //视频层信息

    /**
     * Makes sure the undo step is recorded only once per showing. onHiddenChanged resets it.
     */
    private boolean codedPrompt = false; // 是否已提示调整

    private boolean isPad = false;

    public static PictureDurationFragment newInstance() {
        return new PictureDurationFragment();
    }

    /**
     * 应用所有图片到相同时长:图片放到中间
     */
    private void applyDuration() {

        // Copies the current object's duration to every non-motion image. In scene mode it seeks
        // to the middle of the current scene. For example, if the first scene lasts 3 and the
        // current one gets 2, result is 3 + 2 / 2 = 4 seconds.
        float duration = mediaObject.getDuration();
        float begin = 0;
        float result = 0;
        if (scene != null) {
            AppPrefs.setClipWidthLimit(duration);
            // The loop variable shadows the scene field. The check for a null scene field above
            // only chooses the mode.
            for (Scene scene : listener.getSceneList()) {
                MediaObject object = scene.getAllMedia().get(0);
                if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !object.isMotionImage()) {
                    object.setIntrinsicDuration(duration);

                    if (mediaObject.getId() == object.getId()) { //当前对象
                        result = begin + duration / 2;
                    }
                }
                // Start times add up over every scene, not just the images, so result stays in
                // timeline seconds.
                begin += scene.getDuration();
            }
            listener.reload(true);
            listener.onSeekTo(TimeUtils.secondsToMs(result), true);
            listener.refreshTimeline();
        } else if (collage != null) {

            AppPrefs.setClipHeightLimit(duration);

            ArrayList<CollageInfo> collages = listener.getParamHandler().getCollages();
            for (CollageInfo collage : collages) {
                MediaObject object = collage.getMediaObject();
                if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !object.isMotionImage()) {
                    object.setIntrinsicDuration(duration);
                    // A collage keeps its start and gets an end equal to start plus the new
                    // duration.
                    object.setTimelineRange(object.getTimelineFrom(), object.getTimelineFrom() + duration);
                }
            }
            DataManager.updateCollage(listener.getEditorVideo(), collages);
        }
    }

    /**
     * When no collage was given, resetView takes the host's current scene, then the views update.
     */
    private void initState() {
        if (collage == null) {
            resetView();
        }
        updateViews();
    }

    private void initView() {
        thumbView = $(R.id.thumb);
        maskView = $(R.id.mask);
        durationBar = $(R.id.sb_duration);
        durationBar.setMin(true);
        durationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Time range captured when a scene drag starts. It is only set when
            // onStartTrackingTouch sees step 1 with a scene, which is the same condition
            // onStopTrackingTouch checks before reading it.
            private int[] seekRange;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    showAdjustPrompt();
                    // Maps progress to seconds with a floor of 0.1. With a bar max of 1000 and
                    // maxDuration 120, progress 500 gives 60 s and progress 0 gives 0.1 s.
                    float duration = progress * 1.f / durationBar.getMax() * maxDuration;
                    duration = Math.max(duration, 0.1f);
                    if (scene != null) {
                        mediaObject.setIntrinsicDuration(duration);
                    } else if (collage != null) {
                        mediaObject.setIntrinsicDuration(duration);
                        mediaObject.setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineFrom() + duration);
                    }
                    thumbView.fresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener.getParamHandler().getStep() == 1 && scene != null) {
                    listener.onVideoPause();
                    seekRange = listener.getTimeRange();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int type = listener.getParamHandler().getStep();
                if (type == 1) { //调节场景
                    if (scene != null) {
                        listener.getEditorVideo().updateScene(scene, true);
                        int currentPosition = TimeUtils.secondsToMs(mediaObject.getDuration());
                        listener.updateScenes(false, null);
                        // After a scene change, seeks to 50 ms before the new end when that still
                        // falls inside the captured range. Otherwise it stays put. For example,
                        // range [2000, 8000] with 3 s: 5000 < 7950, so it seeks to 4950.
                        if (seekRange[0] + currentPosition < seekRange[1] - 50) {
                            listener.onSeekTo(seekRange[0] + currentPosition - 50, true);
                        } else {
                            listener.onSeekTo(listener.getCurrentPosition(), true);
                        }
                    }

                } else if (type == 5) { //调节图片视频层
                    if (collage != null) {
                        int time = TimeUtils.secondsToMs(mediaObject.getTimelineTo());
                        // If the shortened collage now ends before the playhead, the playhead
                        // moves back to 50 ms before its end.
                        if (time < listener.getCurrentPosition()) {
                            listener.onSeekTo(time - 50, false);
                        }
                        DataManager.upInsertCollage(listener.getEditorVideo(), collage);
                        listener.refreshTimeline();
                    }
                }
            }
        });
    }


    /**
     * Saves an undo step with the prompt text for the current step type, at most once per showing.
     * The flag is set even when the step is neither 1 nor 5.
     */
    private void showAdjustPrompt() {
        if (!codedPrompt) {
            EditDataHandler editHost = listener.getParamHandler();
            int type = editHost.getStep();
            if (type == 1) {
                editHost.saveStep(getString(R.string.prompt_adjust_duration), 1);
            } else if (type == 5 && collage != null) {
                editHost.saveStep(getString(R.string.prompt_adjust_duration), 5);
            }
            codedPrompt = true;
        }

    }

    private void updateViews() {
        // A null maskView means the view is not created yet, so nothing can be shown.
        if (maskView == null) {
            return;
        }
        float progress = 0;
        if (scene != null) {
            mediaObject = scene.getAllMedia().get(0);
            boolean isVideo = mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
            // Video scenes are covered by the mask and cannot use apply-all, because only image
            // durations are editable here.
            maskView.setVisibility(isVideo ? View.VISIBLE : View.GONE);

            applyAllBox.setVisibility(isVideo ? View.GONE : View.VISIBLE);

            // The bar's range grows to fit scenes longer than 120 s. In collage mode maxDuration
            // keeps whatever value it last had.
            maxDuration = Math.max(mediaObject.getDuration(), 120.0F);
            progress = mediaObject.getDuration();
        } else if (collage != null) {
            maskView.setVisibility(View.GONE);
            applyAllBox.setVisibility(View.VISIBLE);
            mediaObject = collage.getMediaObject();
            progress = collage.getMediaObject().getDuration();
        } else {
            maskView.setVisibility(View.VISIBLE);
            applyAllBox.setVisibility(View.GONE);
            return;
        }

        thumbView.setMediaObject(collage != null, mediaObject);

        durationBar.setProportion(1000.0F / maxDuration);
        // Converts seconds back to bar steps. For example, 5 s with maxDuration 120 and a bar max
        // of 1000 gives (int) 41.6 = 41.
        durationBar.setProgress((int) (progress / maxDuration * durationBar.getMax()));

    }

    /**
     * 刷新界面
     */
    @Override
    public void resetView() {
        // Only while the host is ready and in step 1 does this switch to the host's current scene
        // and drop any collage, then redraw.
        if (listener != null && listener.isReady()) {
            if (listener.getParamHandler().getStep() == 1) {
                collage = null;
                scene = listener.getCurrentScene();
            }
        }
        updateViews();
    }

    /**
     * Clears scene so that updateViews takes the collage path. Call it before the panel is shown.
     */
    public void setCollage(CollageInfo collage) {
        this.scene = null;
        this.collage = collage;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // Clearing both targets makes the next showing choose its mode afresh.
        collage = null;
        scene = null;
        listener.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_picture_duration, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_picture_duration, container, false);
        }

        $(R.id.btnSure).setOnClickListener(v -> {
            // Apply-all runs before exit, only when the box is checked at tap time.
            if (applyAllBox.isChecked()) {
                applyDuration();
            }
            onBackPressed();
        });

        ((TextView) $(R.id.tvTitle)).setText(R.string.vemultitrack_picture_duration);
        // applyAllBox must be looked up before initState, because updateViews sets its visibility.
        applyAllBox = $(R.id.cbApplyAll2);
        initView();
        initState();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each showing starts with apply-all unchecked and allows the undo prompt to be recorded
        // again.
        if (!hidden) {
            if (applyAllBox != null) {
                applyAllBox.setChecked(false);
            }

            codedPrompt = false;
            updateViews();
        }
    }


}
