/*
 * Shows a transcription of one audio file, as plain text or as time-stamped lines, and lets the
 * user replay the audio at a chosen speed and export the result. onCreate takes the path from a
 * string extra or from the first RecordAudioInfo in a list, builds the views, opens the
 * transcription prompt and loads the player. The extractText success callback fills both edit
 * boxes, and textMode decides which box copy and text export read. A picked speed takes effect
 * only when play is pressed, which rebuilds the track. Text export writes a temp file, asks for a
 * folder, then copies the file there in onActivityResult.
 */
package com.pelvovik.demo.recorder.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.dalrivio.publik.VideoPreviewActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.listener.VideoCallback;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.MediaFileUtils;
import com.pelvovik.utils.SnapshotUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.PlaySpeedDialog;
import com.tradplus.ads.ExportMenuDialog;
import com.tradplus.ads.ShortVideoExporter;
import com.tradplus.ads.AppFileUtils;
import com.tradplus.ads.AudioTranscriptionDialog;
import com.tradplus.ads.TextSizeDialog;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;

public class ConvertToTextActivity extends BaseActivity {

    private VirtualAudio audioPlayer;
    private String audioPath;
    private ImageView leftButton;
    private TextView titleView;
    private TextView rightView;
    private LinearLayout textButtonLayout;
    private EditText timelineEdit;
    private EditText textEdit;
    private TextView timelineTab;
    private TextView textTab;
    private LinearLayout tipsLayout;
    private TextView convertTipsView;
    private TextView convertButton;
    private ExtSeekBar2 playSeekBar;
    private TextView playTimeView;
    private TextView totalTimeView;
    private ImageView playButton;
    /**
     * Path of the temp file written by saveTextFile. It is kept until onActivityResult copies it
     * into the folder the user chose.
     */
    private String exportPath;

