package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.DraftMediaRestorer;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.whisper.ResultText;
import com.tradplus.ads.hq;
import com.tradplus.ads.jr;
import com.tradplus.ads.kn;
import com.tradplus.ads.qs;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.vp;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, SimpleActionListener, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {
    ImageView extraButton;

    private int pendingSeekPosition;
    private FrameLayout previewContainer;

    EffectHandler activityResultHelper;

    private ArrayList<ResultText> resultTexts;
    private ArrayList<SoundInfo> soundInfos;
    rp paramHandler;
    private vp sceneEditor;
    kn menuController;


    private VirtualVideoView videoView;
    EditMenuFragment editMenuFragment;
    private TextView promptText;
    private ImageView lockButton;
    private ExtSeekBar2 progressBar;

    private View infoView;
    private boolean infoVisible;
    private TextView timeText2;
    private View rootView;
    private tp captionHelper;
    private EditDragMediaView dragMediaView;
    int lastPosition2;

    ThumbNailLineGroup thumbNailGroup;

    private int downloadedCount;
    VirtualVideo virtualVideo;


    private final ArrayList<AnimInfo> animInfos;

    private ImageView visibleButton;
    DataGroupView dataGroupView;
    private final int animType;
    private final int timelinePaddingRight;
    int totalDuration;
    private boolean fullScreen;
    List<Scene> sceneList;
    int currentIndex;
    private final int minHeight;
    private final int maxWidth;
    private ExportConfiguration exportConfig;
    private String exportPath;
    Handler handler;
    private boolean dialogShowing;
    private boolean isPreviewing;
    private boolean hasPlayedNearCurrent;
    private boolean exporting;
    private int previousMode;
    private int pendingAction;
    private LinearLayout bottomLayout;
    private boolean needsCaptionRestore;
    private float aspectRatio;

    private final Runnable hideInfoRunnable;


    /**
     * Backup recovery restores media on a pool thread, sized by the preview container's current
     * width and height, and continues in onEnd. Otherwise the captions are restored directly on
     * the calling thread.
     */
    private void recoverProject(ShortVideoInfoImp imp, boolean needRefresh) {
        if (imp != null && imp.isBackupRecover()) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    int width = previewContainer.getWidth();
                    int height = previewContainer.getHeight();
                    new DraftMediaRestorer().restore(AbstractEditActivity.this, virtualVideo, videoView, paramHandler, sceneList, width, height);
                    ArrayList<WordInfoExt> allWords = paramHandler.U1();
                    if (allWords != null && allWords.size() > 0) {
                        for (WordInfoExt wordInfoExt : allWords) {
                            AnimInfo inAnim = wordInfoExt.getRecoverInAnim();
                            if (inAnim != null && !inAnim.isDownloaded()) {
                                animInfos.add(inAnim);
                            }
                            AnimInfo outAnim = wordInfoExt.getRecoverOutAnim();
                            if (outAnim != null && !outAnim.isDownloaded()) {
                                animInfos.add(outAnim);
                            }
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    needsCaptionRestore = true;
                    // Downloads are attempted only when animations are pending and the network
                    // check is non-zero. Otherwise the counter is reset and finishRecover is asked
                    // to complete.
                    if (animInfos.size() > 0 && CoreUtils.checkNetworkInfo(AbstractEditActivity.this) != 0) {
                        downloadAnims();
                    } else {
                        downloadedCount = 0;
                        finishRecover();
                    }
                }
            });


        } else {
            ArrayList<WordInfoExt> allWords = paramHandler.U1();
            if (allWords != null && allWords.size() > 0) {
                for (WordInfoExt wordInfoExt : allWords) {
                    wordInfoExt.setVirtualVideo(virtualVideo, videoView);
                    // Only words whose isFontSize() is true have their bubble restored and caption
                    // re-registered, with a refresh before and after registration.
                    if (wordInfoExt.isFontSize()) {
                        wordInfoExt.recoverBubble();
                        wordInfoExt.getCaption().refresh(true, false);
                        wordInfoExt.registeredCaption();
                        wordInfoExt.getCaption().refresh(false, true);
                    }

                    AnimInfo inAnim = wordInfoExt.getRecoverInAnim();
                    if (inAnim != null && !inAnim.isDownloaded()) {
                        animInfos.add(inAnim);
                    }
                    AnimInfo outAnim = wordInfoExt.getRecoverOutAnim();
                    if (outAnim != null && !outAnim.isDownloaded()) {
                        animInfos.add(outAnim);
                    }
                }
            }
            if (animInfos.size() > 0 && CoreUtils.checkNetworkInfo(this) != 0) {
                downloadAnims();
            } else {
                if (needRefresh) {
                    refreshPosition(true);
                }
                //语音识别
                if (resultTexts == null || resultTexts.size() == 0) {
                    dismissLoading();
                }
            }
        }


    }

    private void sendSceneInfo(Scene scene, float ratio) {

        // Aspect ratio comes from the first media of the scene. A non-positive ratio falls back to
        // the video view's size; for example, 1920x1080 gives about 1.78.
        float whRatio = ((MediaObject) scene.getAllMedia().get(0)).getWidth() * 1.0f / ((MediaObject) scene.getAllMedia().get(0)).getHeight();
        String path = jr.a(this, whRatio <= 0 ? videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight() : whRatio, scene, ratio);
        // Message 25 carries the resulting path to the handler.
        handler.obtainMessage(25, path).sendToTarget();


    }

    private void showFilterMenu() {
        // Mode 7 pairs with menu type 6 here. Mode and menu type numbers differ.
        paramHandler.N2(7);
        editMenuFragment.setMenuType(6);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_filter));

    }


    private void showDialogWindow() {
        new qs().d(this, lockButton, dragMediaView);


    }

    /**
     * Every entry in animInfos adds exactly one to downloadedCount, whether it already exists
     * locally, finishes, fails or is canceled. This lets finishRecover see the count reach the
     * list size. The loop index is passed as the download id so callbacks can map back to the
     * entry.
     */
    private void downloadAnims() {
        showLoading();
        downloadedCount = 0;
        for (int i = 0; i < animInfos.size(); i++) {
            AnimInfo animInfo = animInfos.get(i);
            if (FileUtils.isExist(animInfo.getLocalFilePath())) {
                downloadedCount++;
            } else {
                String downloadPath = PathUtils.getAnimDownloadPath(animInfo.getInternetFile());

                new DownLoadUtils(this, i, animInfo.getInternetFile(), downloadPath).DownFile(new IDownListener() {
                    @Override
                    public void onProgress(long id, int progress) {
                    }

                    @Override
                    public void Canceled(long id) {
                        downloadedCount++;
                        finishRecover();
                    }

                    @Override
                    public void Finished(long id, String path) {
                        // The id is the list index passed to DownLoadUtils, so animInfos must not
                        // be reordered while downloads are pending.
                        AnimInfo animInfo = animInfos.get((int) id);

                        // An unzip failure is only logged. The archive is still deleted and the
                        // entry is still marked downloaded and counted.
                        try {
                            FileUtils.unzip(path, animInfo.getLocalFilePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FileUtils.deleteAll(path);
                        animInfo.setDownloaded(true);
                        downloadedCount++;
                        finishRecover();
                    }

                    @Override
                    public void onFailed(long id, int errorCode) {
                        downloadedCount++;
                        finishRecover();
                    }
                });
            }

        }

    }

    private void applyResultTexts() {

        ArrayList<WordInfoExt> wordInfos = new ArrayList<>();
        for (int i = 0; i < resultTexts.size(); i++) {
            // Only the first result text gets true as the last argument.
            WordInfoExt wordInfoExt = resultTexts.get(i).toWordInfo(virtualVideo, videoView, i == 0);
            wordInfoExt.setCV(true);
            if (soundInfos != null)
                activityResultHelper.applySoundInfos(soundInfos, wordInfoExt);
            wordInfos.add(wordInfoExt);
        }
        // The list is cleared and nulled before the word list is applied, so processResultTexts
        // will not apply the same texts twice.
        resultTexts.clear();
        resultTexts = null;
        // Applied 500 ms later through the handler rather than from the pool thread this runs on.
        handler.postDelayed(() -> applyWordList(true, wordInfos), 500);
    }

    @SuppressLint({"InlinedApi", "SourceLockedOrientationActivity"})
    private void toggleFullScreen() {
        if (!fullScreen) {
            // The playing state is captured before pausing so playback can resume after the layout
            // switch.
            boolean isPlaying = isPlaying();
            fullScreen = true;
            onVideoPause();
            if (paramHandler.W0() != 0) {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (menuController.H2() == 0) {
                        onPlayStateChanged(false);
                    }
                } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                    menuController.J2();
                }
                showMenuFragment();
            }
            if (CoreUtils.hasIceCreamSandwich()) {
                rootView
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }


            $(R.id.titlebar_layout).setVisibility(View.GONE);
            $(R.id.rl_play).setVisibility(View.GONE);
            $(R.id.rl_menu).setVisibility(View.GONE);
            $(R.id.fragment).setVisibility(View.GONE);

            $(R.id.ll_full_screen).setVisibility(View.VISIBLE);
            // Wider-than-tall video requests sensor landscape. Square or tall video requests
            // portrait.
            if (videoView.getVideoWidth() > videoView.getVideoHeight()) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }

            timeText2.setText(getTime(totalDuration));
            // Progress is scaled to the bar's max. For example, 5000 of 20000 ms with a max of 100
            // gives 25.
            progressBar.setProgress((int) (getCurrentPosition() * 1.0f / totalDuration * progressBar.getMax()));
            if (isPlaying) {
                play();
            }
        } else {
            fullScreen = false;

            $(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateLabel();
            if (CoreUtils.hasIceCreamSandwich()) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Only a landscape orientation set on entry is reverted. Playback is left paused on
            // exit.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            $(R.id.titlebar_layout).setVisibility(View.VISIBLE);
            $(R.id.rl_play).setVisibility(View.VISIBLE);
            $(R.id.rl_menu).setVisibility(View.VISIBLE);
            $(R.id.fragment).setVisibility(View.VISIBLE);
            $(R.id.ll_full_screen).setVisibility(View.GONE);
            onVideoPause();
        }
        // Runs on both entry and exit so the preview redraws after the layout change.
        videoView.refresh();
    }

    private void showTopBar() {
        // The guard prevents restarting the prompt animation while it is shown.
        if (isPreviewing) {
            return;
        }
        isPreviewing = true;

        promptText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_in);
        promptText.startAnimation(animation);
        // Any pending message 27 is removed first, so only one is scheduled, 3000 ms out.
        handler.removeMessages(27);
        handler.sendEmptyMessageDelayed(27, 3000);
    }


    /**
     * Does nothing until every pending animation has been counted, so callbacks arriving earlier
     * return without effect. With an empty animInfos it proceeds at once.
     */
    private void finishRecover() {
        if (downloadedCount >= animInfos.size()) {
            hq helper = new hq(this);
            ArrayList<WordInfoExt> allWords = paramHandler.U1();
            for (WordInfoExt wordInfoExt : allWords) {
                AnimInfo in = wordInfoExt.getRecoverInAnim();
                AnimInfo out = wordInfoExt.getRecoverOutAnim();
                // Words with neither a recover-in nor a recover-out animation are left untouched.
                if (in == null && out == null) {
                    continue;
                }
                if (in != null) {
                    helper.p(in);
                }
                if (out != null) {
                    helper.p(out);
                }
                wordInfoExt.setAnim(in, out, wordInfoExt.getAnimGroup());
                wordInfoExt.refresh(false);


            }
            // The position is refreshed here only on backup recovery.
            if (DraftManager.getInstance().getShortVideoInfoImp().isBackupRecover()) {
                refreshPosition(true);
            }
            dismissLoading();
        }
    }


    private void refreshDataView2() {
        dataGroupView.invalidate();
    }


    /**
     * Behaviour depends on the current mode. Modes 4, 6 and 7 check currentData for null. In mode
     * 3, a change of type 30 is reported only when Q1 returns non-null for its index.
     */
    private void removeCurrentKeyFrame() {
        int mode = paramHandler.W0();
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (mode == 3) {
            if (currentData.getData() instanceof WordInfoExt) {
                if (((WordInfoExt) currentData.getData()).isEnableTracking()) {
                    ((WordInfoExt) currentData.getData()).setEnableTracking(false);
                    ((WordInfoExt) currentData.getData()).clearAllKeyFrame();
                }
            } else if (currentData.getData() instanceof StickerInfo && ((StickerInfo) currentData.getData()).isEnableTracking()) {
                ((StickerInfo) currentData.getData()).setEnableTracking(false);
                ((StickerInfo) currentData.getData()).clearAllKeyFrame();
            }
            captionHelper.y(false);
            if (currentData.getType() == 30) {
                if (paramHandler.Q1(currentData.getIndex()) != null) {
                    onEditChanged(30);
                }
            } else {
                onEditChanged(31);
            }

        } else if (mode == 5) {
            if (paramHandler.L0(currentData.getIndex()) != null) {
                menuController.A1();

            }
        } else if (mode == 1) {
            paramHandler.A2(getString(R.string.edit_menu_keyframe), 1);
            refreshCurrentScene(false);
        } else if (mode == 4) {
            if (currentData != null) {
                paramHandler.A2(getString(R.string.edit_menu_keyframe), currentData.getType());
                SoundInfo soundInfo = (SoundInfo) currentData.getData();
                sceneEditor.h(soundInfo, false);
                refreshPosition(false);
                dataGroupView.invalidate();
            }
        } else if (mode == 12) {
            captionHelper.y(false);
            onEditChanged(12);

        } else if (mode == 7) {
            if (currentData != null) {
                paramHandler.A2(getString(R.string.edit_menu_keyframe), currentData.getType());
                FilterInfo soundInfo = (FilterInfo) currentData.getData();
                sceneEditor.e(soundInfo.getEffectInfo(), false);
                refreshPosition(false);
                dataGroupView.invalidate();
            }
        } else if (mode == 6) {
            if (currentData != null) {
                paramHandler.A2(getString(R.string.edit_menu_keyframe), currentData.getType());
                ExtEffectInfo extEffectInfo = (ExtEffectInfo) currentData.getData();
                // The key frame count is taken before the call so growth can be detected
                // afterwards. For example, going from 2 to 3 triggers Z2. An AdjustFragment takes
                // precedence over that check.
                int oldNumOfKeyframe = extEffectInfo.getKeyFrames() != null ? extEffectInfo.getKeyFrames().size() : 0;
                sceneEditor.d(extEffectInfo, false);

                refreshPosition(false);
                dataGroupView.invalidate();
                if (menuController.S1() instanceof AdjustFragment) {
                    menuController.C3();
                } else if (oldNumOfKeyframe < (extEffectInfo.getKeyFrames() != null ? extEffectInfo.getKeyFrames().size() : 0)) {
                    menuController.Z2();
                }
            }
        }


    }

    private void showInfoView() {
        infoVisible = true;
        infoView.setVisibility(View.VISIBLE);
        // hideInfoRunnable runs 2000 ms after the view is shown.
        handler.postDelayed(hideInfoRunnable, 2000);
    }

    /**
     * Clamps to [0, totalDuration - 10] ms. With totalDuration 20000, a request of 25000 becomes
     * 19990 and -5 becomes 0. If totalDuration is below 10, the result is 0.
     */
    final void seekTo(int position) {
        pendingSeekPosition = Math.max(0, Math.min(position, totalDuration - 10));
        if (videoView != null) {
            // The video view takes seconds, while pendingSeekPosition is kept in milliseconds.
            videoView.seekTo(TimeUtils.ms2s(pendingSeekPosition));
        }
        hasPlayedNearCurrent = false;

    }

    final void setDragMode(boolean enabled) {
        if (enabled) {
            lockButton.setVisibility(View.VISIBLE);
            dragMediaView.setVisibility(View.VISIBLE);
            setToolIconsVisible(true);
            // Centers the larger drag view over the preview. A drag width of 1080 and a container
            // width of 720 give x = 180.
            float x = (dragMediaView.getWidth() - previewContainer.getWidth()) / 2.0f;
            float y = (dragMediaView.getHeight() - previewContainer.getHeight()) / 2.0f;
            MediaObject mediaObject = (MediaObject) getCurrentScene().getAllMedia().get(0);
            dragMediaView.setTranX(x, y);
            // Media with a non-empty animation group list use the animated loader. All other media
            // use the plain loader.
            if (mediaObject.getAnimGroupList() != null && mediaObject.getAnimGroupList().size() > 0) {
                loadAnimatedDragData(mediaObject);
            } else {
                loadDragData(mediaObject);
            }


        } else {
            setToolIconsVisible(false);
            lockButton.setVisibility(View.GONE);
            dragMediaView.setVisibility(View.GONE);
            // Disabling also resets the drag view's state.
            dragMediaView.reset();

        }
    }

    private void processResultTexts() {
        if (resultTexts != null && resultTexts.size() > 0) {
            if (isPlaying()) {
                onVideoPause();
            }
            // Playback is paused first, and the conversion runs on a pool thread.
            ThreadPoolUtils.executeEx(() -> applyResultTexts());
        }
    }

    private void showMosaicMenu() {
        paramHandler.N2(9);

        previewContainer.setVisibility(View.VISIBLE);
        editMenuFragment.setMenuType(9);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_mosaic));


    }


    /**
     * Cuts the current scene at the playhead. The scene range is read before modifyScene, so the
     * offset pair {start, position} uses the range as it was before the cut.
     */
    private void cutClip(boolean head) {
        Scene scene = sceneList.get(currentIndex);
        int[] xy = getSceneRange(currentIndex);
        if (head) {

            paramHandler.z2(getString(R.string.vemultitrack_cut_head));
        } else {

            paramHandler.z2(getString(R.string.vemultitrack_cut_end));
        }
        thumbNailGroup.setIndex(currentIndex);
        // Playhead offset into the scene, in source seconds. For example, a scene starting at 4000
        // ms, a position of 6000 ms and a speed of 2 give 2 s * 2 = 4 s of source media.
        float currentProgress = TimeUtils.ms2s(getCurrentPosition() - xy[0]) * ((MediaObject) scene.getAllMedia().get(0)).getSpeed();
        MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);

        scene.setTransition(null);
        int[] offset = new int[]{xy[0], getCurrentPosition()};
        ThemeManager.getInstance().modifyScene(paramHandler, scene, xy, offset);
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            if (head) {
                // A head cut on an image keeps the remainder. A scene of 4000–10000 ms with 2 s of
                // progress leaves an intrinsic duration of 6 - 2 = 4 s.
                mediaObject.setIntrinsicDuration(TimeUtils.ms2s(xy[1] - xy[0]) - currentProgress);
            } else {
                mediaObject.setIntrinsicDuration(currentProgress);
            }
        } else if (head) {
            // A head cut on a video moves trim start forward by the progress and keeps trim end.
            mediaObject.setTimeRange(mediaObject.getTrimStart() + currentProgress, mediaObject.getTrimEnd());
        } else {

            // An end cut keeps trim start and sets trim end to trim start plus the progress.
            mediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + currentProgress);
        }
        sceneEditor.e0(mediaObject, mediaObject);
        sceneList.set(currentIndex, scene);
        thumbNailGroup.refresh();
        refreshPosition(true);
        onEditChanged(1);
        if (head) {
            int[] area = getSceneRange(currentIndex);
            // After a head cut, the playhead is placed 8 ms past the recalculated start of the
            // scene.
            seekAndRefresh(area[0] + 8);
        }
    }

    private void onCoverResult(int resultCode, Intent data) {
        setViewVisibility(R.id.hsv_menu, true);
        // The previous menu mode is restored and cleared whatever the result. A cancel or a
        // missing cover records no edit.
        paramHandler.N2(previousMode);
        previousMode = 0;
        if (resultCode == Activity.RESULT_OK && data != null) {
            MediaCoverInfo coverInfo = data.getParcelableExtra("extra_cover");
            if (coverInfo == null) {
                return;
            }
            // The edit is started before the cover is set and reported as changed afterwards.
            onEditStarted(getString(R.string.prompt_cover), 13);
            paramHandler.K2(coverInfo);
            thumbNailGroup.freshCoverBitmap();
            onEditChanged(13);

        }
    }

    private void refreshTrackView() {
        if (dataGroupView != null && paramHandler.W0() == 5) {
            // Posted to the UI thread so this can be called from other threads. It acts only in
            // mode 5.
            runOnUiThread(this::refreshDataView2);
        }
    }

    private void showPipMenu() {
        previewContainer.setVisibility(View.VISIBLE);
        // Mode 5 pairs with menu type 4.
        paramHandler.N2(5);
        editMenuFragment.setMenuType(4);
        refreshTimeline();
        setMenuTitle(getString(R.string.edit_menu_pip));
    }


}
