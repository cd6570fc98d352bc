package com.pelvovik.activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.pelvovik.R;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.kn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.up;
import com.tradplus.ads.vp;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, SimpleActionListener, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {
    private ExportConfiguration exportConfig;

    private TextView timeText;
    private ImageView keyframeButton;
    ImageView visibleButton;

    private TextView exportButton;
    private ImageView editToggleButton;
    boolean isDragging;

    private TextView currentTimeText;
    private TextView exportTemplateButton;

    private Transition transition;
    private AudioLineView audioLineView;
    LinearLayout bottomLayout2;
    CenterlineView centerlineView;
    AudioView audioView;
    DataTimeLineView dataTimeLineView;
    private BaseVirtual.Size previewSize;
    ThumbHorizontalScrollView thumbScrollView;
    ThumbNailLineGroup thumbNailGroup;
    DataGroupView dataGroupView;

    EditMenuFragment editMenuFragment;
    rp paramHandler;
    kn menuController;
    private EditDragMediaView dragMediaView;
    private TimelineView timelineView;
    private LinearLayout bottomLayout;
    int currentIndex;
    private final ArrayList<AnimInfo> animInfos;
    private final int animType;

    private float aspectRatio;

    private int currentSceneIndex;

    private boolean previewLocked;
    private boolean ignoreClick;
    private boolean fullScreen;

    private boolean booksMode;

    private int pendingAction;

    private boolean hasSaved;

    private String exportPath;

    private int lastPosition;

    private final int minHeight;

    private final int maxWidth;

    private int previousMode;
    List<Scene> sceneList;
    private boolean isPreviewing;

    private vp sceneEditor;
    private tp captionHelper;
    private up exportHelper;
    int totalDuration;
    boolean deluxeMode;

    int lastPosition2;
    Handler handler;

    private void handleDataClick(int code, int type, int id) {
         // Tool icons are shown only for type 6 with a non-negative code.
         setToolIconsVisible(type == 6 && code >= 0);

        if (editMenuFragment == null) {
            editMenuFragment = menuController.U1();
        }

        thumbNailGroup.setIndex(-1);
        int previous = editMenuFragment.popLevel();
        if (previous > 0) {
            paramHandler.N2(previous);
            setDragMode(false);
        }
        int currentStep = paramHandler.W0();
        if (currentStep == 6) {
            menuController.I2(type);
        }
        // A code of -1 takes the deselect path in the else branch; any other value needs a current
        // data item.
        if (code != -1) {
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            // The menu level has already been popped by this point, so returning here leaves that
            // change in place.
            if (data == null) {
                Log.e(tag, "onClickDataIndex: " + this);
                return;
            }
            if (currentStep != 4 && currentStep != 5
                    && data.isCanMove()
                    && currentStep != 6 && data.getType() != 31
            ) {

                // Compares the midpoint of the item's span with the playhead. Example: start 1000
                // and end 3000 give a midpoint of 2000, so a playhead at 1500 takes the first
                // branch and one at 2500 takes the second.
                if ((data.getTimelineEnd() - data.getTimelineStart()) / 2 + data.getTimelineStart() >= getCurrentPosition()) {
                    dataGroupView.setMove(true, false);
                } else {
                    dataGroupView.setMove(false, true);
                }

                ignoreClick = false;
                onTimeLineSelected(data);
            }
            // The item type overrides the step for the rest of this method: 12 stays 12, while
            // 3002 and 31 both become 3.
            if (type == 12) {
                currentStep = 12;
            } else if (type == 3002) {
                currentStep = 3;
            } else if (type == 31) {
                currentStep = 3;
            }
            editMenuFragment.onMenuOpen(currentStep, type);
            // This tests the item type, not the remapped step.
            if (type == 3002) {
                editMenuFragment.layoutTextButtons(data.getIsExtractWord());
                if (data.getIsExtractWord()) {
                    // Seeking 10 past the start puts the playhead inside the extracted word
                    // instead of on its first frame.
                    seekAndRefresh(data.getTimelineStart() + 10);
                }
            } else if (currentStep == 4) {
                editMenuFragment.layoutAudioButtons(type == 32 || type == 34);
            }
            if (currentStep == 5) {
                if (deluxeMode) {
                    // In deluxeMode the collage is always looked up by code. Otherwise a positive
                    // id is used first and code is only a fallback.
                    editMenuFragment.setCollageInfo(paramHandler.L0(code));
                    menuController.j3(code);
                } else {
                    if (id > 0) {
                        editMenuFragment.setCollageInfo(paramHandler.N0(id));
                        menuController.j3(paramHandler.M0(id));
                    } else {
                        editMenuFragment.setCollageInfo(paramHandler.L0(code));
                        menuController.j3(code);
                    }
                }
            } else if (currentStep == 3002) {
                WordInfoExt wordInfoExt = (WordInfoExt) data.getData();
                editMenuFragment.setTextBindingLabel(wordInfoExt.isBindScene());
            } else if (currentStep == 12) {
                captionHelper.A(data.getIndex(), currentStep);
            } else if (currentStep == 3001) {
                WordTemplateInfo wordInfoExt = (WordTemplateInfo) data.getData();
                editMenuFragment.setTemplateBindingLabel(wordInfoExt.isBindScene());
            } else if (currentStep != 6) {
                if (currentStep == 3) {
                    captionHelper.A(data.getIndex(), type);
                } else {
                    captionHelper.A(data.getIndex(), currentStep);
                    if (TextUtils.equals(data.getName(), getString(R.string.osd_rb_osd))) {
                        editMenuFragment.showTrackMenu();
                    }
                }

                if (currentStep == 4) {
                    keyframeButton.setVisibility(View.VISIBLE);
                }
            }
            ignoreClick = false;
            onTimeLineSelected(data);
        } else {
            dataTimeLineView.setIndex(-1);
            if (!deluxeMode) {
                animateMenuHeight(true);
                centerlineView.setMode(false);
            }
            ignoreClick = false;
            resetMenuState();
            captionHelper.r0();

            if (currentStep == 5) {
                menuController.j3(-1);
            }
            editMenuFragment.onLegacyMenuSelected(currentStep);
        }
    }

    private void setPreviewSize(int width, int height) {
        previewSize.set(width, height);
    }

    private void setExportControlsVisible(boolean visible) {
        if (visible) {
            $(R.id.setting_bg).setVisibility(View.VISIBLE);
            $(R.id.setting_bg).setEnabled(false);

            $(R.id.btnExport).setVisibility(View.GONE);
            $(R.id.btn_export_template).setVisibility(View.GONE);
            $(R.id.btn_size).setVisibility(View.GONE);
            $(R.id.btnClose).setVisibility(View.GONE);
        } else {
            $(R.id.setting_bg).setVisibility(View.GONE);
            $(R.id.setting_bg).setEnabled(true);

            $(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateLabel();
            // The size button is shown only when the export configuration uses a dialog.
            $(R.id.btn_size).setVisibility(exportConfig.isExportDialog() ? View.VISIBLE : View.GONE);
            $(R.id.btnClose).setVisibility(View.VISIBLE);
        }
    }

    private void deleteSelectedItem() {
        int currentStep = paramHandler.W0();
        captionHelper.r0();
        if (currentStep == 1) {//删除场景
            deleteScene2();
        } else if (currentStep == 5) {
            CollageInfo collageInfo = (CollageInfo) dataGroupView.getCurrentData().getData();

            ArrayList<ExtEffectInfo> infoList = paramHandler.Y0();
            editMenuFragment.onMenuSelected(4);
            // Only effects whose tag pipId matches the deleted collage's id are passed to a0.
            if (menuController.S2() && infoList.size() > 0) {
                for (int i = 0; i < infoList.size(); i++) {
                    ExtEffectInfo info = infoList.get(i);
                    EffectsTag effectsTag = (EffectsTag) info.getTag();
                    if (collageInfo.getId() == effectsTag.getPipId()) {
                        paramHandler.a0( info, false);
                    }
                }
            }
        } else if (currentStep == 10) {
            menuController.Q1();
        } else {
            int whichMenu = paramHandler.W0();
            int menu = dataGroupView.delete();
            if (menu > 0) {
                if (currentStep == 3 && findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (menuController.S1() instanceof AnimPaintFragment) {
                        menuController.R2();
                    } else {
                        int result = menuController.H2();
                        if (result == 0) {
                            onPlayStateChanged(false);
                        }
                    }
                }

                // A menu of 3 while the step is 6 is shown as menu 5.
                if (whichMenu == 6 && menu == 3) {
                    editMenuFragment.onMenuSelected(5);
                } else {
                    editMenuFragment.onMenuSelected(menu);
                }
            } else {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    Fragment fragment = menuController.S1();
                    if (fragment instanceof SubtitleNewFragment) {//字幕
                        menuController.U2();
                    } else if (fragment instanceof StickerFragment) {//贴纸
                        menuController.T2();
                    }
                }
            }
        }
        // Runs on every delete path so the total length reflects the removal.
        updateDuration();
    }

    private void updateTimelineWidth(int duration) {
        // While lastPosition is positive, the width never shrinks below it.
        if (duration < lastPosition && lastPosition > 0) {
            duration = lastPosition;
        }
        int necessaryWidth = CoreUtils.getMetrics(this).widthPixels;
        // The width is proportional to duration. Example: duration 5000, s2ms(scale) 1000 and
        // trackIconWidth 60 give ceil(5 * 60) = 300. Adding one screen width lets both ends scroll
        // to the centre line.
        int line = (int) Math.ceil(duration * 1f / TimeUtils.s2ms(UiSizeConfig.scale) * UiSizeConfig.trackIconWidth);
        int tWidth = line + necessaryWidth;
        thumbScrollView.setDuration(duration);
        thumbScrollView.setLineWidth(line);
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        fl.width = tWidth;
        bottomLayout.setLayoutParams(fl);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        lp.width = tWidth;
        timelineView.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) thumbNailGroup.getLayoutParams();
        lp.width = tWidth;
        thumbNailGroup.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        lp.width = tWidth;
        audioView.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) audioLineView.getLayoutParams();
        lp.width = tWidth;
        audioLineView.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) bottomLayout2.getLayoutParams();
        lp.width = tWidth;
        bottomLayout2.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) dataGroupView.getLayoutParams();
        lp.width = tWidth;
        dataGroupView.setLayoutParams(lp);

        // This view is sized from totalDuration rather than the possibly raised duration, so its
        // width can differ from the views above.
        line = (int) Math.ceil(TimeUtils.ms2s(totalDuration) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth);
        tWidth = line + necessaryWidth;
        dataTimeLineView.setWidth(tWidth);
    }

    private void setControlsVisible(boolean visible) {
        // INVISIBLE keeps the control row's space in the layout, unlike GONE.
        $(R.id.ll_control).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        int step = paramHandler.W0();
        // For steps 1, 3 and 5 the tool icons keep their current state.
        if (step != 1 && step != 3 && step != 5) {
            setToolIconsVisible(false);
        }
    }

    private boolean handleUiMessage(Message message) {
        handleMessage(message);
        // Returning false reports the message as not consumed.
        return false;
    }

    private void enterDoodleMode() {
        paramHandler.N2(12);
        editMenuFragment.onMenuSelected(10);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_doodle));
    }

    private void updateSeekPosition(int timelineTop) {
        // totalDuration is refreshed first so the clamp and the label use the current length.
        updateDuration();
        // Only the time labels and the type-1 range check use the clamped value. Every later step
        // receives the raw timelineTop.
        int clamped = Math.max(0, Math.min(timelineTop, totalDuration));
        CharSequence timeLabel = getTime(clamped) + "/" + getTime(totalDuration);
        timeText.setText(timeLabel);

        if (fullScreen) {
            currentTimeText.setText((getTime(clamped)));
        }

        if (dataGroupView.getIndex() != -1) {
            clearPendingRefresh(timelineTop);
        }
        int type = paramHandler.W0();
        if (type == 1) {
            int[] range = getSceneTimeRange(currentIndex);
            int startTime = range[0];
            int endTime = range[1];
            // Leaving the selected scene's range reselects the scene now under the playhead.
            // currentSceneIndex follows it only while hasSaved is false.
            if (clamped < startTime || clamped > endTime) {
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    setSelectedIndex(getCurrentIndex());
                    thumbNailGroup.setIndex(currentIndex);

                    if (dragMediaView.getVisibility() == View.VISIBLE) {
                        setDragMode(true);
                    }
                    menuController.z3();
                    if (!hasSaved) {
                        currentSceneIndex = currentIndex;
                    }
                } else {
                    // While dragging, the menu fragment is not reopened.
                    if (!isDragging) {
                        showMenuFragment();
                    }
                }
            }
        } else if (type == 8) {
            int[] range = getSceneTimeRange(currentIndex);
            int startTime = range[0];
            int endTime = range[1];
            if (timelineTop < startTime || timelineTop > endTime) {
                setSelectedIndex(getCurrentIndex());
                setDragMode(true);
                thumbNailGroup.setIndex(currentIndex);
                menuController.z3();
            }
        } else if (type == 4) {
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data != null) {
                if (timelineTop >= data.getTimelineStart() && timelineTop <= data.getTimelineEnd()) {
                    keyframeButton.setVisibility(View.VISIBLE);
                } else {
                    keyframeButton.setVisibility(View.GONE);
                }
            } else {
                keyframeButton.setVisibility(View.GONE);
            }
        } else if (type == 6) {
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data != null) {
                if (timelineTop >= data.getTimelineStart() && timelineTop <= data.getTimelineEnd()) {
                    if (menuController.S1() instanceof AdjustFragment && !menuController.S1().isHidden()) {
                        menuController.C3();
                    }
                }
            }
        }

        if (bottomLayout2.getVisibility() == View.VISIBLE) {
            dataGroupView.freshKeyframe(timelineTop);
        }
        updatePlayerPosition(timelineTop);

        // The bounds check guards sceneList.get. get(0) still requires each scene to hold at least
        // one media object.
        if (sceneEditor != null && currentIndex >= 0 && currentIndex < sceneList.size()) {
            sceneEditor.V(timelineTop, (MediaObject) sceneList.get(currentIndex).getAllMedia().get(0), getSceneTimeRange(currentIndex), dragMediaView);
        }
    }

    /**
     * The parameter order is the reverse of sendSceneInfo's.
     */
    private void runSceneTask(float ratio,Scene scene) {
        ThreadPoolUtils.executeEx(() -> {
            sendSceneInfo(scene, ratio);
        });
    }


    private void resetToStart() {
        seekAndRefresh(0);
        play();
    }

    final void enterSceneEditMode(boolean hasDuration){
        // In full screen the call does nothing, including leaving the mode value untouched.
        if(fullScreen){
            return;
        }

        if(hasDuration){
            setSelectedIndex(getCurrentIndex());
            thumbNailGroup.setIndex(currentIndex);
            updateSplitButtons();
        }else{
            int[] range = getSceneTimeRange(currentIndex);
            int startTime = range[0];
            int endTime = range[1];

            // Positions on or outside a scene edge are moved 50 inward. Example: a scene spanning
            // 2000 to 5000 with the playhead at 2000 seeks to 2050.
            if (getCurrentPosition() <= startTime) {
                seekAndRefresh(startTime + 50);
            } else if (getCurrentPosition() >= endTime) {
                seekAndRefresh(endTime - 50);
            }

            if (editMenuFragment == null) {
                editMenuFragment = menuController.U1();
            }
            menuController.E2(true);
            currentSceneIndex = currentIndex;
        }

        paramHandler.N2(1);

        // When a1() is non-null and the selection is the last scene, single-menu mode is used and
        // the visibility and morph controls are not updated.
        if (paramHandler.a1() != null && currentIndex >= sceneList.size()-1) {
            editMenuFragment.onMenuSelected(1);
            editMenuFragment.setSingleMenuMode(true);
            setDragMode(true);
            resetMenuState();
        } else {
            setDragMode(true);
            editMenuFragment.setSingleMenuMode(false);
            MediaObject object = (MediaObject) sceneList.get(currentIndex).getAllMedia().get(0);
            editMenuFragment.onMenuSelected(1);
            setToolIconsVisible(true);
            VideoOb videoOb = (VideoOb) object.getTag();
            if (videoOb != null) {
                if (!videoOb.isVisible()) {
                    editMenuFragment.updateMorphState(videoOb.isImportMorph());
                    visibleButton.setImageResource(R.drawable.ic_visible_p);
                } else {
                    editMenuFragment.updateMorphState(false);
                    visibleButton.setImageResource(R.drawable.ic_visible_n);
                }
            } else {
                editMenuFragment.updateMorphState(false);
                visibleButton.setImageResource(R.drawable.ic_visible_n);
            }
        }
        setMenuTitle(getString(R.string.edit_menu_edit));
        showTopBar();
    }

    private void adjustDataTimeline(boolean isLeft) {
        TimeDataInfo<Object> data = dataGroupView.getCurrentData();
        if (data == null) {
            return;
        }
        paramHandler.w2(data.getType());

        // Left trims are bounded by 0 and the item's end; right trims by its start and
        // totalDuration. limits[0..1] are the new times and limits[2..3] the new horizontal edges.
        int[] limits = isLeft ? dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), 0, data.getTimelineEnd())
                : dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), data.getTimelineStart(), totalDuration);

        data.setTimeLine(limits[0], limits[1]);
        // Each level occupies one row of trackIconSmallHeight. Example: level 2 with height 40
        // spans 80 to 120.
        data.setShowRectF(limits[2], data.getLevel() * UiSizeConfig.trackIconSmallHeight, limits[3], (data.getLevel() + 1) * UiSizeConfig.trackIconSmallHeight);
        data.apply( false);
        onDataChanged(data.getType());
        dataGroupView.invalidate();

        // The toast appears only when the item did not reach the timeline edge in the chosen
        // direction.
        if(isLeft){
            if(data.getTimelineStart()>0){
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        }else{
            if(data.getTimelineEnd()<totalDuration){
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        }
        if (!deluxeMode) {
            dataTimeLineView.invalidate();
        }
        refreshPosition( true);
    }

    final  void onTransition(int position){
        onVideoPause();
        // A transition needs a following scene. Playback is still paused when this returns early.
        if(position+1>=sceneList.size()){
            return ;
        }
        currentSceneIndex=position;
        Scene scene=sceneList.get(position);
        float videoLength=sceneList.get(position+1).getDuration();

        // Both sides must be at least 0.2. A next-scene duration of exactly 0 is not checked.
        boolean isErrorLength=scene.getDuration()<0.2F||(videoLength!=0&&videoLength<0.2f);
        if(isErrorLength){
            onToast(getString(R.string.video_duration_too_short_to_transition, 0.2F));
            return;
        }

        previousMode=paramHandler.W0();
        paramHandler.N2(11);
        lastPosition2=getSceneTimeRange(position)[1]-500;
        // The transition length is half of the smaller of half this scene and the whole next
        // scene. Example: scene 4.0 and next 1.0 give min(2.0, 1.0) / 2 = 0.5.
        float duration=(Math.min(scene.getDuration()/2,videoLength))/2;
        // In booksMode with a transition already set, the mode values above are still changed but
        // B3 is not called.
        if(!booksMode||transition==null){
            menuController.B3(duration,scene.getTransition());
        }
    }

    private void deleteScene2() {
        Log.e(tag, "deleteScene: " + this);
        setSelectedIndex(thumbNailGroup.getIndex());
        if(isSelectionOutOfRange()){
            return;
        }

        // Removing the trailing entry skips the undo step and the minimum-count check used for
        // ordinary scenes.
        if (currentIndex == sceneList.size() - 1 && paramHandler.a1() != null) {
            sceneList.remove(currentIndex);
            thumbNailGroup.removeEnding();
            paramHandler.Q2(null);
            showMenuFragment();
            refreshPosition( true);
            onSeekTo(totalDuration - 50, true);
            if (deluxeMode) {
                handler.removeMessages(28);
                handler.sendEmptyMessage(28);
            }
        } else {
            // At least one scene must remain. With a1() null that needs two or more scenes; with
            // a1() non-null the list must hold more than two, since the last entry is the one
            // handled by the branch above. Otherwise only the toast is shown.
            if ((sceneList.size() > 1 && paramHandler.a1() == null) || (paramHandler.a1() != null && sceneList.size() > 2)) {
                // The undo step is recorded before any list or timeline data changes.
                saveUndoStep(getString(R.string.edit_menu_delete), 36);
                int[] range = getSceneTimeRange(currentIndex);
                int startTime = range[0];
                int endTime = range[1];
                // The range is read before the scene is removed, because getSceneTimeRange is
                // indexed into sceneList. The last argument is the negated scene length: a scene
                // spanning 2000 to 5000 passes -3000.
                paramHandler.i0(startTime, endTime, endTime, totalDuration, startTime - endTime);
                Scene removed = sceneList.remove(currentIndex);
                thumbNailGroup.delete(currentIndex);

                boolean selectStart = true;
                // If the removed scene was the last selectable one, the selection moves back. With
                // a1() non-null it stops one place earlier so it never lands on the trailing
                // entry. selectStart then becomes false, so the seek below goes to the end of the
                // new scene instead of its start.
                if (currentIndex > sceneList.size() - 1) {
                    if (paramHandler.a1() == null) {
                        currentIndex = sceneList.size() - 1;
                    } else {
                        currentIndex = sceneList.size() - 2;
                    }
                    selectStart = false;
                }


                thumbNailGroup.setIndex(currentIndex);
                enterSceneEditMode( false);
                findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                if (!deluxeMode) {
                    restoreMenuLayout();
                    if (!deluxeMode) {
                        animateMenuHeight(true);
                    } else {
                        bottomLayout2.setVisibility(View.GONE);
                    }
                    centerlineView.setMode(false);
                }
                // The 50 offsets keep the playhead strictly inside the selected scene rather than
                // on a boundary it shares with a neighbour.
                seekAndRefresh(selectStart ? (getSceneTimeRange(currentIndex)[0] + 50)
                        : (getSceneTimeRange(currentIndex)[1] - 50));
                onDataChanged(1);

                if (currentIndex == 0) {
                    handler.sendEmptyMessageDelayed(31, 10);
                }
                if (deluxeMode) {
                    if (editMenuFragment.hasLevel()) {
                        paramHandler.N2(editMenuFragment.getLevel());
                    }
                    // Earlier pending 28 messages are dropped first, so only one is ever queued at
                    // a time.
                    handler.removeMessages(28);
                    handler.sendEmptyMessage(28);
                }

                onScenesChanged();
                ThemeManager.getInstance().deleteScene(removed, new ThemeManager.OnThemeCallback() {
                    @Override
                    public rp getParamHandler() {
                        return paramHandler;
                    }

                    @Override
                    public List<Scene> getSceneList() {
                        return sceneList;
                    }

                    @Override
                    public void onEnd() {
                        refreshPosition( true);
                    }
                });
            } else {
                onToast(getString(R.string.error_delete_only));
            }
        }
    }

    private void applyWordList(boolean isExportWord, ArrayList infos) {
        // An empty list skips the alpha check. Only the first element is examined, and the
        // comparison uses exact float equality.
        if (isExportWord && infos.size() > 0) {
            WordInfoExt extita = (WordInfoExt) infos.get(0);

            if (extita.getTempAlpha() == 0.01f) {
                extita.getCaptionItem().setAlpha(1.0f);
                extita.refresh(false);
            }
        }

        paramHandler.O(infos);
        getEditor().refresh();
        dismissLoading();
    }


    private void enterEffectMode() {
        paramHandler.N2(6);
        editMenuFragment.onMenuSelected(5);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_effect));
    }

    private void setMenuTitle(String title) {
        // An empty title restores the top-level bar with export and close buttons; any other title
        // hides them.
        if(TextUtils.isEmpty(title)){
            exportButton.setVisibility(View.VISIBLE);
            $(R.id.btnClose).setVisibility(View.VISIBLE);
            updateTemplateLabel();
            exportHelper.r(true);
        }else{
            $(R.id.btnClose).setVisibility(View.GONE);
            exportButton.setVisibility(View.INVISIBLE);
            exportTemplateButton.setVisibility(View.INVISIBLE);
            exportHelper.r(false);
        }
    }
}