    /**
     * Index given to PlaySpeedDialog as the current choice. applySpeed replaces it together with
     * playSpeed.
     */
    private int speedMode = 3;
    private float playSpeed = 1.0f;
    /**
     * Speed the loaded track was built with. Play compares it with playSpeed to decide between
     * rebuilding and toggling.
     */
    private float appliedSpeed = 1.0f;
    /**
     * Index given to TextSizeDialog as the current choice, not a size itself.
     */
    private int textSize = 1;
    /**
     * True while the plain-text box is shown, false while the timeline box is shown. Copy and
     * export read the box it selects.
     */
    private boolean textMode = true;
    /**
     * True until the first onPlayerPrepared. The build started from onCreate therefore loads
     * without playing, while every later rebuild plays as soon as it is prepared.
     */
    private boolean autoPlayPending = true;
    private RecordAudioInfo recordInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_to_text);
        ArrayList<RecordAudioInfo> paths = new ArrayList<>();
        // A non-empty "video_to_text" extra wins. The scene list is read only when that extra is
        // missing or empty, and otherwise paths stays the empty list created above.
        audioPath = getIntent().getStringExtra("video_to_text");
        if (TextUtils.isEmpty(audioPath)) {
            paths = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        }

        // With neither source present, the activity closes before any view or player is set up.
        if (TextUtils.isEmpty(audioPath) && (paths == null || paths.size() < 1)) {
            finish();
            return;
        }

        // Only the first record is used. When audioPath came from the string extra, paths is the
        // empty local list, so this branch is skipped.
        if (paths.size() > 0) {
            recordInfo = paths.get(0);
            audioPath = recordInfo.getPath();
        }


        // initView creates audioPlayer, so it has to run before rebuildMusic, which stops, resets
        // and loads that player.
        initView();
        requestConvert();
        rebuildMusic();
    }

    private void initView() {
        leftButton = $(R.id.iv_left);
        titleView = $(R.id.tv_title);
        rightView = $(R.id.iv_right);
        textButtonLayout = $(R.id.ll_text_btn);
        timelineEdit = $(R.id.et_timeline);
        textEdit = $(R.id.tv_text);
        timelineTab = $(R.id.tv_timeline);
        textTab = $(R.id.tv_text_btn);
        tipsLayout = $(R.id.ll_tips);
        convertTipsView = $(R.id.tv_zhuanxie_tips);
        convertButton = $(R.id.tv_zhuanxie);
        playSeekBar = $(R.id.sb_play);
        playSeekBar.setHidePrompt();
        playTimeView = $(R.id.tv_play_time);
        totalTimeView = $(R.id.tv_total_time);
        playButton = $(R.id.iv_play);

        leftButton.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);

        // audioPath can only be empty here if it came from a record with an empty path, and then
        // recordInfo is set and supplies the title.
        if (TextUtils.isEmpty(audioPath)) {
            titleView.setText(recordInfo.getName());
        } else {
            titleView.setText(AppFileUtils.getBaseFileName(audioPath));
        }
        leftButton.setOnClickListener(this::onBackClicked);
        timelineTab.setOnClickListener(this::onTimelineClicked);
        textTab.setOnClickListener(this::onTextClicked);

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. Setting progress from the position listener also
                // arrives here with fromUser false and is ignored. The bar works in percent:
                // progress 25 on a duration of 200 seeks to 50, which is scaled by 1000 before
                // formatting, like every player time here.
                if (fromUser) {
                    pause();
                    float time = progress / 100f * audioPlayer.getDuration();
                    seekPlayback(time);
                    playTimeView.setText(TimeFormatter.format(time * 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Returning false leaves all touch handling to the EditText itself.
        timelineEdit.setOnTouchListener((v, event) -> false);
        textEdit.setOnTouchListener((v, event) -> false);
        audioPlayer = new VirtualAudio(this);

        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                playTimeView.setText(TimeFormatter.format(position * 1000));
                // Converts the position to a percent for the bar. For example, 30 of 120 gives
                // progress 25.
                playSeekBar.setProgress((int) (position / audioPlayer.getDuration() * 100));
            }

            @Override
            public void onPlayerCompletion() {
                pause();
            }

            @Override
            public void onPlayerPrepared() {
                totalTimeView.setText(TimeFormatter.format(audioPlayer.getDuration() * 1000));
                // the first preparation does not start playback
                if (!autoPlayPending) {
                    start();
                }
                // Cleared after every prepare, so only the first prepare skips playback.
                autoPlayPending = false;
            }
        });
    }

    /**
     * Wraps the single record in a list under "intent_extra_scene", the form onCreate reads, and
     * starts this activity for a result.
     */
    public static void startWithRecordInfo(Activity activity, int requestCode, RecordAudioInfo recordAudioInfo) {
        Intent intent = new Intent(activity, ConvertToTextActivity.class);
        ArrayList<RecordAudioInfo> paths = new ArrayList<>();
        paths.add(recordAudioInfo);
        intent.putParcelableArrayListExtra("intent_extra_scene", paths);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Puts the path under "video_to_text", which onCreate prefers over the record list.
     */
    public static void startWithVideoPath(Activity activity, int requestCode, String path) {
        Intent intent = new Intent(activity, ConvertToTextActivity.class);
        intent.putExtra("video_to_text", path);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private boolean isPlaying() {
        return audioPlayer != null && audioPlayer.isPlaying();
    }

    /**
     * pause and start also swap the play button background, so the icon always shows the next
     * action.
     */
    private void pause() {
        audioPlayer.pause();
        playButton.setBackgroundResource(R.drawable.vemultitrack_ic_recorder_tape_continue);
    }

    private void start() {
        audioPlayer.start();
        playButton.setBackgroundResource(R.drawable.vemultitrack_ic_recorder_tape_pause);
    }

    /**
     * Sends the file to SdkEntry.extractText as a single Music item. While the request runs, the
     * convert button carries the refresh label, so later presses of it in onClick call this method
     * again instead of reopening the prompt.
     */
    private void convertAudio(String path) {
        convertTipsView.setText(R.string.vemultitrack_recorder_convert_ing);
        convertButton.setText(R.string.vemultitrack_recorder_convert_convert_refresh);
        ArrayList<Music> list = new ArrayList<>();
        list.add(BaseVirtual.createMusic(path));

        SdkEntry.extractText(this, true, list,new TextCallback() {

            @Override
            public void onFailed(String msg) {
                TimeUtils.showMessage(ConvertToTextActivity.this,msg);
            }

            @Override
            public void onSuccess(ArrayList<TextNode> list) {
                textButtonLayout.setVisibility(View.VISIBLE);
                tipsLayout.setVisibility(View.GONE);
                showTextMode();

                // Builds both texts in one pass. The plain text is the node texts joined by
                // newlines. The timeline is blocks of "begin-end", a newline, then the text. For
                // example, nodes "hi" and "yo" give "hi\nyo" and two such blocks. Nodes whose text
                // is null or the literal "null" are skipped. With an empty result list, both boxes
                // keep their earlier content.
                if (list.size() > 0) {

                    String convertedText = "";
                    String strTime = "";
                    for (int i = 0, N = list.size(); i < N; i++) {
                        TextNode textNode = list.get(i);
                        if (textNode.getText() != null && !textNode.getText().equals("null")) {
                            if (i == 0) {
                                convertedText = textNode.getText();
                                // getBegin and getEnd go to TimeFormatter unscaled, unlike player
                                // positions, which are multiplied by 1000 first.
                                strTime = (TimeFormatter.format(textNode.getBegin()) + "-" + TimeFormatter.format(textNode.getEnd()) + "\n" + textNode.getText());
                            } else {
                                convertedText = convertedText + "\n" + textNode.getText();
                                strTime = strTime + "\n" + TimeFormatter.format(textNode.getBegin()) + "-" + TimeFormatter.format(textNode.getEnd()) + "\n"
                                        + textNode.getText();

                            }
                        }
                    }
                    textEdit.setText(convertedText);
                    timelineEdit.setText(strTime);
                }
            }
        });
    }

    private void onBackClicked(View view) {
        pause();
        finish();
    }

    private void onTimelineClicked(View view) {
        pause();
        showTimelineMode();
    }

    private void onTextClicked(View view) {
        pause();
        showTextMode();
    }

    /**
     * The copy and text exports use whichever box the current tab shows.
     */
    private String getEditedText() {
        return textMode ? textEdit.getText().toString() : timelineEdit.getText().toString();
    }

    /**
     * Clamps only below, so rewinding from position 4 seeks to 0 rather than to -6. The upper
     * bound is left to the player.
     */
    private void seekPlayback(float position) {
        if (position < 0) {
            position = 0;
        }
        audioPlayer.seekTo(position);
    }

    /**
     * Shared handler for the remaining controls, chosen by view id. Every control except play
     * pauses playback first.
     */
    public void onClick(View v) {
        if (v.getId() != R.id.iv_play) {
            pause();
        }

        if (v.getId() == R.id.tv_zhuanxie) {
            // The button label records the state. The initial label reopens the prompt, while the
            // refresh label set by convertAudio reruns the transcription directly.
            if (convertButton.getText().equals(getString(R.string.vemultitrack_recorder_convert_convert))) {
                requestConvert();
            } else if (convertButton.getText().equals(getString(R.string.vemultitrack_recorder_convert_convert_refresh))) {
                convertAudio(audioPath);
            }
        } else if (v.getId() == R.id.tvCopy) {
            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", getEditedText());
            cm.setPrimaryClip(clipData);
            onToast(R.string.vemultitrack_recorder_image2text_copy_board);
        } else if (v.getId() == R.id.tvTranslate) {
            // translation has no action here
        } else if (v.getId() == R.id.tvShadow) {
            showShareDialog();
        } else if (v.getId() == R.id.iv_time_left) {
            // Steps back 10 player units, then reads the position back so the bar and label show
            // where the player actually landed.
            seekPlayback(audioPlayer.getCurrentPosition() - 10);
            playSeekBar.setProgress((int) ((audioPlayer.getCurrentPosition() * 1f / audioPlayer.getDuration() * 100)));
            playTimeView.setText(TimeFormatter.format(audioPlayer.getCurrentPosition() * 1000));
        } else if (v.getId() == R.id.iv_play) {
            // When a new speed is pending, play rebuilds the track instead of toggling.
            // autoPlayPending is already false by then, so the prepared callback starts playback.
            // appliedSpeed is updated afterwards, so the next press toggles normally.
            if (playSpeed != appliedSpeed) {
                rebuildMusic();
                appliedSpeed = playSpeed;
            } else if (isPlaying()) {
                pause();
            } else {
                start();
            }
        } else if (v.getId() == R.id.iv_time_right) {
            seekPlayback(audioPlayer.getCurrentPosition() + 10);
            playSeekBar.setProgress((int) ((audioPlayer.getCurrentPosition() * 1f / audioPlayer.getDuration() * 100)));
            playTimeView.setText(TimeFormatter.format(audioPlayer.getCurrentPosition() * 1000));
        } else if (v.getId() == R.id.tv_zihao) {
            showTextSizePicker();
        } else if (v.getId() == R.id.tv_beisu) {
            showSpeedPicker();
        }
    }

    private void showTextSizePicker() {
        TextSizeDialog.showDialog(this, textSize, this::applyTextSize);
    }

    /**
     * Keeps the chosen index for the next dialog and applies the size to both boxes, so switching
     * tabs keeps the same size.
     */
    private void applyTextSize(int index, int textSizePx) {
        textSize = index;
        textEdit.setTextSize(textSizePx);
        timelineEdit.setTextSize(textSizePx);
    }

    private void showSpeedPicker() {
        // appliedSpeed tracks the built track, so any speed chosen in the picker differs from it
        // until play is pressed.
        PlaySpeedDialog.showDialog(this, speedMode, this::applySpeed);
    }

    /**
     * Only stages the values. The loaded track keeps its speed until play sees that playSpeed
     * differs from appliedSpeed.
     */
    private void applySpeed(int mode, float speed) {
        speedMode = mode;
        playSpeed = speed;
    }

    /**
     * This method and showTextMode each set all four widgets, so the visible box, the selected tab
     * and the bold tab always agree.
     */
    private void showTimelineMode() {
        textMode = false;
        textEdit.setVisibility(View.GONE);
        timelineEdit.setVisibility(View.VISIBLE);
        timelineTab.setSelected(true);
        timelineTab.setTypeface(Typeface.DEFAULT_BOLD);
        textTab.setTypeface(null);
        textTab.setSelected(false);
    }

    private void showTextMode() {
        textMode = true;
        textEdit.setVisibility(View.VISIBLE);
        timelineEdit.setVisibility(View.GONE);
        timelineTab.setSelected(false);
        timelineTab.setTypeface(null);
        textTab.setTypeface(Typeface.DEFAULT_BOLD);
        textTab.setSelected(true);
    }

    private void requestConvert() {
        AudioTranscriptionDialog.show(this, this::onFileSelected);
    }

    /**
     * Transcribes the activity's audio file whenever the prompt calls back.
     */
    private void onFileSelected(String path) {
        convertAudio(audioPath);
    }

    /**
     * Stopping and resetting drops the previous track before the new one, carrying the staged
     * speed, is added. If createMusic throws, the exception is only printed and build still runs
     * with no track.
     */
    private void rebuildMusic() {
        audioPlayer.stop();
        audioPlayer.reset();
        try {
            Music music = BaseVirtual.createMusic(audioPath);
            music.setSpeed(playSpeed, true);
            audioPlayer.addMusic(music, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        audioPlayer.build();
    }

    /**
     * Text and document exports both save the current tab's text. Share sends the audio file
     * itself, and video export pairs that audio with a still image.
     */
    private void showShareDialog() {
        ExportMenuDialog.show(this, new ExportMenuDialog.Callback() {
            // save as plain text
            @Override
            public void onExportText() {
                saveTextFile(getEditedText(), "txt");
            }

            // share the audio file
            @Override
            public void onShare() {
                AppFileUtils.shareVideo(ConvertToTextActivity.this, audioPath);
            }

            // save as document
            @Override
            public void onExportWord() {
                saveTextFile(getEditedText(), "doc");
            }

            // export as video
            @Override
            public void onGenerateVideo() {
                exportVideo(audioPath);
            }
        });
    }

    private void exportVideo(String musicPath) {
        VideoConfig videoConfig = new VideoConfig();
        ExportConfiguration cfg = SdkEntry.getSdkService().getExportConfig();
        // The minimum side and a ratio of 1 come from the SDK export configuration, together with
        // its bit rate and frame rate.
        videoConfig.setAspectRatio(cfg.getVideoMinSide(), 1f);
        videoConfig.setVideoEncodingBitRate(cfg.getVideoBitRateBps());
        videoConfig.setVideoFrameRate(cfg.getVideoFrameRate());
        videoConfig.setBackgroundColor(Color.BLUE);

        ShortVideoExporter exporter = new ShortVideoExporter(this,
                new ShortVideoExporter.ExportSuccessListener() {

                    // builds the video: a still image for the length of the music
                    @Override
                    public void configure(VirtualVideo virtualVideo) {
                        Scene scene = VirtualVideo.createScene();
                        try {
                            Music music = BaseVirtual.createMusic(musicPath);
                            MediaObject mediaObject = new MediaObject(ConvertToTextActivity.this
                                    , "asset://ic_generate_video.png");
                            // The still image spans the full music duration, so the exported video
                            // lasts as long as the audio.
                            mediaObject.setTimelineRange(0, music.getDuration());
                            scene.addMedia(mediaObject);
                            virtualVideo.addScene(scene);
                            // add music to virtual video
                            virtualVideo.addMusic(music);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSuccess(final String outPath) {
                        VideoPreviewActivity.start(ConvertToTextActivity.this, outPath);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        // A separate 3-second scene with the same image is rendered in the background as the
        // cover. The export starts only in onEnd, after the cover bitmap exists.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap coverBitmap = null;

            @Override
            public void onBackground() {
                int coverWidth = 720;
                // 720 is divided by the config's aspect ratio, so a ratio of 1 gives a 720 by 720
                // cover.
                int coverHeight = (int) (coverWidth / videoConfig.getAspectRatio());
                coverBitmap = SnapshotUtils.createSnapshot(ConvertToTextActivity.this, coverWidth, coverHeight, new VideoCallback() {
                    @Override
                    public void onVideo(VirtualVideo virtualVideo) {
                        Scene scene = VirtualVideo.createScene();
                        try {
                            MediaObject mediaObject = new MediaObject(ConvertToTextActivity.this
                                    , "asset://ic_generate_video.png");
                            mediaObject.setTimelineRange(0, 3.0f);
                            scene.addMedia(mediaObject);
                            virtualVideo.addScene(scene);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // set the cover, then export
                exporter.setCoverBitmap(coverBitmap);
                exporter.exportVideo(false, videoConfig, false, 0);
            }
        });
    }

    /**
     * The file name comes from the title and the given extension. The same plain text is written
     * for "txt" and "doc", so only the extension differs.
     */
    private void saveTextFile(String content, String extension) {
        String exportFilePath = StoragePaths.getTempFilePath(titleView.getText().toString(), extension);
        this.exportPath = exportFilePath;
        FileUtils.writeText2File(content, exportFilePath);
        chooseExportFolder();
    }

    /**
     * Request code 200 is the one onActivityResult matches to finish the export.
     */
    public void chooseExportFolder() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 200);
    }

    private void saveToDocumentTree(Uri treeUri, String sourcePath) {
        DocumentFile folder = DocumentFile.fromTreeUri(this, treeUri);
        // The name and MIME type come from the temp file's extension. A "txt" file maps to
        // text/plain, and unknown extensions fall back to application/octet-stream.
        String fileName = AppFileUtils.getBaseFileName(sourcePath) + "." + AppFileUtils.getNameAfterLastDot(sourcePath);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(AppFileUtils.getNameAfterLastDot(sourcePath));
        DocumentFile newFile = folder.createFile(type != null ? type : "application/octet-stream", fileName);

        Uri targetUri = newFile.getUri();
        MediaFileUtils.copyFileToUri(this, sourcePath, targetUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the folder picker leaves the temp file in place and shows nothing.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            saveToDocumentTree(data.getData(), exportPath);
            onToast(getString(R.string.vemultitrack_export_successful));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity that finished in onCreate before initView created the
        // player.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.reset();
        }
    }
}
