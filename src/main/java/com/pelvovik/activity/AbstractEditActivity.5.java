package com.pelvovik.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.handler.task.Task2;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.tradplus.ads.kn;
import com.tradplus.ads.qr;
import com.tradplus.ads.rp;
import com.tradplus.ads.vp;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, SimpleActionListener, EditDragCallback,
        TimelineProvider, ToggleListener, PipProvider {

    /** 当前选中的片段索引。 */
    int currentIndex;
    private final int minHeight;
    private final int maxWidth;
    int editType;
    /** 播放总时长（毫秒）。 */
    int totalDuration;
    ThumbNailLineGroup thumbNailGroup;
    rp paramHandler;

    private vp sceneEditor;
    List<Scene> sceneList;
    private String projectPath;

    EditMenuFragment editMenuFragment;
    kn menuController;
    Handler handler;
    private int pendingSeekPosition;

    private final int animType;
    private final ArrayList<AnimInfo> animInfos;
    private RelativeLayout editPanel;
    private LinearLayout bottomLayout;
    private ImageView extraButton;
    private ImageView fullPlayButton;
    private ExtSeekBar2 progressBar;
    private EditDragMediaView dragMediaView;
    private TextView currentTimeText;
    private TextView timeText2;
    private TaskViewModel taskViewModel;

    /**
     * Pushes the selected scene's first media object and its time span to the scene editor. It
     * does nothing when the index is negative, no editor exists, or the index is past the list.
     */
    private void refreshCurrentScene(boolean fromMultiTrack) {
        if (currentIndex >= 0 && sceneEditor != null) {
            //末尾片段不处理
            if (paramHandler.a1() != null && currentIndex >= sceneList.size() - 1) {
            } else if (currentIndex < sceneList.size()) {
                Scene scene = sceneList.get(currentIndex);
                List<MediaObject> list = scene.getAllMedia();
                // The scene must hold at least one media object; an empty media list throws here.
                MediaObject mediaObject = list.get(0);
                int[] position = getSceneTimes(currentIndex);
                // Outside multi-track mode, an empty display rect is filled from the core rect
                // before the editor receives the object.
                if (!fromMultiTrack && mediaObject.getShowRectF().isEmpty() && mediaObject.isShowByRectF()) {
                    mediaObject.setShowRectF(mediaObject.getCoreShowRectF());
                }
                sceneEditor.f(mediaObject, position, fromMultiTrack);
                sceneEditor.V(getCurrentPosition(), mediaObject, position, dragMediaView);
                thumbNailGroup.freshKeyframe(currentIndex);
                onEditStateChanged(1);
            }
        }
    }

    private void initTimeControls() {
        fullPlayButton = (ImageView) $(R.id.btn_full_play);
        currentTimeText = (TextView) $(R.id.tv_current_time);
        timeText2 = (TextView) $(R.id.tv_total_time);
        progressBar = (ExtSeekBar2) $(R.id.sb_time);

        fullPlayButton.setOnClickListener(view -> onFullPlayClick(view));

        $(R.id.btn_full).setOnClickListener(view -> onFullClick(view));

        progressBar.setHidePrompt();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps the bar position linearly onto the timeline in float, so a small
                    // progress isn't truncated to 0. For example, progress 250 of max 1000 with
                    // totalDuration 8000 seeks to 2000 ms.
                    AbstractEditActivity.this.seekTo((int) (progress * 1.0f / progressBar.getMax() * totalDuration));
                    currentTimeText.setText(getTime(pendingSeekPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records the state before pausing so that releasing the bar resumes playback only
                // if it was playing when the drag began.
                wasPlaying = isPlaying();
                onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    play();
                }
                // 播放中时延迟发送消息 26
                if (isPlaying()) {
                    // Clearing before re-posting keeps at most one pending message 26, so each
                    // drag ends with a fresh 5-second delay.
                    handler.removeMessages(26);
                    handler.sendEmptyMessageDelayed(26, 5000);
                }
            }
        });

        $(R.id.ll_full_screen).setOnClickListener(view -> onFullScreenClick(view));
    }

    private void exitFullScreen(View view) {
        // Cancels any running task before the panel is hidden.
        Task2 task = taskViewModel.getCurrentTask();
        if (task != null)
            task.cancel();
        editPanel.setVisibility(View.GONE);
        if (paramHandler != null)
            paramHandler.f3(0);
        if (editMenuFragment != null)
            editMenuFragment.updateIdentifyButtons();
        if (menuController != null)
            menuController.J1();
    }

    private void handleEditIntent(Intent intent) {
        if (TemplateEntry.isEdit(intent)) {
            AnalyzerManager.getInstance().init(this);
            refreshPosition(true);
        } else {
            DraftManager.getInstance().onExit();
            TemplateEntry.onTemplateResult(this);
        }
    }

    private void applyMediaTransition(MediaObject current, MediaObject next, boolean forceJoin) {
        qr.c(current, next, paramHandler.v0(), forceJoin);
    }

    private void attachVideoTag(MediaObject current, int start, ExtPicInfo info) {
        Object tag = current.getTag();
        // The tag is created only once; an existing tag is kept, so the trim values are those at
        // the first call.
        if (tag == null) {
            tag = new VideoOb(
                    current.getTrimStart(),
                    current.getTrimEnd(),
                    current.getTrimStart(),
                    current.getTrimEnd(),
                    current.getTrimStart(),
                    current.getTrimEnd(),
                    start, info, 1);
            current.setTag(tag);
        }
    }

}
