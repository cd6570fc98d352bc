/*
 * Previews a chosen video and, on confirmation, extracts its audio track to a file and returns
 * that file's path to the caller. The source path comes in, and the result path goes out, under
 * the same "album_result" extra key. Playback starts as soon as the preview is prepared.
 * Extraction first probes the file and shows a message instead when it has no audio.
 */
package com.pelvovik.demo.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.demo.text.helper.ExtractAudioHelper;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

public class ExtractAudioActivity extends BaseActivity {
    private VirtualVideoView videoView;
    private VirtualVideo virtualVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_audio);
        String videoPath = getIntent().getStringExtra("album_result");
        // Without a source path the activity closes before any view is wired.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }

        $(R.id.iv_left).setOnClickListener(v -> {
            finish();
        });

        videoView = $(R.id.vvp_video);

        previewVideo(videoPath);

        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                videoView.start();
            }

            @Override
            public void onGetCurrentPosition(float v) {

            }

            @Override
            public void onPlayerCompletion() {

            }
        });

        $(R.id.tv_sure).setOnClickListener(v -> {
            onExtractClicked(videoPath, v);
        });
    }

    private void onExtractClicked(String videoPath, View v) {
        extractAudioTrack(this, videoPath);
    }

    private void extractAudioTrack(Context context, String sourcePath) {
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setAudioEncodingParameters(
                1,
                16000,
                128 * 1000);
        // getMediaInfo fills this config from the source file, after which hasAudio reports
        // whether the file has a sound track.
        VirtualVideo.getMediaInfo(sourcePath, videoConfig);

        if(videoConfig.hasAudio()){
            // On success the path is returned with RESULT_OK and the activity closes. On failure
            // only a toast is shown, and the user stays on the preview.
            ExtractAudioHelper audioHelper = new ExtractAudioHelper(context, new ExtractAudioHelper.ExtractCallback() {
                @Override
                public void onSuccess(String path) {
                    Intent intent = new Intent();
                    intent.putExtra("album_result", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void failed(String msg) {
                    onToast(msg);
                }
            });
            audioHelper.extract(sourcePath);
        } else {
            onToast("该视频没有声音");
        }
    }

    /**
     * One VirtualVideo is reused. The view and the model are both reset before a single-media
     * scene is added, so each call replaces the preview. Build errors are only printed, which
     * leaves the view empty.
     */
    public void previewVideo(String videoFile) {
        if (virtualVideo == null)
            virtualVideo = new VirtualVideo();

        videoView.reset();
        virtualVideo.reset();
        videoView.setBackgroundColor(Color.BLACK);

        Scene mainScene;
        try {
            mainScene = VirtualVideo.createScene();
            // add media object to scene
            MediaObject mediaObject = new MediaObject(videoFile);
            mainScene.addMedia(mediaObject);
            virtualVideo.addScene(mainScene);
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
