/*
 * Shows a preview of the first media item of a Scene passed in by Intent and, on request,
 * re-encodes that item through the SDK compressor, returning the output path as the activity
 * result. onCreate wires the views, the VirtualVideoView listener and a VirtualVideo built from
 * the scene, so preview playback drives the seek bar and time labels. The update button pauses the
 * preview and goes through the storage permission check, and compressVideo runs from
 * onStorageWithPermissionGranted. Compression callbacks reach the UI through uiHandler, which
 * shows a progress dialog with a first-frame cover. The pause, play and seek helpers keep the play
 * icon in step with the player.
 */
package com.dalrivio.lite.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.SdkService;
import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.VideoMetadataRetriever;
import com.dalrivio.lite.R;
import com.dalrivio.lite.api.ICompressVideoCallback;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.DialogUtils;

/**
 * md5设置
 */
public class VideoMD5Activity extends LiteBaseActivity implements View.OnClickListener {
    private static String logTag = VideoMD5Activity.class.getSimpleName();
    private String mediaPath;
    //显示时长
    private TextView currentPosText;
    private TextView durationText;
    //进度条
    private SeekBar progressSeekBar;
    private PreviewFrameLayout previewContainer;
    //播放按钮
    private ImageView playStateIcon;
    //编辑场景
    private Scene opScene;
    //播放器
    private VirtualVideoView previewView;
    private VirtualVideo virtualVideo;
    /**
     * Playback position in milliseconds saved by onPause and replayed by onResume; only a positive
     * value triggers a seek.
     */
    private int pendingSeekMs;
    /**
     * First-frame bitmap filled on a pool thread in saveSnapshot and read by uiHandler as the
     * export dialog cover.
     */
    private Bitmap snapshot;


    /**
     * 进度条改变监听器
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // 标记 如果先前在播放 在跳转之前会立即暂停播放 在跳转到指定时间点后会继续播放
        private boolean flag = false;

        // Only user drags seek the player; programmatic setProgress calls from the position
        // callback and onComplete come back with fromUser false and are ignored.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser)
                onSeekTo(progress);
        }

        // Records whether playback was running when the drag began, so the player stays paused
        // while the user scrubs.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (previewView.isPlaying()) {
                pauseVideo();
                flag = true;
            } else {
                flag = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Playback resumes only if the drag interrupted it, so a paused video stays paused
            // after scrubbing.
            if (flag) {
                playVideo();
            }
        }
    };

    @Override
    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    /**
     * Reads and configures from the scene's first media, so the scene must hold at least one item.
     */
    private void compressVideo() {
        //压缩
        MediaObject object = opScene.getAllMedia().get(0);
        //设置压缩参数
        VideoMetadataRetriever retriever = new VideoMetadataRetriever();
        retriever.setDataSource(object.getMediaPath());
        //获取比特率
        float bit_rate = (float) Integer.parseInt(retriever.extractMetadata(1)) / 1000 / 1000;
        //获取帧率
        int fps = Integer.parseInt(retriever.extractMetadata(4));
        SdkService manager = BaseSdkEntry.getSdkService();
        // When the service is null no compress configuration is set here, and onCompressVideo
        // still runs with whatever configuration the SDK already holds.
        if (manager != null)
            manager.initCompressConfiguration(new CompressConfiguration.Builder()
                    .enableHWCode(false)
                    .setBitRate(bit_rate + 0.01f)
                    .setVideoSize(object.getWidth(), object.getHeight())
                    .setFrameRate(fps)
                    .setSavePath(PathManager.getCompressDir()).get()
            );
        //压缩开始
        SdkEntry.onCompressVideo(this, opScene.getAllMedia().get(0).getMediaPath(), new ICompressVideoCallback() {
            @Override
            public void onCompressStart() {
                //获取一帧保存
                ThreadPoolUtils.executeEx(() -> saveSnapshot());
            }

            // Runs on a pool thread; the bitmap is sized from the preview view's video dimensions
            // and frame 0 is drawn into it. Message 100 is posted only when the snapshot succeeds,
            // so no dialog appears from this path if it fails.
            private void saveSnapshot() {
                snapshot = Bitmap.createBitmap(previewView.getVideoWidth(), previewView.getVideoHeight(),
                        Bitmap.Config.ARGB_8888);
                if (virtualVideo.getSnapshot(VideoMD5Activity.this, 0, snapshot, true)) {
                    // Removing pending 100 messages before sending keeps at most one queued, so
                    // repeated starts do not stack dialog work.
                    uiHandler.removeMessages(100);
                    uiHandler.sendEmptyMessage(100);
                }
            }

            @Override
            public void onProgress(int progress, int max) {
                // Progress that arrives before uiHandler has created the dialog is dropped.
                if (exportDialog != null) {
                    exportDialog.setProgress(progress);
                    exportDialog.setMax(max);
                }
            }

            @Override
            public void onCompressComplete(String path) {
                if (exportDialog != null) {
                    exportDialog.dismiss();
                    exportDialog = null;
                }
                if (cancelDialog != null) {
                    cancelDialog.dismiss();
                    cancelDialog = null;
                }
                onToast("导出成功");
                // The compressed file path goes back to the caller under the "edit_result" key
                // with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("edit_result", path);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCompressError(String path) {
                if (exportDialog != null) {
                    exportDialog.dismiss();
                    exportDialog = null;
                }
                if (cancelDialog != null) {
                    cancelDialog.dismiss();
                    cancelDialog = null;
                }
                // Undoes the keep-screen-on flag that uiHandler sets when the export dialog is
                // shown.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                onToast("导出失败");
            }
        });
    }

