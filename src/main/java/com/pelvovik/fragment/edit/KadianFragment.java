/*
 * Lets the user place and remove beat points on one sound clip, shown on a timeline that scrolls
 * and zooms. setTimeDataInfo supplies the sound, and refreshData copies its stored manual and
 * automatic points into timeList and autoTimeList, sizes the timeline and scrolls it to the
 * playhead. Turning on the auto switch runs analyzeBeats, which either reuses stored automatic
 * points or goes through BeatsHelper. That path may need an audio conversion reported to
 * onMusicPath, and it ends in onGetCadenceTime. Scroll events seek the editor host and move the
 * KadianView position. onBackPressed writes both lists from KadianView back to the sound, clears
 * the fragment's state and leaves the editor.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.KadianView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.utils.BeatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the BeatsHelper callback, so conversion results, cadence results and errors all arrive
 * through onMusicPath, onGetCadenceTime and onError.
 */
public class KadianFragment extends BaseFragment implements BeatsHelper.CadenceTimeCallback {

    private EditorHost editorHost;
    private BeatsHelper beatsHelper;
    /**
     * Makes saveStep run at most once per editing session. onBackPressed and onHiddenChanged reset
     * it.
     */
    private boolean paramReported = false;
    private boolean isPad = false;
    private TextView addButton;
    private CheckBox autoSwitch;
    private Drawable addIcon;
    private Drawable deleteIcon;
    private RelativeLayout loadingLayout;
    private KadianView kadianView;
    private TimelineView timelineView;
    private ThumbHorizontalScrollView timelineScroll;
    private LinearLayout kadianContainer;
    private LinearLayout timelineContainer;
    private int screenWidth;
    /**
     * Manual points in seconds, kept ascending by the sort in onAddPointClick.
     */
    private final ArrayList<Float> timeList = new ArrayList<>();
    private final ArrayList<Float> autoTimeList = new ArrayList<>();
    private TimeDataInfo timeDataInfo;
    private SoundInfo soundInfo;
    /**
     * -1 means no point is selected. KadianView's selection callback sets it.
     */
    private float selectedTime = -1;
    /**
     * Set before a scroll made by the fragment itself, so the next scroll callback skips
     * setPosition once and then clears the flag.
     */
    private boolean ignoreScrollEvent = false;
    /**
     * True after the fragment scrolls to the playhead or to a time. Non-drag scroll events then do
     * not seek. A drag clears it.
     */
    private boolean userScrolling = false;

    /**
     * When the sound has beats, its stored points replace the contents of the local lists.
     * onBackPressed clears both lists when the editor closes.
     */
    private void refreshData() {
        if (soundInfo == null)
            return;
        // Only a non-empty beat list causes the stored points to be loaded. Otherwise the view
        // gets null lists while the local lists keep their contents.
        if (soundInfo.getBeatList().size() > 0) {
            timeList.clear();
            autoTimeList.clear();
            timeList.addAll(soundInfo.getTimeList());
            autoTimeList.addAll(soundInfo.getAutoTimeList());
            kadianView.setTimeList(timeList);
            kadianView.setAutoTimeList(autoTimeList);
        } else {
            kadianView.setTimeList(null);
            kadianView.setAutoTimeList(null);
        }
        // The zoom returns to the configured scale on every refresh, so an earlier pinch zoom does
        // not carry over.
        kadianView.setZoom(UiSizeConfig.scale);
        timelineView.setZoom(UiSizeConfig.scale);
        kadianView.setTimeDataInfo(timeDataInfo);
        // On a pad the container width is only known after layout, so it is read in a posted task.
        // On a phone the screen width is used at once.
        if (isPad) {
            kadianContainer.post(KadianFragment.this::applyViewWidth);
        } else {
            screenWidth = CoreUtils.getMetrics().widthPixels;
            updateTimelineWidth(editorHost.getDuration());
        }
        // Posted so the scroll runs after the width changes above have been laid out.
        timelineScroll.post(KadianFragment.this::scrollToPlayhead);
        // Android fires the checked-change listener when setChecked changes the state. Checking
        // the box here therefore calls analyzeBeats, which finds the stored automatic points and
        // reuses them.
        autoSwitch.setChecked(soundInfo.isAutoPlanting() && soundInfo.getAutoTimeList() != null && soundInfo.getAutoTimeList().size() > 0);
    }

    private void scrollToProgress(int progress) {
        ignoreScrollEvent = true;
        // The progress is in milliseconds and getScrollX turns it into a pixel offset.
        timelineScroll.appScrollTo(timelineScroll.getScrollX(progress), true);
    }

