/*
 * Plays a saved draft as a read-only preview. init looks up the draft by the id in the launching
 * intent, gathers its scenes, sizes the preview and builds the video, and the player's first
 * prepared callback then restores the draft's edit overlays and text animations. For drafts marked
 * for backup recovery, template data is restored on a pool thread and text animations not yet on
 * disk are downloaded and unzipped. finishRecovery then applies them and rebuilds the video once
 * downloadCount reaches the pending list's size. The seek bar, time labels and seeks all convert
 * through the duration field, and a handler hides the control bar five seconds after playback
 * continues.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.ShortVideoRestorer;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.MediaAnimHelper;
import com.tradplus.ads.StickerExportHandler;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 视频预览界面
 */
public class PreviewActivity extends BaseActivity {
    /**
     * Timeline model filled from sceneList and rendered into videoView; rebuildVideo resets and
     * rebuilds it, and onDestroy releases it.
     */
    private VirtualVideo virtualVideo;
    private VirtualVideoView videoView;
    private ImageView playButton;
    private ExtSeekBar2 seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private LinearLayout controlLayout;
    private FrameLayout container;
    /**
     * Holds the draft's edit data: words, word extensions, stickers and templates. It reaches the
     * player through the callback set in initPlayer.
     */
    private EditDataHandler editManager;
    private LoadingDialog loadingDialog;

    /**
     * Playback length in milliseconds, read from the player in onPlayerPrepared. It stays 0 until
     * then, and seekTo and updateProgress clamp against it.
     */
    private int duration = 0;
    private ShortVideoInfoImp shortVideoInfo;
    /**
     * Width over height from computeAspectRatio; applyAspectRatio uses it only when proportion is
     * 0.
     */
    private float aspectRatio = 0.0f;
    private List<Scene> sceneList = new ArrayList<>();
    private BaseVirtual.Size outputSize;
    private PreviewFrameLayout previewFrame;
    /**
     * The draft's chosen proportion. A value of 0 means none was chosen, so the computed
     * aspectRatio is used instead.
     */
    private float proportion = 0.0f;
    /**
     * Text animations found during recovery whose files are not downloaded yet. Each download is
     * started with its list index as the id, so a callback can find its entry again.
     */
    private final ArrayList<AnimInfo> pendingAnims = new ArrayList<>();
    /**
     * Counts pending animations that are settled: already on disk, unzipped, failed or canceled.
     * finishRecovery goes ahead only when this reaches pendingAnims.size().
     */
    private int downloadCount = 0;
    /**
     * Set after backup recovery so the next onPlayerPrepared re-registers and refreshes font-size
     * captions once the rebuilt video is ready.
     */
    private boolean needsCaptionRefresh = false;

