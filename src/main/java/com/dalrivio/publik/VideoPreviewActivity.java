/*
 * Plays a file, a list of files, or an audio file in a preview screen with a seek bar and a
 * play/pause toggle, and can delete the file on exit. onCreate takes paths from a VIEW intent,
 * from the action_path extra (audio goes to audioPath, anything else to pathList), or from a
 * path-list extra. It then sets the share target and title, wires the player in initPlayer, and
 * calls reload once storage read permission is settled. reload rebuilds the VirtualVideo with one
 * scene per path plus optional music and builds it into the view. The player's prepared callback
 * then sets the duration and seek range and starts playback. The static cleanupOnExit flag hides
 * the share and confirm controls and makes back delete filePath once.
 */
package com.dalrivio.publik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tradplus.ads.SharePanel;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.Scene;
import com.dalrivio.publik.utils.MediaSourceUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.UriPathResolver;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class VideoPreviewActivity extends BaseActivity {
    /**
     * Static, so it must be set before launching; onCreate reads it and onBackPressed clears it
     * after deleting.
     */
    private static boolean cleanupOnExit = false;
    private TextView sureView;
    /**
     * A position in seconds from getCurrentPosition; -1 means no resume is pending. onPause sets
     * it and onResume consumes it.
     */
    private float resumePosition;
    private TextView currentPosView;
    private TextView durationView;
    private SeekBar seekBar;
    private ImageView playStateView;
    private VirtualVideo virtualVideo;
    private VirtualVideoView videoView;
    private List<String> pathList;
    private String filePath;
    private String audioPath;
    /**
     * Defaults to -1; only the value 102 selects a different non-audio title.
     */
    private int requestCode = -1;
    private SharePanel helper;
    private ImageView audioThumb;
    /**
     * True only when action_path names an audio file. pathList then stays empty and the audio is
     * added as music in reload.
     */
    private boolean audioMode = false;

    /***
     * 有界面展示文件
     *
     * @param path 播放的文件
     */
    public static void start(Context context, String path, int requestCode) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("action_path", path);
        intent.putExtra("request_code", requestCode);
        context.startActivity(intent);
    }

    /**
     * Launches without a request code, so -1 is passed.
     */
    public static void start(Context context, String path) {
        start(context, path, -1);
    }

    public static void startPlayList(Context context, ArrayList<String> list) {
        Log.e("===>", "gotoPlay:>list ");
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putStringArrayListExtra("param_list_path", list);
        // NEW_TASK lets a context that is not an activity launch this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Checks the MIME type of the path first. If that is not audio and the path is a content or
     * file URI, it resolves the URI to a real path and checks again. Example: a content URI
     * without an extension fails the first test, and the resolved path's type decides.
     */
    private boolean isAudioFile(String path) {
        String mimeType = FileUtils.getMimeType(path).toLowerCase();
        if (!mimeType.startsWith("audio")) {
            if (MediaSourceUtils.isContentOrFileUri(path)) {
                String uriPath = UriPathResolver.getPathFromUri(this, Uri.parse(path));
                mimeType = FileUtils.getMimeType(uriPath);
                mimeType = mimeType.toLowerCase();
                if (!mimeType.startsWith("audio")) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vepub_activity_video_prieview);
        helper = new SharePanel(this);
        Intent intent = getIntent();

        audioThumb = $(R.id.ivAudioThumb);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            pathList = new ArrayList<>();
            if (data != null) {
                // A file URI keeps only its bare path; other schemes keep the full URI string.
                // Null data leaves the list empty, which finishes the screen below.
                if ("file".equalsIgnoreCase(data.getScheme())) {
                    pathList.add(data.getPath());
                } else {
                    pathList.add(data.toString());
                }
            }
        } else {
            filePath = intent.getStringExtra("action_path");
            requestCode = intent.getIntExtra("request_code", -1);
            if (!TextUtils.isEmpty(filePath)) {
                pathList = new ArrayList<>();
                // An audio path is kept out of pathList, so reload adds no scene for it, only
                // music.
                if (isAudioFile(filePath)) {
                    audioMode = true;
                    audioPath = filePath;
                    audioThumb.setVisibility(View.VISIBLE);
                } else {
                    pathList.add(filePath);
                }
            } else {
                // With no single path, the list extra is used; it may be null.
                pathList = intent.getStringArrayListExtra("param_list_path");
            }
        }
        currentPosView = findViewById(R.id.tvEditorCurrentPos);
        durationView = findViewById(R.id.tvEditorDuration);
        seekBar = findViewById(R.id.sbEditor);
        playStateView = findViewById(R.id.ivPlayerState);
        videoView = findViewById(R.id.vvPriview);

        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());

        //设置 播放的监听事件，
        seekBar.setOnSeekBarChangeListener(seekListener);
        // The value 100 is provisional; onPrepared replaces the maximum with the duration in
        // milliseconds.
        seekBar.setMax(100);
        resumePosition = -1.0f;

        // With nothing to play, the activity finishes before any player setup.
        if ((pathList != null && !pathList.isEmpty()) || !TextUtils.isEmpty(audioPath)) {
            // The share target prefers the audio path, otherwise the first list entry.
            String shareFile = !TextUtils.isEmpty(audioPath) ? audioPath : pathList.get(0);
            helper.setSharePath(shareFile);
        } else {
            finish();
            return;
        }

        findViewById(R.id.shareLayout).setVisibility(cleanupOnExit ? View.GONE : View.VISIBLE);
        sureView = findViewById(R.id.tvSure);
        sureView.setVisibility(cleanupOnExit ? View.GONE : View.VISIBLE);
        sureView.setOnClickListener(v -> onSureClick(v));

        findViewById(R.id.rlMore).setVisibility(cleanupOnExit ? View.GONE : View.VISIBLE);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvShareTips = findViewById(R.id.tv_share_tips);
        if (audioMode) {
            mStrActivityPageName = getString(cleanupOnExit ? R.string.priview_title : R.string.priview_titles_audio);
            tvShareTips.setText(getString(R.string.priview_share_audio));
        } else {
            // For non-audio, request code 102 picks one title and any other code another.
            // cleanupOnExit overrides both with the same title.
            mStrActivityPageName = requestCode != 102 ? getString(cleanupOnExit ? R.string.priview_title : R.string.priview_titles_xiao)
                    : getString(cleanupOnExit ? R.string.priview_title : R.string.priview_titles);
        }
        tvTitle.setText(mStrActivityPageName);

        virtualVideo = new VirtualVideo();
        initPlayer();

        // 开启权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            // Legacy storage read is requested only when the device or the target API is below 33.
            // On 33 and up the list stays empty and reload runs at once. Request code 1 is matched
            // in onRequestPermissionsResult.
            if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || CoreUtils.getAppTargetApi() < Build.VERSION_CODES.TIRAMISU) && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED))) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissionList.isEmpty()) {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
            } else {
                //播放指定文件
                reload();
            }
        } else {
            //播放指定文件
            reload();
        }
    }


    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Records whether playback was running when the drag began, so onStopTrackingTouch resumes
        // only in that case.
        private boolean playing;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by the player callback is ignored here, so only user drags cause a
            // seek.
            if (!fromUser)
                return;
            updatePosition(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (videoView.isPlaying()) {
                pauseVideo();
                playing = true;
            } else {
                playing = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updatePosition(seekBar.getProgress());
            if (playing)
                playVideo();
        }

        private void updatePosition(int position) {
            currentPosView.setText(TimeFormatUtils.format(position, false, true));
            // The seek bar works in milliseconds while seekTo takes seconds, hence the ms2s
            // conversion.
            videoView.seekTo(TimeUtils.ms2s(position));
        }
    };

    /**
     * 播放时间
     *
     * @param mesc 毫秒
     */
    private String formatTime(int mesc) {
        return TimeFormatUtils.format(mesc, true, true);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickView(v);
        }
    };

    @Override
    public void clickView(View view) {
        // Tapping the video toggles between pause and play.
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    private void onSureClick(View view) {
        onBackPressed();
    }

    private void initPlayer() {

        videoView.setPreviewAspectRatio(0);

        //播放器回调
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            /**播放进度**/
            @Override
            public void onGetCurrentPosition(float position) {
                // The player reports seconds; they are converted to milliseconds for the seek bar
                // and the label.
                int miao = TimeUtils.s2ms(position);
                seekBar.setProgress(miao);
                currentPosView.setText(formatTime(miao));
            }

            /**播放完成**/
            @Override
            public void onPlayerCompletion() {
                onComplete();
            }

            /**播放失败**/
            @Override
            public boolean onPlayerError(int what, int extra) {
                com.alvaza.utils.Log.e(TAG, "onPlayerError: " + what + " extra:" + extra);
                onToast(R.string.preview_error);
                return false;
            }

            /**播放进入准备**/
            @Override
            public void onPlayerPrepared() {
                // The duration is converted from seconds to milliseconds, the same unit as the
                // seek bar.
                int duration = TimeUtils.s2ms(videoView.getDuration());
                onPrepared(duration);
                int defaultMargins = CoreUtils.dip2px(VideoPreviewActivity.this, 24f);
                int defaultTopMargin = CoreUtils.dip2px(VideoPreviewActivity.this, 24f);
                // Landscape video moves the confirm button down to a 150dp top margin; the sides
                // and bottom keep 24dp.
                if (videoView.getVideoWidth() > videoView.getVideoHeight()) {
                    defaultTopMargin = CoreUtils.dip2px(VideoPreviewActivity.this, 150f);
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sureView.getLayoutParams();
                params.setMargins(defaultMargins, defaultTopMargin, defaultMargins, defaultMargins);
                sureView.setLayoutParams(params);
            }
        });

        videoView.setOnClickListener(clickListener);
    }

    private void onPrepared(int duration) {
        // Every prepare rewinds to 0 and starts playback. The position label is reset only when no
        // resume is pending.
        if (playStateView.getVisibility() != View.VISIBLE) {
            playStateView.setVisibility(View.VISIBLE);
        }
        onSeekTo(0);
        durationView.setText(formatTime(duration));
        seekBar.setMax(duration);
        if (resumePosition == -1) {
            currentPosView.setText(formatTime(0));
        }
        playVideo();
    }

    private void onComplete() {
        // On completion the player rewinds to 0 and shows the play icon without playing again.
        onSeekTo(0);
        seekBar.setProgress(0);
        playStateView.setImageResource(R.drawable.vepub_btn_play);
        playStateView.setVisibility(View.VISIBLE);
        currentPosView.setText(TimeFormatUtils.format(0L, false, true));
    }

    private void onSeekTo(int progress) {
        videoView.seekTo(TimeUtils.ms2s(progress));
    }

    private void pauseVideo() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playStateView.setImageResource(R.drawable.vepub_btn_play);
        playStateView.setVisibility(View.VISIBLE);
    }

    private void playVideo() {
        // The state icon is set to pause but faded out and hidden while playing.
        videoView.start();
        playStateView.setImageResource(R.drawable.vepub_btn_pause);
        playStateView.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        playStateView.setVisibility(View.INVISIBLE);
    }

    public static void setCleanupOnExit(boolean cleanup) {
        cleanupOnExit = cleanup;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (videoView != null) {
            // Stores the position in seconds and pauses playback.
            resumePosition = videoView.getCurrentPosition();
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A resume happens only for a position above 0, so pausing at the very start does not
        // auto-play. The marker is reset to -1 afterwards.
        if (resumePosition > 0 && videoView != null) {
            onSeekTo(TimeUtils.s2ms(resumePosition));
            resumePosition = -1.0f;
            playVideo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Any denied permission shows a toast and finishes the screen; only when all are
                // granted does playback load.
                int len = permissions.length;
                for (int i = 0; i < len; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        onToast(R.string.permission_external_storage_error);
                        finish();
                        return;
                    }
                }
                reload();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        if ((videoView != null) && videoView.isPlaying()) pauseVideo();
        // Deletes filePath once and clears the shared flag, so later launches show the controls
        // again.
        if (cleanupOnExit) {
            FileUtils.deleteAll(filePath);
            cleanupOnExit = false;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is stopped and cleaned up before the VirtualVideo is released.
        if (videoView != null) {
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    private void reload() {
        // Pauses playback and clears the previous content before rebuilding. A path rejected with
        // InvalidArgumentException is logged and skipped, so the other scenes still load.
        pauseVideo();
        virtualVideo.reset();

        int size = pathList.size();
        for (int i = 0; i < size; i++) {
            Scene scene = VirtualVideo.createScene();
            try {
                scene.addMedia(pathList.get(i));
                virtualVideo.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // Audio is attached as music when the file exists or the path is a content or file URI.
        if (FileUtils.isExist(audioPath)
                || (!TextUtils.isEmpty(audioPath) && MediaSourceUtils.isContentOrFileUri(audioPath))) {
            try {
                virtualVideo.addMusic(BaseVirtual.createMusic(audioPath));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        try {
            // A state error from build() is logged and shown to the user.
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
            onToast(R.string.preview_error);
        }
    }
}