    private void updateTimelineWidth(int duration) {
        // The track's pixel length scales with duration, shrinks as zoom grows and is rounded up.
        // For example, 200 pixels at zoom 2 with trackIconWidth 10 gives 1000.
        int lineWidth = (int) Math.ceil(TimeUtils.msToPixels(duration) / kadianView.getZoom() * (UiSizeConfig.trackIconWidth));
        // One screen width is added to the track length to give the total width.
        int totalWidth = screenWidth + lineWidth;
        timelineScroll.setDuration(duration);
        timelineScroll.setLineWidth(lineWidth);
        // The container, ruler and point view get the same width, so points stay aligned with the
        // ruler.
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) timelineContainer.getLayoutParams();
        containerParams.width = totalWidth;
        timelineContainer.setLayoutParams(containerParams);
        LinearLayout.LayoutParams timelineParams = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timelineParams.width = totalWidth;
        timelineView.setLayoutParams(timelineParams);
        LinearLayout.LayoutParams kadianParams = (LinearLayout.LayoutParams) kadianView.getLayoutParams();
        kadianParams.width = totalWidth;
        kadianView.setLayoutParams(kadianParams);
    }

    private void analyzeBeats() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The cache name joins the source path, trim bounds and speed, so changing any of them
        // gives a different internal file.
        if (soundInfo.getInternalPath() == null) {
            String fileId = soundInfo.getPath() + soundInfo.getTrimStart() + soundInfo.getTrimEnd() + soundInfo.getSpeed();
            soundInfo.setInternalPath(StoragePaths.getMusicPath(fileId));
        }

        ArrayList<Float> beatList = soundInfo.getAutoTimeList();
        // Stored automatic points are used directly with no analysis, and the loading overlay is
        // hidden at once.
        if (beatList != null && beatList.size() > 0) {
            soundInfo.setBeat(1.0F);
            autoTimeList.clear();
            autoTimeList.addAll(beatList);
            kadianView.setAutoTimeList(autoTimeList);
            loadingLayout.setVisibility(View.GONE);
        } else {
            String beatPath = soundInfo.getInternalPath();
            // When the converted audio already exists, cadence analysis starts on it and the
            // result arrives in onGetCadenceTime.
            if (StoragePaths.fileExists(beatPath)) {
                beatsHelper.getCadenceTime(getContext(), beatPath, 1.0F);
            } else {
                // Otherwise the audio is first converted into the internal path, and onMusicPath
                // calls analyzeBeats again. The range resets apply to the object returned by
                // copy().
                Music music = soundInfo.getMusic().copy();
                music.setTimeRange(0.0F, 0.0F);
                music.setTimelineRange(0.0F, 0.0F);
                beatsHelper.convertAudio(getContext(), music, soundInfo.getInternalPath());
            }
        }
    }

    private void initButtons() {
        addButton = findView(R.id.addKaDian);
        addButton.setOnClickListener(KadianFragment.this::onAddPointClick);
        addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_add, null);
        // setCompoundDrawables draws nothing without bounds, so each icon gets bounds from its
        // intrinsic minimum size.
        if (addIcon != null) addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());
        deleteIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_delete, null);
        if (deleteIcon != null) deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
        // The button label also serves as the mode flag that onAddPointClick compares against.
        addButton.setText(getResources().getText(R.string.vemultitrack_add_point));
        addButton.setCompoundDrawables(addIcon, null, null, null);
    }

    private void initSwitch() {
        loadingLayout = findView(R.id.loading);
        autoSwitch = findView(R.id.sw_clears);
        autoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> KadianFragment.this.onAutoPlantChanged(buttonView, isChecked));
    }

    private void initTimelineViews() {
        kadianContainer = findView(R.id.ll_kadian);
        timelineScroll = findView(R.id.hsv_timeline);
        timelineView = findView(R.id.timeline);
        timelineContainer = findView(R.id.rl_timeline);
        kadianView = findView(R.id.kadian);
        kadianView.setOnTimeSelectListener((isSelected, time) -> KadianFragment.this.onTimeSelected(isSelected, time));
        CenterlineView centerLine = findView(R.id.center_line);
        centerLine.setMode(2);
        timelineScroll.setScrollViewListener((x, y, isUserScroll) -> KadianFragment.this.onScrollChanged(x, y, isUserScroll));
        EditZoomRelativeLayout zoomLayout = findView(R.id.rl_thumbnail);
        zoomLayout.setListener(new EditZoomRelativeLayout.OnZoomListener() {
            // The zoom and progress at gesture start are kept so that each onZoom applies the
            // total gesture scale to the starting zoom instead of compounding.
            float startZoom = 1.0F;
            int startProgress = 0;

            @Override
            public void onDown() {
                startZoom = kadianView.getZoom();
                startProgress = timelineScroll.getProgress();
            }

            @Override
            public void onSingleDown() {
            }

            @Override
            public void onZoom(double scale) {
                // The zoom is clamped to the range 0.1 to 15. For example, a start of 2 with scale
                // 10 gives 20, which becomes 15.
                float zoom = Math.max(0.1F, Math.min(15, (float) (startZoom * scale)));
                kadianView.setZoom(zoom);
                timelineView.setZoom(zoom);
                updateTimelineWidth(editorHost.getDuration());
                // Scrolling back to the gesture's starting progress keeps the same time under the
                // center line after the width changes.
                scrollToProgress(startProgress);
            }

            @Override
            public void onUp() {
            }
        });
    }

    private void initView() {
        initButtons();
        initTimelineViews();
        initSwitch();
    }

    private void onAddPointClick(View view) {
        if (!paramReported) {
            paramReported = true;
            editorHost.getParamHandler().saveStep(getString(R.string.edit_menu_kadian), soundInfo.getMode());
        }
        // A label equal to the add text means add mode. Any other label means delete mode.
        if (addButton.getText().equals(getResources().getText(R.string.vemultitrack_add_point))) {
            // Converts the playhead into a time within the source audio. For example, progress
            // 5000 with start 2000 and trimStart 1000 gives 4000 ms, which is stored as 4.0 s.
            int time = timelineScroll.getProgress() - soundInfo.getStart() + soundInfo.getTrimStart();
            timeList.add(time / 1000.0F);
            Collections.sort(timeList);
        } else {
            // The float is boxed, so remove(Object) deletes the first equal value from each list,
            // and a list without that value is left unchanged.
            if (selectedTime > -1F && (timeList.size() > 0 || autoTimeList.size() > 0)) {
                timeList.remove(selectedTime);
                autoTimeList.remove(selectedTime);
                addButton.setText(getResources().getText(R.string.vemultitrack_add_point));
                addButton.setCompoundDrawables(addIcon, null, null, null);
            }
        }
        // Both lists are passed again after every add or delete so the view redraws.
        kadianView.setTimeList(timeList);
        kadianView.setAutoTimeList(autoTimeList);
    }

    private void onAutoPlantChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            analyzeBeats();
            soundInfo.setIsAutoPlanting(true);
        } else {
            soundInfo.setIsAutoPlanting(false);
            autoTimeList.clear();
            kadianView.setAutoTimeList(autoTimeList);
        }
    }

    private void onTimeSelected(boolean isSelected, float time) {
        selectedTime = time;
        if (isSelected) {
            addButton.setCompoundDrawables(deleteIcon, null, null, null);
            addButton.setText(getResources().getText(R.string.vemultitrack_delete_point));
        } else {
            addButton.setText(getResources().getText(R.string.vemultitrack_add_point));
            addButton.setCompoundDrawables(addIcon, null, null, null);
        }
    }

    private void onScrollChanged(int x, boolean isDragging, boolean isUserScroll) {
        // While dragging, playback pauses and seeking happens only strictly between the sound's
        // start and end. Outside that range the scroll snaps back to the start and the point view
        // is not moved.
        if (isDragging) {
            if (editorHost.isPlaying())
                editorHost.getEditor().pause();
            userScrolling = false;
            if (timelineScroll.getProgress() > soundInfo.getStart() && timelineScroll.getProgress() < soundInfo.getEnd()) {
                int trimStart = timelineScroll.getProgress();
                editorHost.onSeekTo(trimStart, true);
            } else {
                // Keep the playhead inside the sound's range
                timelineScroll.appScrollTo(timelineScroll.getScrollX(soundInfo.getStart()), false);
                return;
            }
        } else {
            // Without a drag, seeking happens only when playback is stopped and the scroll did not
            // come from the fragment.
            if (!editorHost.isPlaying() && !userScrolling) {
                int trimStart = timelineScroll.getProgress();
                editorHost.onSeekTo(trimStart, true);
            }
        }
        // Unless the fragment made the scroll itself, the point view follows the new progress.
        // Otherwise the one-shot flag is used up.
        if (!ignoreScrollEvent) {
            int trimStart = timelineScroll.getProgress();
            kadianView.setPosition(trimStart);
        } else
            ignoreScrollEvent = false;
    }

    private void applyViewWidth() {
        // Half of the container width goes to each view, and the timeline is then resized to fit.
        screenWidth = kadianContainer.getWidth();
        kadianView.setWidth(screenWidth / 2F);
        timelineView.setWidth(screenWidth / 2F);
        updateTimelineWidth(editorHost.getDuration());
    }

    private void scrollToPlayhead() {
        // The offset between the clip's timeline start and its trim start, in seconds. For
        // example, start 3000 and trimStart 1000 give 2.0.
        kadianView.setTimeDifference(((float) (soundInfo.getStart() - soundInfo.getTrimStart())) / 1000F);
        // Keeps the scroll that follows from seeking the editor.
        userScrolling = true;
        scrollToProgress(editorHost.getCurrentPosition());
    }

    public static KadianFragment newInstance() {
        return new KadianFragment();
    }

    public void setTimeDataInfo(TimeDataInfo timeDataInfo) {
        this.timeDataInfo = timeDataInfo;
        // The data must be a SoundInfo, or the cast throws. Refresh happens only once the views
        // exist; otherwise onCreateView's refreshData loads it.
        soundInfo = (SoundInfo) timeDataInfo.getData();
        if (timelineScroll != null) {
            refreshData();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement EditorHost, or the cast throws.
        editorHost = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        if (soundInfo != null) {
            if (!paramReported) {
                paramReported = true;
                editorHost.getParamHandler().saveStep(getString(R.string.edit_menu_kadian), soundInfo.getMode());
            }
            // The sound is updated from KadianView's lists, which reflect every add, delete and
            // analysis made in this session.
            soundInfo.setTimeList(kadianView.getTimeList(), kadianView.getAutoTimeList(), 0.1f);
        }
        // Everything is cleared so the next sound starts with empty lists and a fresh report flag.
        soundInfo = null;
        timeDataInfo = null;
        paramReported = false;
        timeList.clear();
        autoTimeList.clear();
        loadingLayout.setVisibility(View.GONE);
        editorHost.exitEdit(false);
        return -1;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_edit_pad_kadian, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_kadian, container, false);
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        TextView title = findView(R.id.tvTitle);
        title.setText(R.string.edit_menu_planted_point);

        // Created before initView and refreshData so that the auto switch can start analysis from
        // the first refresh.
        beatsHelper = new BeatsHelper(this);
        initView();
        refreshData();
        return rootView;
    }

    @Override
    public void onError(String erroMsg) {
        loadingLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(erroMsg)) {
            Toast.makeText(getContext(), erroMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetCadenceTime(String path, List<Float> cadenceTimeList) {
        // Results are dropped if the loading overlay is already hidden or no sound is set. They
        // are also dropped when the path no longer matches the current sound's internal path.
        if (loadingLayout.getVisibility() == View.GONE || soundInfo == null) return;
        if (!path.equals(soundInfo.getInternalPath())) return;
        if (!paramReported) {
            paramReported = true;
            editorHost.getParamHandler().saveStep(getString(R.string.edit_menu_kadian), soundInfo.getMode());
        }
        soundInfo.setAutoTimeList(cadenceTimeList);
        autoTimeList.clear();
        // Copied back from the sound's getter after it is stored, so the local list matches what
        // the sound holds.
        autoTimeList.addAll(soundInfo.getAutoTimeList());
        kadianView.setAutoTimeList(autoTimeList);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the fragment is shown, the button returns to add mode and a new report may
            // be saved.
            addButton.setText(getResources().getText(R.string.vemultitrack_add_point));
            addButton.setCompoundDrawables(addIcon, null, null, null);
            paramReported = false;
            refreshData();
        }
    }

    @Override
    public void onMusicPath(String path) {
        // An empty path or a missing sound leaves the call without effect.
        if (!TextUtils.isEmpty(path) && soundInfo != null) {
            soundInfo.setInternalPath(path);
            analyzeBeats();
        }
    }

    public void seekToTime(float second) {
        if (timelineScroll != null) {
            // Marks the scroll as made by the fragment, so it does not seek back into the editor.
            userScrolling = true;
            int x = TimeUtils.toScrollX(second);
            timelineScroll.appScrollTo(timelineScroll.getScrollX(x), true);
        }
    }
}
