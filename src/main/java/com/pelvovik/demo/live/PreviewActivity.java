/*
 * Plays back a recorded video file and lets the user save it to the gallery, hand it to an editor,
 * share it or delete it. onCreate reads the path from the recorderPath extra and finishes at once
 * if the file is missing. Otherwise init wires up the player, seek bar and buttons, then build
 * loads the file into the player. Each exit returns RESULT_OK with a value extra telling the
 * caller what happened: 88 for saved, with the gallery path; 89 for edit, with the source path; 90
 * for deleted. Both the back press and the back button show the save-or-delete dialog.
 */
package com.pelvovik.demo.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.File;

/**
 * 录制预览
 *
 */
public class PreviewActivity extends BaseActivity {

    private VirtualVideoView videoView;
    private VirtualVideo virtualVideo;
    private ExtSeekBar2 timeSeekBar;

    private String videoPath;
    private TextView startTimeView;
    private TextView endTimeView;


    /**
     * 创建要生成视频
     */
    private void build() {
        // reset clears any earlier scene before the single-media scene is added, and build then
        // prepares playback into videoView, whose prepared callback starts play. Both checked
        // exceptions are only printed, leaving the view without content.
        Scene scene = VirtualVideo.createScene();
        try {
            scene.addMedia(new MediaObject(videoPath));
            virtualVideo.reset();
            virtualVideo.addScene(scene);
            try {
                virtualVideo.build(videoView);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }


    private void showExitDialog(){
        // The order of items matters, because onExitChoice treats index 0 as save and index 1 as
        // delete.
        String[] items = getResources().getStringArray(R.array.vemultitrack_recorder_save);
        DialogToastUtils.showListDialog(this, this.getString(R.string.reload_exit_message), items,(DialogInterface dialogInterface, int i) -> {
            onExitChoice(dialogInterface,i);
        });
    }
    private String saveToGallery(){
        String pictureName = this.getString(R.string.app_name);
        // Returns whatever insert2Gallery yields; finishWithPath reports an empty result as an
        // export failure.
        String path =  InsertToGalleryUtils.insert2Gallery(this,videoPath,
                pictureName, StoragePaths.getPublicDcimRelativePath());
        return path;
    }

    /**
     * 退出对话选择
     */
    private void onExitChoice(DialogInterface dialogInterface, int i) {
        if(i == 0 ){//保存到相册
            String path = saveToGallery();
            finishWithPath(path);
        }else if(i ==1 ){//删除录制文件
            // The file is deleted before the result is returned, so code 90 carries no path.
            TimeUtils.deleteFile(videoPath);
            finishWithDelete();
        }
    }


    /**
     * 初始化播放器与控件
     */
    private void init() {
        virtualVideo = new VirtualVideo();
        videoView = $(R.id.epvPreview);
        startTimeView = $(R.id.tv_start);
        endTimeView = $(R.id.tv_end);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // The duration goes through TimeUtils.s2ms into the seek bar's integer scale;
                // onGetCurrentPosition uses the same conversion, so progress and max line up.
                int max = TimeUtils.s2ms(virtualVideo.getDuration());
                timeSeekBar.setMax(max);
                videoView.start();

                endTimeView.setText(getTime(max));
            }

            @Override
            public void onGetCurrentPosition(float v) {
                int progress = TimeUtils.s2ms(v);
                timeSeekBar.setProgress(progress);
                startTimeView.setText(getTime(progress));
            }

            @Override
            public void onPlayerCompletion() {
                // At the end of the video, playback rewinds to 0 and pauses instead of looping,
                // and the seek bar and start label are reset.
                videoView.pause();
                videoView.seekTo(0F);
                timeSeekBar.setProgress(0);
                startTimeView.setText(getTime(0));
            }
        });

        // Assigned before build runs at the end of init, so the player callbacks find it set.
        timeSeekBar = $(R.id.sb_time);
        timeSeekBar.setHidePrompt();
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Records whether playback was running when a drag began, so onStopTrackingTouch
            // resumes only in that case.
            boolean isPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from onGetCurrentPosition also fires this callback, so only user
                // drags seek the video.
                if (fromUser) {
                    videoView.seekTo(TimeUtils.ms2s(progress));
                    startTimeView.setText(getTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlaying = videoView.isPlaying();
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    videoView.start();
                }
            }
        });

        $(R.id.rl_preview).setOnClickListener(this::onPlayPauseClick);
        $(R.id.btn_export).setOnClickListener(this::onExportClick);
        $(R.id.btn_edit).setOnClickListener(this::onEditClick);
        $(R.id.btnFulfillBack).setOnClickListener(this::onFulfillBackClick);
        $(R.id.btn_share).setOnClickListener(this::onShareClick);

        // Runs last, so every view and listener exists before the player is prepared.
        build();
    }

    private void onPlayPauseClick(View v){
        if(videoView.isPlaying()){
            videoView.pause();
        }else{
            videoView.start();
        }
    }

    private void finishWithPath(String path){
        // An empty path shows the failure text but still finishes with RESULT_OK and code 88, so
        // callers read the path extra to tell the cases apart.
        if(TextUtils.isEmpty(path)){
            onToast(getString(R.string.export_failed));
        }else {
            onToast(path);
        }

        Intent intent = new Intent();
        intent.putExtra("value", 88);
        intent.putExtra("intent_key_video_path", path);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void onExportClick(View v){
        String path = saveToGallery();
        finishWithPath(path);

    }

    private void onEditClick(View v){
        finishWithEdit(videoPath);

    }

    private void onFulfillBackClick(View v) {
        showExitDialog();

    }

    private void onShareClick(View v){
        File file = new File(videoPath);
        shareVideo(file);
    }

    public static Intent createIntent(Activity activity,String path) {
        Intent intent = new Intent().setClass(activity, PreviewActivity.class);
        // Uses the same key that onCreate reads back.
        intent.putExtra("recorderPath", path);
        return intent;
    }
    /**
     * 录制完成，跳到编辑页面
     **/
    private void finishWithEdit(String editPath) {
        Intent intent = new Intent();
        intent.putExtra("value", 89);
        intent.putExtra("intent_key_video_path", editPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithDelete(){
        Intent intent = new Intent();
        intent.putExtra("value", 90);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * A missing file returns silently. From Android N onward, passing a file URI to another app
     * throws, so a FileProvider URI under the package's .fileprovider authority is used; older
     * versions pass the file URI. Any failure shows a toast.
     */
    private void shareVideo(File videoFile) {
        if (!videoFile.exists())
            return;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri contentUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", videoFile);
            }else{
                contentUri = Uri.fromFile(videoFile);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 授予临时读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.setType("video/*"); // 分享视频类型

            startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            onToast(R.string.loading_error);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_preview);
        videoPath =  getIntent().getStringExtra("recorderPath");

        // Finishing before init leaves videoView and virtualVideo null, which the null checks in
        // onDestroy allow for.
        if(FileUtils.isExist(videoPath) == false){
            finish();
            return;
        }
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // The view is stopped and cleaned up before the VirtualVideo that fed it is released.
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is not resumed automatically when the activity returns.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
