package com.pelvovik.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.cover.PadCoverFragment;
import com.pelvovik.fragment.edit.CropFragment;
import com.pelvovik.listener.BoolProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.ImageActionListener;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.ShotFrameShapeView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.CollageThumbnailManager;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PictureDownloader;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TaskExecutor;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.cache.BitmapCache;
import com.tradplus.ads.aq;
import com.tradplus.ads.jn;
import com.tradplus.ads.kn;
import com.tradplus.ads.rp;
import com.tradplus.ads.rs;
import com.tradplus.ads.tp;
import com.tradplus.ads.up;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪辑编辑界面
 *
 */
public class PadEditActivity extends BaseActivity implements
        View.OnClickListener, EditorHost, ImageActionListener,
        BoolProvider, ImageItemEditListener, SimpleActionListener, aq,
        EditDragCallback, TimelineProvider, ToggleListener, PipProvider {
    int totalDuration;
    int currentSceneIndex;
    private final int margin;
    private final int cornerRadius;
    private final int frameHeight;
    private final int fadeDurationMs;


    private final int cropMenuId;
    private final int cutMenuId;
    private final int copyMenuId;

    List<Scene> sceneList;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;

    LinearLayout dataGroupLayout;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;
    private PreviewFrameLayout previewFrame;
    private EditDragView dragView;
    private LinearLayout bottomLayout;
    private HorizontalEditMenuView bottomMenu;
    private LinearLayout bottomLeftBar;
    private RelativeLayout exportLayout;
    private HorizontalEditMenuView bottomMenu2;
    private PadCoverFragment coverFragment;
    private RelativeLayout noviceLayout;
    private RelativeLayout albumLayout;
    private DragLibraryView dragLibraryView;
    kn menuProvider;
    private EditDragMediaView dragMediaView;
    private boolean isMenuOpen;
    private boolean dragMenuShown;
    private LoadingDialog loadingDialog;
    tp effectHandler;
    long durationMs;
    int lastIndex;
    private boolean hasLoaded;
    /**
     * Set by seekToItem. hasPendingSelect is false when a negative index was given.
     */
    private int pendingSelectType;
    int pendingSelectIndex;
    private boolean hasPendingSelect;
    private final BroadcastReceiver exportReceiver;

    @Override
    public void onDataItemSelected(int type) {
        // Type -1 clears the selection on both the group and the timeline and resets the menu
        // backgrounds.
        if (type == -1) {
            dataGroupView.setSelectIndex(type);
            timeLineView.setIndex(-1);
            effectHandler.r0();
            editMenuFragment.resetBackgroundsForMode();
        } else {
            int pos = dataGroupView.setSelectIndex(type);
            int mType = editController.W0();
            // -1 means no item matched, so nothing below runs.
            if (pos == -1) {
                return;
            }
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data == null) return;
            // Modes 4 and 5 skip the handle switching. The midpoint is start plus half the length.
            // An item from 1000 to 3000 ms has its midpoint at 2000, so a playhead at 1500 picks
            // the start side and one at 2500 picks the end side. A playhead exactly on the
            // midpoint counts as the start side.
            if (mType != 4 && mType != 5) {
                // the handle on the side nearer to the playhead gets the focus
                if ((data.getTimelineEnd() - data.getTimelineStart()) / 2
                        + data.getTimelineStart() >= getCurrentPosition()) {
                    // Start side: only the first handle can move. isExporting carries this choice
                    // into updateSegmentButtons.
                    bottomLeftBar.setVisibility(View.VISIBLE);
                    isExporting = true;
                    dataGroupView.setMove(true, false);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    isExporting = false;
                    bottomLeftBar.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    dataGroupView.setMove(false, true);
                }
                updateSegmentButtons(data, isExporting);
            }

            // These casts expect mode 3002 items to hold WordInfoExt and mode 3001 items to hold
            // WordTemplateInfo. Any other payload throws ClassCastException.
            if (mType == 3002) {
                WordInfoExt info1 = (WordInfoExt) data.getData();
                editMenuFragment.setTextBindingLabel(info1.isBindScene());
            } else if (mType == 3001) {
                WordTemplateInfo info = (WordTemplateInfo) data.getData();
                editMenuFragment.setTemplateBindingLabel(info.isBindScene());
            } else if (mType == 3) {
                effectHandler.A(data.getIndex(), data.getType());
            } else if (mType == 7) {
                bottomMenu2.setEnabled(true);
                bottomMenu.setEnabled(true);
                editMenuView2.setEnabled(true);
            } else if (mType == 9) {
                effectHandler.A(data.getIndex(), mType);
            } else {
                effectHandler.A(data.getIndex(), mType);
            }
        }

    }

    @Override
    public void clickView(View v) {
        if (cropFragment != null) {
            cropFragment.clickView(v);
        }
    }

    @Override
    public void setMoveEnabled(boolean enableMoveItem) {
        if (dragView != null) {
            dragView.setEnableMoveItem(enableMoveItem);
        }
    }

    @Override
    public void onImageSelected(ImageItem item, boolean add) {
        $(R.id.tv_promptss).setVisibility(View.GONE);
        // Keeps the latest add flag. Play restores the drag menu when it is set and the album is
        // hidden.
        this.dragMenuShown = add;
        ArrayList<MediaObject> voiceList = new ArrayList<>();
        MediaObject mediaObject = createMediaObject(item);
        if (mediaObject != null) {
            if (add) {
                onMediaAdded(mediaObject);
                return;
            }
            int mType = editController.W0();
            if (isMenuOpen) {
                // When menuState is above 0, it is the minimum length in ms for a replacement
                // video. For example, 3000 rejects a video shorter than 3 s. Images are not
                // checked.
                if (menuState > 0 && mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                        && mediaObject.getDuration() < TimeUtils.ms2s(menuState)) {
                    onToast(getString(R.string.media_time_prompt, TimeUtils.ms2s(menuState)));
                    return;
                }
                // The scroll position is read before the preview reload so the player can be put
                // back at the same spot afterwards.
                int progress = thumbScrollView.getProgress();
                boolean isPipMode = mType == 5;
                // Pip replacement needs a selected item. With none selected, only the album is
                // closed.
                boolean replacePipIsAudio = isPipMode && dataGroupView.getCurrentData() != null;
                if (replacePipIsAudio) {
                    replaceCollageWithMedia(mediaObject);
                    editMenuFragment.resetPipBackgrounds();
                } else if (mType == 1) {
                    replaceSceneMedia(mediaObject);
                }


                isMenuOpen = false;
                menuState = 0;
                albumLayout.setVisibility(View.GONE);
                reloadPreview(false, false);
                videoView.seekTo(TimeUtils.ms2s(progress));
                return;
            }
            if (albumLayout.getVisibility() != View.VISIBLE && mType != 5) {
                // An empty project takes the first-clip path; otherwise the media is appended as a
                // new scene.
                if (sceneList.size() < 1) {
                    addFirstClip(mediaObject);
                } else {
                    voiceList.add(mediaObject);
                    addMediaScenes(voiceList, null);

                    // editMenuFragment may not be set yet, so it is fetched from menuProvider
                    // first.
                    if (editMenuFragment == null) {
                        editMenuFragment = menuProvider.U1();
                    }
                    editMenuFragment.refreshMenu();
                }
            } else {
                restoreDragMenu();
                int cc = thumbScrollView.getProgress();

                if (editMenuFragment == null) {
                    editMenuFragment = menuProvider.U1();
                }
                editMenuFragment.resetBackgroundsForMode();
                if (mType == 5) {

                    HorizontalEditMenuView rbView = (HorizontalEditMenuView) $(R.id.rb_pip);
                    rbView.setBackground(false);

                    addPipClip(mediaObject, cc);
                } else if (mType == 4) {
                    addOverlayMedia(mediaObject);
                } else if (mType != 8 && mType != 1) {
                    // Modes 13 and 10 wrap the media in a fresh scene and open the crop screen
                    // with kinds 3 and 4. Other modes reaching this branch only close the album.
                    if (mType == 13) {
                        Scene scene = VirtualVideo.createScene();

                        scene.addMedia(mediaObject);
                        showCropFragment(3, scene, false);
                    } else if (mType == 10) {
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        showCropFragment(4, scene, false);
                    }
                } else {
                    // Modes 8 and 1 pass on only the media path.
                    menuProvider.u1(mediaObject.getMediaPath());
                }

                albumLayout.setVisibility(View.GONE);
                reloadPreview(false, false);
                videoView.seekTo(TimeUtils.ms2s(cc));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragLibraryView.getVisibility() == View.VISIBLE) {
            dragLibraryView.onTouchEvent(event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void showLoadingProgress(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(message);
    }

    @Override
    public boolean isMenuActive() {
        return menuProvider != null && menuProvider.a2();
    }

    @Override
    public FrameLayout getContainer() {
        return playerContainer;
    }

    @Override
    public int getCurrentPosition() {
        if (videoView != null) {
            return TimeUtils.s2ms(videoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public int getDuration() {
        return totalDuration;
    }

    @Override
    public RectF getEditDragViewRectF() {
        RectF showRect = dragView.getShowRect();
        float width = previewFrame.getWidth();
        float height = previewFrame.getHeight();
        return new RectF(showRect.left / width, showRect.top / height, showRect.right / width, showRect.bottom / height);
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public rp getParamHandler() {
        return editController;
    }

    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }

    @Override
    public int getSceneNum() {
        return sceneList.size();
    }

    @Override
    public String getTime(int progress) {
        return DateTimeUtils.stringForTime(progress, true, true);
    }

    @Override
    public void selectDataItem(int id) {
        if (dataGroupLayout != null && dataGroupLayout.getVisibility() == View.VISIBLE) {
            dataGroupView.setSelectId(id, false);
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void seekToItem(int index, int position, int type) {
        onVideoPause();
        setSeekMode(true);
        if (index < 0) {
            hasPendingSelect = false;
        } else {
            hasPendingSelect = true;
            pendingSelectIndex = index;
        }
        pendingSelectType = type;
        seekTo(position);
        refreshTimeline();
    }

    @Override
    public void onItemDragStart(ImageItem item, MotionEvent event, int[] location) {
        thumbLineGroup.setTips(false);
        dragLibraryView.setVisibility(View.VISIBLE);
        dragLibraryView.setItem(item, location);
        if (sceneList.size() > 0) {
            dragLibraryView.setDrawPip(true);
        }
        dragLibraryView.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            if (resultCode == 113) {
                SdkEntry.record(PadEditActivity.this, 601);
            } else {
                handleMediaResult(resultCode, data);
            }
        } else if (requestCode == 605) {
            handleMediaResult(resultCode, data);
        } else if (requestCode == 604) {
            handleSoundResult(resultCode, data);
        } else if (requestCode == 606) {
            onCropResult(resultCode, data);
        } else if (requestCode == 607) {
            onAlbumResult(resultCode, data);
        } else if (requestCode == 608) {
            onMediaPicked(resultCode, data);
        } else if (requestCode == 610) {
            onSceneResult(resultCode, data);
        } else if (requestCode == 611) {
            onAlbumResult2(resultCode, data);
        } else if (requestCode == 615) {
            onCoverResult(resultCode, data);
        } else if (requestCode == 616) {
            onSoundPicked(resultCode, data);
        } else if (requestCode == 618) {
            onEditResult(data);
        } else {
            menuProvider.F2(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (sceneList.size() < 1) {
            finish();
            return;
        }

        if (coverLayout.getVisibility() == View.VISIBLE) {
            coverFragment.onSure();
            return;
        }

        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            int result = menuProvider.H2();
            // The menu fragment is hidden only when menuProvider.H2 returns 0.
            if (result == 0) {
                hideEditMenu(false);
            }
            return;
        } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
            if (albumLayout.getVisibility() == View.VISIBLE) {
                albumLayout.setVisibility(View.GONE);
            }
            int mType = editController.W0();
            if (mType == 5) {
                editMenuFragment.setNewPipBackground(false);
            }
            menuProvider.J2();
            return;
        }

        if (fullScreen) {
            toggleFullScreen();
        } else if (0 == exportHelper.p()) {
            // An example project is not kept: its draft is deleted before finishing with
            // RESULT_OK.
            if (exampleExport) {
                ShortVideoInfoImp info = DraftManager.getInstance().getShortVideoInfoImp();
                if (null != info) {
                    DraftManager.getInstance().delete(info.getId());
                    info.deleteData();
                }
                DraftManager.getInstance().onExit();
                setResult(RESULT_OK);
                finish();
            } else {
                saveDraftAll();
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Close and save-and-exit both go through the back handling, so they follow the same order
        // of checks.
        if (id == R.id.rb_close) {
            onBackPressed();
        } else if (id == R.id.tv_save_and_exit) {//保存草稿并退出
            onBackPressed();
        } else if (id == R.id.btnTemplate) {//制作模板
            // exportType is set before the draft save is started.
            exportType = ExportMode.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
        } else if (id == R.id.btnExport) {//导出界面
            if (sceneList.size() < 1)
                return;
            stopPlayback();
            exportLayout.setVisibility(View.VISIBLE);

            // Estimated output size: bit rate times duration in seconds, divided by 8 on the
            // assumption that the rate is in bits. totalDuration is in milliseconds, hence the
            // division by 1000. For example, a rate of 2,000 over 8,000 ms gives 2,000 × 8,000 /
            // 1000 / 8 = 2,000.
            int size = (int) (exportHelper.j().getBitRate() * totalDuration / 1000.0F / 8.0F);
            ((TextView) $(R.id.tv_video_size)).setText(getString(R.string.export_file_size_about, size));
            ((TextView) $(R.id.tv_gif_size)).setText(getString(R.string.export_file_size_about, size));
        } else if (id == R.id.tv_video) {
            if (exampleExport) {
                exportType = ExportMode.EXAMPLE_EXPORT;
                DraftManager.getInstance().onSaveDraftAll();
            } else {
                exportType = ExportMode.DEFAULT_EXPORT;
                if (exportConfig.isUseCustomExportGuide()) {
                    // The receiver is registered before the click is handed to SdkEntryHandler, so
                    // the "msg_export" broadcast can be received.
                    LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
                    SdkEntryHandler.getInstance().onExportClick(PadEditActivity.this);
                } else {
                    exportVideo(exportConfig.isWatermark(), exportHelper.i(), false);
                }
            }
            exportLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_gif) {
            exportVideo(exportConfig.isWatermark(), exportHelper.k(), true);
            exportLayout.setVisibility(View.GONE);
        } else if (id == R.id.btn_export_template) {
            exportType = ExportMode.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
        } else if (id == R.id.btnFullScreen) {//全屏
            toggleFullScreen();
        } else {
            int gIndex = editController.W0();
            if (id == R.id.btn_play) {
                // An empty timeline has nothing to play. In mode 11 the open menu is closed and
                // the mode reset to 0 before playback toggles.
                if (totalDuration < 1) return;
                if (gIndex == 11) {
                    int result = menuProvider.H2();
                    if (result == 0) {
                        hideEditMenu(false);
                    }
                    editController.N2(0);
                }
                if (dragMenuShown && albumLayout.getVisibility() == View.GONE) {
                    restoreDragMenu();
                }
                togglePlayback();
            } else if (id == R.id.btn_fast_start) {
                onVideoPause();

                // In scene mode the seek lands 50 ms inside the scene's range rather than on its
                // boundary. A scene from 2000 to 5000 gives 2050 here and 4950 for the end button.
                if (gIndex == 1) {
                    int pos = thumbLineGroup.getIndex();
                    int[] cc = getSceneRange(pos);
                    seekAndRefresh(cc[0] + 50);
                } else {
                    TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                    if (data != null) {
                        seekAndRefresh(data.getTimelineStart());
                    } else {
                        seekAndRefresh(0);
                    }
                }
            } else if (id == R.id.btn_fast_end) {
                onVideoPause();
                if (gIndex == 1) {
                    int pos = thumbLineGroup.getIndex();
                    int[] cc = getSceneRange(pos);
                    seekAndRefresh(cc[1] - 50);
                } else {
                    TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                    if (data != null) {
                        seekAndRefresh(data.getTimelineEnd());
                    } else {
                        seekAndRefresh(totalDuration);
                    }
                }
            } else if (id == R.id.btn_lock) {
                new rs().d(PadEditActivity.this, dragMediaView, getMaxSegmentCount);
            } else if (id == R.id.btn_reset) {
                resetCurrentItem();
            } else if (id == R.id.btn_keyframe) {
                handleKeyframeEdit();
            } else if (id == R.id.btn_split) {
                splitCurrentItem();
            } else if (id == R.id.btn_copy) {
                copyCurrentSelection();
            } else if (id == R.id.btn_delete) {
                onDeleteClick();
                setEditMenuEnabled(false);
            } else if (id == R.id.btn_morph) {
                // Mode 1 uses the first media of the current scene. Mode 5 updates the buttons
                // only when a collage is selected.
                if (editController.W0() == 1) {
                    onMorphMenuSelected(1);
                    updateRectButtonState(getCurrentScene().getAllMedia().get(0));
                    editMenuFragment.updateEditButtons(getCurrentScene().getAllMedia().get(0), false);
                } else if (editController.W0() == 5) {
                    menuProvider.f3();
                    CollageInfo info = getCurrentCollageInfo();
                    if (info != null) {
                        updateRectButtonState(info.getMediaObject());
                        editMenuFragment.updateEditButtons(info.getMediaObject(), true);
                    }
                }
            } else if (R.id.iv_start == id) {
                moveToEdge(true);
            } else if (R.id.iv_split == id) {
                splitSegment(true);
            } else if (R.id.iv_end == id) {
                moveToEdge(false);
            } else if (R.id.iv_split1 == id) {
                splitSegment(false);
            } else if (R.id.ivNovice == id) {
                noviceLayout.setVisibility(View.VISIBLE);
                showNoviceTutorial();
            }
        }
    }

    public void onClickMenu(View v) {
        int id = v.getId();
        // Frame capture draws its overlay and returns before any of the menu resets below run.
        if (id == R.id.btn_export_frame) {
            ShotFrameShapeView shotFrameShapeView = new ShotFrameShapeView(this, null);
            previewFrame.addView(shotFrameShapeView, new RelativeLayout.LayoutParams(-1, -1));
            getEditor().shotFrame();
            shotFrameShapeView.autoDraw();
            return;
        }

        restoreDragMenu();
        resetProportion();
        // Cover and proportion skip menuProvider.E2(true).
        if (id != R.id.rb_cover && id != R.id.rb_proportion) {
            menuProvider.E2(true);
        }

        // No menu opens without a menu fragment from menuProvider.
        if ((editMenuFragment = menuProvider.U1()) == null)
            return;

        // A busy state is cleared and its menu hidden for every entry except proportion.
        if (isBusy && id != R.id.rb_proportion) {
            isBusy = false;
            hideMenuFragment(false);
        }

        // The album stays open only when switching to pip.
        if (albumLayout.getVisibility() == View.VISIBLE && id != R.id.rb_pip) {
            albumLayout.setVisibility(View.GONE);
        }

        durationMs = 0;
        dragMediaView.setVisibility(View.GONE);
        $(R.id.drag_pip).setVisibility(View.GONE);
        onVideoPause();

        if (id == R.id.rb_edit) {
            findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
            enterEditMode(true);
        } else if (id == R.id.rb_audio) {
            openAudioMenu();
        } else if (id == R.id.rb_texts) {
            showStickerMenu();
        } else if (id == R.id.rb_sticker) {
            showStickerMenu();
        } else if (id == R.id.rb_pip) {
            showPipMenu();
        } else if (id == R.id.rb_mosaic) {
            showMosaicMenu();
        } else if (id == R.id.rb_effect) {
            enterEffectMode();
        } else if (id == R.id.rb_filter) {
            applyFilterMenu();
        } else if (id == R.id.rb_proportion) {
            HorizontalEditMenuView rbView = (HorizontalEditMenuView) $(R.id.rb_proportion);
            rbView.setBackground(true);
            showProportionMenu();


        } else if (id == R.id.rb_background) {
            // Selects and highlights the scene from resolveCurrentSceneIndex, hides its handles
            // and switches to mode 8.
            int pos = resolveCurrentSceneIndex();
            selectSceneAt(pos);
            thumbLineGroup.setIndex(currentSceneIndex);
            thumbLineGroup.setHideHandle(true);
            editMenuFragment.onMenuSelected(7);
            editController.N2(8);
            setDragMediaVisible(true);
            showEditMenuTitle(getString(R.string.edit_menu_background));
            setEditMenuEnabled(false);
            showEditTip();
        } else if (id == R.id.rb_adjust) {
            applyFilterMenu();
        } else if (id == R.id.rb_doodle) {
            enterDoodleMode();
        } else if (id == R.id.rb_cover) {
            startEditCover();
        } else if (id == R.id.rb_particle) {
            showParticleMenu();
        }
    }

    private RelativeLayout coverLayout;


    private ImageView getMaxSegmentCount;
    private CropFragment cropFragment;
    EditMenuFragment editMenuFragment;
    /**
     * When above 0, the minimum length in ms a replacement video must have. It is reset to 0 after
     * a replacement.
     */
    private int menuState;
    private ExportConfiguration exportConfig;
    private ImageView previewIcon;
    private FrameLayout playerContainer;
    private String draftPath;
    private UIConfiguration uiConfig;
    rp editController;
    private HorizontalEditMenuView editMenuView2;
    private boolean fullScreen;
    EffectHandler soundPicker;
    private ExportMode exportType;
    private up exportHelper;
    private boolean exampleExport;
    /**
     * Also written during item selection to record that the start-side bar was chosen.
     */
    private boolean isExporting;
    Handler uiHandler;
    private SparseArray<PositionListener> positionListeners;
    AudioView audioView;
    ThumbNailLineGroup thumbLineGroup;
    ThumbHorizontalScrollView thumbScrollView;
    private boolean isBusy;
    private ActivityResultLauncher<SafParams> contractLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "PadEditActivity";

        // Checked before any layout is set, so the activity finishes without building its views
        // when the SDK is not initialized.
        if (!AlvaZa.isInitialized()) {
            Log.e(tag, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }

        setContentView(R.layout.activity_pad_edit);

        soundPicker = new jn(this);
        // Registration has to happen here, because registerForActivityResult is only allowed
        // before the activity is started.
        contractLauncher = registerForActivityResult(
                new SAFContract(),
                this::applyMorphResult);

        AppPrefs.adjustScale(this);

        requestAllPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        if (null != videoView) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (null != uiConfig) {
            StoragePaths.deleteFilesStartingWith("reverse");
            if (!TextUtils.isEmpty(this.draftPath)) {
                FileUtils.deleteAll(this.draftPath);
                this.draftPath = null;
            }
        }

        if (menuProvider != null) {
            menuProvider.s3();
        }
        if (editController != null) {
            editController.D2();
        }
        if (effectHandler != null) {
            effectHandler.x0();
        }
        // Resets the shared UI scale to 1.0.
        UiSizeConfig.setScale(1.0F);
        if (dragMediaView != null) {
            dragMediaView.recycler();
        }

        TaskExecutor.getInstance().release();
        BitmapCache.getInstance().release();
        PictureDownloader.getInstance().release();

        CollageThumbnailManager.getInstance().release();
        DraftManager.getInstance().onExit();
        if (null != thumbLineGroup) {
            thumbLineGroup.recycler();
        }
        if (dataGroupView != null) {
            dataGroupView.recycler();
        }

        if (audioView != null) {
            audioView.release();
        }
        if (positionListeners != null) {
            positionListeners.clear();
            positionListeners = null;
        }
        AnalyzerManager.getInstance().release();
    }

    /**
     * Export path chosen by the click handlers before saving or exporting.
     */
    private enum ExportMode {
        DEFAULT_EXPORT,
        TEMPLATE_EXPORT,
        EXAMPLE_EXPORT,
        EDIT_COVER,
        EXPORT_GIF
    }
}