    @Override
    public void onStorageWithPermissionGranted() {
        compressVideo();
    }

    private LoadingDialog2 exportDialog = null;
    private Dialog cancelDialog = null;

    /**
     * Runs on the main thread, so the dialog and window flags are touched from the UI thread even
     * though message 100 is sent from a pool thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // The null check means the dialog is built once per export; later 100 messages
                // only reapply the keep-screen-on flag.
                if (exportDialog == null) {
                    exportDialog = DialogUtils.showExportDialog(VideoMD5Activity.this,
                            getResources()
                                    .getString(R.string.exporting_md5), false, true,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            });

                    exportDialog.setCover(snapshot);

                    exportDialog.setCanceledOnTouchOutside(false);
                    exportDialog.setOnCancelClickListener(new LoadingDialog2.OnCancelClickListener() {
                        @Override
                        public void onCancel() {
                            cancelDialog = DialogUtils.showAlertDialog(VideoMD5Activity.this,
                                    "", getString(R.string.cancel_export),
                                    getString(R.string.veliteuisdk_no), new DialogInterface
                                            .OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }, getString(R.string.veliteuisdk_yes), new DialogInterface
                                            .OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling compression is requested only while the
                                            // export dialog still exists; completion and error
                                            // both null it first.
                                            if (exportDialog != null) {
                                                SdkEntry.cancelCompressVideo();
                                            }
                                        }
                                    });
                        }
                    });
                }
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };

    @Override
    public void onBackPressed() {
        createQuitDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Pausing first stops preview playback before compression starts.
        if (id == R.id.btn_update) {
            pauseVideo();
            //当前要改变md5
            checkStoragePermission(1);
        } else if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.ivPlayerState || id == R.id.rlPlayerContainer) {
            if (previewView.isPlaying()) {
                pauseVideo();
            } else {
                playVideo();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velite_activity_video_md5);
        // Without a scene there is nothing to preview, so the activity shows a hint and closes
        // before any views or player are set up.
        opScene = getIntent().getParcelableExtra("intent_extra_scene");
        if (opScene == null) {
            onToast(R.string.select_media_hint);
            finish();
            return;
        }
        MediaObject media = opScene.getAllMedia().get(0);
        mediaPath = media.getMediaPath();
        // initView must run before initPlayer because it assigns previewView, which initPlayer
        // registers the listener on.
        initView();
        initPlayer();
        virtualVideo = new VirtualVideo();
        // Width over height as a float, e.g. 1920x1080 gives about 1.778; the 0.0f avoids integer
        // division.
        previewContainer.setAspectRatio(media.getWidth() / (media.getHeight() + 0.0f));
        showWatermark(findViewById(R.id.rlPreview));
        DialogUtils.showLoading(this, R.string.veliteuisdk_loading);
        // The loading dialog shown just before is dismissed by onPlayerPrepared, onPlayerError or
        // a failed build.
        build();
    }

    /**
     * 重新build
     */
    private void build() {
        // The player is reset and given the scene again before building into the preview view; on
        // success playback starts immediately.
        pauseVideo();
        virtualVideo.reset();
        virtualVideo.addScene(opScene);
        try {
            virtualVideo.build(previewView);
            playVideo();
        } catch (InvalidStateException e) {
            e.printStackTrace();
            DialogUtils.dismissLoading();
            onToast(R.string.veliteuisdk_preview_error);
        }
    }