    /**
     * Hides the control bar when message 26 arrives. Callers remove any queued 26 before posting a
     * new one, so only the newest timer fires.
     */
    private Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 26) {
                controlLayout.setVisibility(View.GONE);
            }
            return false;
        }
    });


    /**
     * Starts the preview for the draft with this id. init reads it back under the same extra key
     * and finishes when it is absent or unknown.
     */
    public static void launch(Activity context, int id) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("intent_extra_short_id", id);
        context.startActivity(intent);
    }

    //region 动画恢复
    private void finishRecovery() {
        // Proceeds only once every pending animation has been counted; earlier calls from download
        // callbacks return doing nothing. The view check stops this work after onDestroy has
        // nulled videoView.
        if (this.videoView != null && downloadCount >= pendingAnims.size()) {
            MediaAnimHelper helper = new MediaAnimHelper(this);
            for (WordInfoExt wordExt : editManager.getWordExts()) {
                AnimInfo inAnim = wordExt.getRecoverInAnim();
                AnimInfo outAnim = wordExt.getRecoverOutAnim();
                // Extensions with neither animation are skipped. Otherwise each present animation
                // is registered with the helper, and both are applied with the extension's current
                // group before a refresh.
                if (inAnim == null && outAnim == null) continue;
                if (inAnim != null) helper.registerAnimation(inAnim);
                if (outAnim != null) helper.registerAnimation(outAnim);
                wordExt.setAnim(inAnim, outAnim, wordExt.getAnimGroup());
                wordExt.refresh(false);
            }

            // Backup recovery restored template data after the first build, so the video is built
            // again to include it.
            if (shortVideoInfo.isBackupRecover()) {
                rebuildVideo();
            }
            hideLoading();
        }
    }

    /**
     * Shows the loading dialog, then starts a download for each pending animation missing from
     * disk. Every outcome adds one to downloadCount and calls finishRecovery.
     */
    private void downloadAnims() {
        showLoading();
        // The count starts again from zero; files already on disk count at once and need no
        // download.
        downloadCount = 0;
        for (int i = 0; i < pendingAnims.size(); i++) {
            AnimInfo anim = pendingAnims.get(i);
            if (FileUtils.isExist(anim.getLocalFilePath())) {
                downloadCount++;
                continue;
            }
            // The archive is saved as a .zip beside the animation path, and the loop index i is
            // passed as the download id.
            String saveFile = StoragePaths.getAnimPath(anim.getInternetFile()) + ".zip";
            new DownLoadUtils(this, i, anim.getInternetFile(), saveFile).DownFile(new IDownListener() {
                @Override
                public void onProgress(long id, int progress) {
                }

                @Override
                public void onFailed(long id, int errorcode) {
                    // A failure still counts as settled so recovery can finish; the animation
                    // simply stays not downloaded.
                    downloadCount++;
                    finishRecovery();
                }

                @Override
                public void Finished(long id, String localPath) {
                    // The id is the list index given when the download started, which maps the
                    // callback back to its animation.
                    AnimInfo target = pendingAnims.get((int) id);
                    try {
                        FileUtils.unzip(localPath, target.getLocalFilePath());
                        // Only a successful unzip marks the animation downloaded.
                        target.setDownloaded(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The zip is deleted whether or not the unzip worked.
                    FileUtils.deleteAll(localPath);
                    downloadCount++;
                    finishRecovery();
                }

                @Override
                public void Canceled(long id) {
                    downloadCount++;
                    finishRecovery();
                }
            });
        }
        // Covers the case where every file was already present and no callback will come. While
        // downloads are still in flight the count is short, so this call returns without doing
        // anything.
        finishRecovery();
    }

    private void recoverEditData() {
        // Overlays of an afresh-applied draft are rescaled to the container, which has a size only
        // after layout, so the work is posted.
        if (shortVideoInfo.isAfreshApply()) {
            container.post(() -> rescaleOverlays());
        }

        if (shortVideoInfo.isBackupRecover()) {
            // Backup recovery restores template data off the main thread, using the container's
            // current size. It then collects in and out animations that are still not downloaded.
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    int w = container.getWidth();
                    int h = container.getHeight();
                    ShortVideoRestorer recover = new ShortVideoRestorer();
                    recover.restoreTemplateData(PreviewActivity.this, virtualVideo, videoView, editManager, sceneList, w, h);
                    ArrayList<WordInfoExt> wordExts = editManager.getWordExts();
                    if (wordExts != null && wordExts.size() > 0) {
                        for (WordInfoExt ext : wordExts) {
                            AnimInfo inAnim = ext.getRecoverInAnim();
                            if (inAnim != null && !inAnim.isDownloaded()) pendingAnims.add(inAnim);
                            AnimInfo outAnim = ext.getRecoverOutAnim();
                            if (outAnim != null && !outAnim.isDownloaded()) pendingAnims.add(outAnim);
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // The activity may have been destroyed while the background work ran.
                    if (videoView == null) return;
                    needsCaptionRefresh = true;
                    // Downloads only when something is pending and the network check returns
                    // nonzero. Otherwise the count is set to the list size so finishRecovery
                    // proceeds without the missing files.
                    if (pendingAnims.size() > 0 && CoreUtils.checkNetworkInfo(PreviewActivity.this) != 0) {
                        downloadAnims();
                    } else {
                        downloadCount = pendingAnims.size();
                        finishRecovery();
                    }
                }
            });
        } else {
            // Without backup recovery, each word extension is attached to the video and view here.
            // Font-size ones also get their bubble restored and their caption registered and
            // refreshed.
            ArrayList<WordInfoExt> wordExts = this.editManager.getWordExts();
            if (wordExts != null && wordExts.size() > 0) {
                for (WordInfoExt ext : wordExts) {
                    ext.setVirtualVideo(this.virtualVideo, this.videoView);
                    if (ext.isFontSize()) {
                        ext.recoverBubble();
                        ext.registeredCaption();
                        ext.getCaption().refresh(false, true);
                    }
                    AnimInfo inAnim = ext.getRecoverInAnim();
                    if (inAnim != null && !inAnim.isDownloaded()) pendingAnims.add(inAnim);
                    AnimInfo outAnim = ext.getRecoverOutAnim();
                    if (outAnim != null && !outAnim.isDownloaded()) pendingAnims.add(outAnim);
                }
            }

            if (pendingAnims.size() > 0 && CoreUtils.checkNetworkInfo(this) != 0) {
                downloadAnims();
            } else {
                // Nothing to fetch, so any loading dialog is dismissed at once.
                hideLoading();
            }
        }
    }
    //endregion

    private void updateProgress(int time) {
        // The label is clamped to 0..duration, while the bar scales linearly. For example, time
        // 3000 with duration 10000 and a bar max of 1000 gives progress 300.
        this.currentTimeText.setText(getTime(Math.max(0, Math.min(time, this.duration))));
        this.seekBar.setProgress((int) (time * 1.0f / this.duration * this.seekBar.getMax()));
    }

    /**
     * Adds up every scene's length, converting each from seconds to milliseconds.
     */
    private int sumSceneDuration() {
        int count = this.sceneList.size();
        int sumDuration = 0;
        for (int i = 0; i < count; i++) {
            sumDuration += TimeUtils.secondsToMs(this.sceneList.get(i).getDuration());
        }
        return sumDuration;
    }

    private void init() {
        this.outputSize = new BaseVirtual.Size(0, 0);
        Intent intent = getIntent();
        // -1 means no id was passed. shortVideoInfo then stays null, and the check below finishes
        // the activity.
        int id = intent.getIntExtra("intent_extra_short_id", -1);
        this.editManager = new EditDataHandler(this, null, null);

        if (id != -1) {
            this.shortVideoInfo = DraftManager.getInstance().queryOne(id);
            if (this.shortVideoInfo == null) {
                finish();
                return;
            } else {
                // A positive extra_last_duration, given in milliseconds, replaces the draft's
                // stored duration after conversion to seconds.
                int lastDuration = getIntent().getIntExtra("extra_last_duration", -1);
                if (lastDuration > 0) {
                    this.shortVideoInfo.setDuration(TimeUtils.msToSeconds(lastDuration)); //更新短视频时长
                }
            }
        }

        if (this.shortVideoInfo != null) {
            this.editManager.applyShortVideoInfo(this.shortVideoInfo);
        } else {
            finish();
            return;
        }

        // Scenes passed in the intent take precedence. Otherwise the draft's scenes are copied
        // into the existing list.
        ArrayList<Scene> list = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        if (list != null) {
            this.sceneList = list;
        } else {
            this.sceneList.clear();
            this.sceneList.addAll(this.shortVideoInfo.getSceneList());
        }
        this.proportion = this.shortVideoInfo.getCurProportion();

        this.shortVideoInfo.restoreData(this);

        // With no scenes there is nothing to play, so a toast is shown and the activity closes.
        if (this.sceneList == null || this.sceneList.size() == 0) {
            onToast(R.string.no_media);
            finish();
            return;
        }

        // The edit handler's duration comes from the draft's stored seconds, converted to
        // milliseconds. sumSceneDuration is the fallback when there is no draft.
        int realDuration = this.shortVideoInfo != null ? TimeUtils.secondsToMs(this.shortVideoInfo.getDuration()) : sumSceneDuration();
        this.editManager.setDuration(realDuration);
        // The order matters here. initView binds videoView, initPlayer creates virtualVideo and
        // the playback listener, and computeAspectRatio reads the view's maximum preview size, all
        // before rebuildVideo.
        initView();
        initPlayer();
        computeAspectRatio();

        // The ending image is appended as an extra scene and registered with the edit handler. It
        // is added after computeAspectRatio, so the ratio above comes from the draft's own scenes.
        if (this.shortVideoInfo.isEnding()) {
            try {
                MediaObject object = new MediaObject(this, "asset:///ending.jpg");
                this.editManager.setEndingMediaSilently(object);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(object);
                this.sceneList.add(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        rebuildVideo();
        AnalyzerManager.getInstance().init(this);
    }

    private void initView() {
        this.previewFrame = $(R.id.pfl);
        this.videoView = $(R.id.vvp_video);
        this.container = $(R.id.linear_container);
        this.playButton = $(R.id.btn_full_play);
        this.currentTimeText = $(R.id.tv_current_time);
        this.totalTimeText = $(R.id.tv_total_time);
        this.seekBar = (ExtSeekBar2) $(R.id.sb_time);
        this.controlLayout = $(R.id.rl_control);
        // The export button is hidden on this screen.
        $(R.id.btnExport).setVisibility(View.GONE);
        $(R.id.btnClose).setOnClickListener((v) -> onCloseClick(v));
        this.playButton.setOnClickListener((v) -> onPlayClick(v));
        this.seekBar.setHidePrompt();
        this.seekBar.setProgress(0);
        this.videoView.setOnClickListener((v) -> onVideoClick(v));

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether playback was running when the drag began, so releasing the bar can
            // resume it.
            boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags seek; bar position maps back to milliseconds. For example,
                    // progress 500 of max 1000 with duration 8000 seeks to 4000.
                    seekTo((int) (progress * 1.0f / PreviewActivity.this.seekBar.getMax() * duration));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                this.wasPlaying = isPlaying();
                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (this.wasPlaying) {
                    start();
                }
                // Restarts the five-second hide timer when playback continues after the drag.
                if (isPlaying()) {
                    hideHandler.removeMessages(26);
                    hideHandler.sendEmptyMessageDelayed(26, 5000L);
                }
            }

        });

    }

    private boolean isPlaying() {
        if (this.videoView != null) {
            return this.videoView.isPlaying();
        } else {
            return false;
        }
    }

    private void pause() {
        if (this.videoView != null) {
            this.videoView.pause();
        }
        this.playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * The position is clamped to 0..duration in milliseconds, then converted, because the view
     * seeks in seconds.
     */
    private void seekTo(int dration) {
        int clamped = Math.max(0, Math.min(dration, this.duration));
        if (this.videoView != null) {
            this.videoView.seekTo(TimeUtils.msToSeconds(clamped));
        }
    }

    private void start() {
        if (this.videoView != null) {
            this.videoView.start();
        }
        this.playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    private void stopPlayback() {
        if (this.videoView != null) {
            this.videoView.stop();
        }
        this.playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * Adds every scene in order, then has DataManager load the edit data into the video from
     * position 0 and passes the scenes to the analyzer.
     */
    private void addScenesToVideo(VirtualVideo v) {
        Iterator it = this.sceneList.iterator();
        while (it.hasNext()) {
            v.addScene((Scene) it.next());
        }

        DataManager.loadPreview(v, editManager, 0, false);
        AnalyzerManager.getInstance().extraMedia(this.sceneList, false);
    }

    private void applyAspectRatio() {
        if (this.proportion != 0.0f) {
            this.videoView.setPreviewAspectRatio(this.proportion);
        } else {
            this.videoView.setPreviewAspectRatio(this.aspectRatio);
        }
    }

    /**
     * The size starts as the view's maximum preview dimension by 0, and getMediaObjectOutSize
     * fills it from the scenes and proportion. Adding 0.0f forces float division, so 1280 by 720
     * gives about 1.78.
     */
    private void computeAspectRatio() {
        this.outputSize.set(this.videoView.getPreviewMaxWH(), 0);
        BaseVirtual.getMediaObjectOutSize(this.sceneList, this.proportion, this.outputSize);
        this.aspectRatio = outputSize.width / (outputSize.height + 0.0f);
    }

    /**
     * Fits captions and stickers saved for another canvas size to the container's current size,
     * then reapplies them to the video.
     */
    private void rescaleOverlays() {
        int targetW = container.getWidth();
        int targetH = container.getHeight();

        for (WordInfo word : editManager.getWords()) {
            try {
                Point parent = word.getCaptionObject().getParentSize();
                // Scaling is skipped when either size is 10 px or less, yet the caption is still
                // attached and applied. Taking the smaller factor keeps the shape: a 1080x1920
                // parent in 540x1080 gives min(0.5, 0.5625) = 0.5.
                if (parent != null && parent.x > 10 && parent.y > 10 && targetW > 10 && targetH > 10) {
                    float scaleX = targetW * 1.0F / (float) parent.x;
                    float scaleY = targetH * 1.0F / (float) parent.y;
                    float scale = Math.min(scaleX, scaleY);
                    word.getCaptionObject().offSetScale(scale);
                }
                word.getCaptionObject().setVirtualVideo(this.virtualVideo, this.videoView);
                word.getCaptionObject().apply();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        ArrayList<StickerInfo> stickers = this.editManager.getStickers();
        if (stickers != null && stickers.size() > 0) {
            for (StickerInfo sticker : stickers) {
                // Each sticker is removed from the video, and its rectangle is scaled on each axis
                // from parent size to container size. For example, left 108 on a 1080-wide parent
                // becomes 54 on 540. All stickers are then exported back together.
                sticker.removeListLiteObject(this.virtualVideo);
                RectF original = new RectF(sticker.getRectOriginal());
                sticker.setRectOriginal(new RectF(original.left / sticker.getParentWidth() * targetW,
                        original.top / sticker.getParentHeight() * targetH, original.right / sticker.getParentWidth() * targetW, original.bottom / sticker.getParentHeight() * targetH));
                sticker.setParent((float) targetW, (float) targetH);
            }
            new StickerExportHandler(this, stickers, targetW, targetH).export(this.virtualVideo);
        }
    }

    private void initPlayer() {
        // Sets the frame's aspect ratio from the draft's proportion.
        this.previewFrame.setAspectRatio(this.proportion);
        this.virtualVideo = new VirtualVideo();
        this.videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Recovery runs only on the first prepare. Later prepares, such as after rebuildVideo,
            // only refresh the duration, labels and any flagged captions.
            boolean firstPrepare = true;

            @Override
            public void onPlayerPrepared() {
                // The player reports seconds, while duration is kept in milliseconds.
                duration = TimeUtils.secondsToMs(videoView.getDuration());
                totalTimeText.setText(getTime(duration));
                seekBar.setProgress(0);

                if (firstPrepare) {
                    firstPrepare = false;
                    recoverEditData();
                }

                // Set by backup recovery. The rebuilt video's prepare re-registers and refreshes
                // font-size captions for templates and word extensions once, then clears the flag.
                if (needsCaptionRefresh) {
                    needsCaptionRefresh = false;
                    ArrayList<WordTemplateInfo> templates = editManager.getWordTemplates();
                    if (templates != null && templates.size() > 0) {
                        for (WordTemplateInfo wt : templates) {
                            if (wt.isFontSize()) {
                                wt.registeredCaption();
                                wt.getCaption().refresh(false, true);
                            }
                        }
                    }
                    ArrayList<WordInfoExt> extras = editManager.getWordExts();
                    if (extras != null && extras.size() > 0) {
                        for (WordInfoExt ext : extras) {
                            if (ext.isFontSize()) {
                                ext.registeredCaption();
                                ext.getCaption().refresh(false, true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlayerCompletion() {
                // On completion playback rewinds to 0, the hide timer is cancelled, and the
                // controls stay visible.
                pause();
                seekTo(0);
                updateProgress(TimeUtils.secondsToMs(0.0f));
                hideHandler.removeMessages(26);
                controlLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetCurrentPosition(float value) {
                updateProgress(TimeUtils.secondsToMs(value));
            }
        });

        // Only getEditor, getEditorVideo, getContainer and getSceneList return live objects.
        // isPlaying always reports false and getPlayerPosition returns 0, and the other hooks do
        // nothing.
        this.editManager.setEditor(new EditDataHandler.EditorCallback() {
            @Override
            public void setPlaybackEnabled(boolean enable) {

            }

            @Override
            public VirtualVideoView getEditor() {
                return videoView;
            }

            @Override
            public void setEditorProportion(float proportion) {

            }

            @Override
            public void refreshEditor(boolean play) {

            }

            @Override
            public void setScenes(ArrayList<Scene> list) {

            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public void refreshTimeline() {

            }

            @Override
            public FrameLayout getContainer() {
                return container;
            }

            @Override
            public boolean isPlaying() {
                return false;
            }

            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public void removeTimelineAt(int index, boolean seeking) {

            }

            @Override
            public void updateTimeData(TimeDataInfo tdi, int duration) {

            }

            @Override
            public void onSeekTo(int duration, boolean seeking) {

            }

            @Override
            public void refreshCover() {

            }

            @Override
            public int getPlayerPosition() {
                return 0;
            }

            @Override
            public void selectItem(int index) {

            }
        });
    }

    /**
     * View and model are reset before scenes are added, so repeated rebuilds start from an empty
     * timeline. A build error is only logged.
     */
    private void rebuildVideo() {
        this.videoView.reset();
        this.virtualVideo.reset();
        this.videoView.setBackgroundColor(Color.BLACK);
        applyAspectRatio();
        addScenesToVideo(this.virtualVideo);

        try {
            this.virtualVideo.build(this.videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog(String message) {
        // The dialog is created once, cannot be canceled, and is then reused. Calls made while it
        // is showing just update its message.
        if (this.loadingDialog == null) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(this);
            this.loadingDialog = builder.setCancelable(false).setCanceledOnTouchOutside(false).create();
        }
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
        this.loadingDialog.setProgress(message);
    }

    private void showLoading() {
        showProgressDialog(getString(R.string.isloading));
    }

    private void hideLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        // Also dismisses any progress shown through DialogToastUtils.
        DialogToastUtils.dismissProgress();
    }


    private void onCloseClick(View view) {
        this.onBackPressed();
    }

    private void onPlayClick(View v) {
        togglePlay();
        if (isPlaying()) {
            this.hideHandler.removeMessages(26);
            this.hideHandler.sendEmptyMessageDelayed(26, 5000L);
        }
    }

    private void onVideoClick(View v) {
        // Tapping the video shows hidden controls. If the controls are already shown during
        // playback, the tap hides them at once through the handler.
        if (this.controlLayout.getVisibility() == View.GONE) {
            this.controlLayout.setVisibility(View.VISIBLE);
        } else {
            if (isPlaying()) {
                this.hideHandler.removeMessages(26);
                this.hideHandler.sendEmptyMessage(26);
            }
        }
    }

    private void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Stops playback before finishing; the close button also comes through here.
     */
    @Override
    public void onBackPressed() {
        stopPlayback();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // When the AlvaZa SDK reports it is not initialized, init is skipped and the activity
        // closes.
        if (!AlvaZa.isInitialized()) {
            Log.e(this.tag, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        AppPrefs.adjustScale(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending hide messages are dropped so none reaches the views after destruction. The video
        // view is cleaned up before the model is released.
        this.hideHandler.removeCallbacksAndMessages(null);
        this.hideHandler = null;
        if (this.videoView != null) {
            this.videoView.cleanUp();
            this.videoView = null;
        }
        if (this.virtualVideo != null) {
            this.virtualVideo.release();
            this.virtualVideo = null;
        }
        AnalyzerManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses when the screen is left and the hide timer is cancelled; onResume shows
        // the controls again.
        pause();
        this.hideHandler.removeMessages(26);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.controlLayout != null) {
            this.controlLayout.setVisibility(View.VISIBLE);
        }
    }
}