    /**
     * destroy
     */
    @Override
    protected void onDestroy() {
        // Stops and cleans up the view before releasing VirtualVideo, and nulls both so the null
        // checks in onPause and onResume skip them afterwards.
        if (previewView != null) {
            previewView.stop();
            previewView.cleanUp();
            previewView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        super.onDestroy();
    }

    /**
     * init播放器
     */
    private void initPlayer() {
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                DialogUtils.dismissLoading();
                // The duration converted with MiscUtils.s2ms becomes the seek bar maximum, so seek
                // bar progress and onSeekTo share that unit.
                int totalDuration = MiscUtils.s2ms(previewView.getDuration());
                // 初始化进度条
                progressSeekBar.setMax(totalDuration);
                durationText.setText(getTime(totalDuration));
                currentPosText.setText(getTime(0));
                fixWatermarkRect();
            }

            @Override
            public void onPlayerCompletion() {
                onComplete();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                // Any position update means playback is advancing, so the play icon is hidden.
                playStateIcon.setVisibility(View.INVISIBLE);
                // 设置进度条进度
                int progress = MiscUtils.s2ms(position);
                currentPosText.setText(getTime(progress));
                progressSeekBar.setProgress(progress);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(logTag, "onPlayerError: " + what + " extra:" + extra);
                DialogUtils.dismissLoading();
                onToast(R.string.veliteuisdk_preview_error);
                return false;
            }
        });
    }

    private void initView() {
        ((TextView) $(R.id.tvTitle)).setText(R.string.veliteuisdk_update_md5);
        previewContainer = $(R.id.rlPlayerContainer);
        currentPosText = $(R.id.tvEditorCurrentPos);
        durationText = $(R.id.tvEditorDuration);
        progressSeekBar = $(R.id.sbEditor);
        playStateIcon = $(R.id.ivPlayerState);
        previewView = $(R.id.epvPreview);
        previewContainer.setClickable(true);

        $(R.id.ivPlayerState).setOnClickListener(this);
        previewContainer.setOnClickListener(this);
        $(R.id.btnLeft).setOnClickListener(this);
        $(R.id.btn_update).setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // The fade-out animation is attached as the icon is hidden, so the play icon fades instead
        // of vanishing.
        previewView.start();
        playStateIcon.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.veliteuisdk_fade_out));
        playStateIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 暂停视频
     */
    private void pauseVideo() {
        // Pausing is skipped when nothing plays, but the play icon is shown either way, so this
        // also serves to reset the UI.
        if (previewView.isPlaying()) {
            previewView.pause();
        }
        // 显示播放按钮
        playStateIcon.setImageResource(R.drawable.veliteuisdk_btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }

    //播放完成回调
    private void onComplete() {
        // After completion the player seeks back to 0 and the bar and icon show the start state
        // without restarting playback.
        onSeekTo(0);
        // 更新进度条
        progressSeekBar.setProgress(0);
        // 显示播放按钮
        playStateIcon.setImageResource(R.drawable.veliteuisdk_btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 播放到指定时间点
     *
     * @param seekPos 指定时间点(毫秒)
     */
    private void onSeekTo(int seekPos) {
        // The millisecond value is converted with MiscUtils.ms2s for the player, while the label
        // keeps the millisecond value.
        previewView.seekTo(MiscUtils.ms2s(seekPos));
        currentPosText.setText(getTime(seekPos));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewView != null) {
            pendingSeekMs = MiscUtils.s2ms(previewView.getCurrentPosition());
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved position is cleared to -1 after use, so a second resume without a new pause
        // does not seek again.
        if (pendingSeekMs > 0) {
            if (previewView != null)
                onSeekTo(pendingSeekMs);
            pendingSeekMs = -1;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns, play or pause is reapplied from the player's real state so the play
        // icon matches it.
        if (hasFocus) {
            if (previewView.isPlaying()) {
                playVideo();
            } else {
                pauseVideo();
            }
        }
    }
}
