/*
 * Shows the audio files of one folder in a full-screen dialog, with an inline player, per-file
 * menus, and text or video export. show builds the dialog with the current folder, the move
 * targets and a listener. onCreate wires the list adapter and the player, then refreshFiles loads
 * the folder on a pool thread; loadFiles posts the result to handler, which swaps it into fileList
 * and the adapter. Clicking an item loads it through preparePlayer, and the player's prepared
 * callback starts playback. Several paths that close the dialog reset the player and set
 * audioPlayer to null, after which isPlaying reports false.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.dalrivio.publik.VideoPreviewActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.demo.musicvideo.utils.AudioLoader;
import com.pelvovik.demo.recorder.activity.ConvertToTextActivity;
import com.pelvovik.demo.recorder.adapter.FileLibraryAdapter;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.listener.VideoCallback;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.SnapshotUtils;
import com.pelvovik.demo.recorder.fragment.FileLibraryFragment;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 文件库 对话框
 */

public class AudioFileLibraryDialog extends Dialog {
    /**
     * Built in the constructor with no looper argument, so it handles messages on the thread that
     * creates the dialog. loadFiles uses it to hand results back from the pool thread.
     */
    private Handler handler;
    private Activity activity;
    private RecyclerView recyclerView;
    private FileLibraryAdapter adapter;
    private ArrayList<RecordAudioInfo> fileList = new ArrayList<>();
    /**
     * Move targets. These are the folders passed to show, minus any with the current folder's
     * name; onCreate sorts them newest first and adds the export root at index 0.
     */
    private ArrayList<RecordAudioInfo> otherInfos = new ArrayList<>();
    private RecordAudioInfo currentInfo, rootInfo;
    private RelativeLayout playLayout;
    private ImageView closeButton;
    private ExtSeekBar2 seekBar;
    private TextView nameText, formatText, playTimeText, totalTimeText;
    private String textFilePath;
    private ImageView playButton;
    private VirtualAudio audioPlayer;
    /**
     * -1 means nothing has been loaded yet, so the first item click always goes through
     * preparePlayer. Later clicks are compared with this adapter position.
     */
    private int playingPosition = -1;
    private String playingPath;
    /**
     * What-code for folder results. loadFiles removes pending ones before sending, so a queued
     * older result is dropped.
     */
    private final int refreshMessage = 100;
    private FileActionListener listener;

    /**
     * Keeps hidden entries, such as names starting with a dot, out of listFiles in loadFiles.
     */
    private FileFilter visibleFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return !pathname.isHidden();
        }
    };

    private final Comparator<RecordAudioInfo> byCreateTime = (o1, o2) -> {
        // Sorts newest first: create times 5 and 9 put the 9 entry first. Equal times compare as
        // 0, and Collections.sort keeps their order.
        return o1.getCreateTime() > o2.getCreateTime() ? -1 : (o1.getCreateTime() < o2.getCreateTime() ? 1 : 0);
    };


    public AudioFileLibraryDialog(@NonNull Activity context) {
        super(context);
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == refreshMessage) {
                    fileList.clear();
                    // msg.obj is the list built in loadFiles. Its items are copied into fileList,
                    // which is then given to the adapter; tvNoData shows only when the list is
                    // empty.
                    fileList.addAll((ArrayList<RecordAudioInfo>) msg.obj);
                    findViewById(R.id.tvNoData).setVisibility(fileList.size() > 0 ? View.GONE : View.VISIBLE);
                    adapter.setData(fileList);
                }
            }
        };
        this.activity = context;

    }

    /**
     * Runs SdkEntry.extractText on this one file, then writes the recognised lines to a temp file
     * named from the item's name and suffix, and opens the system folder picker.
     */
    private void extractTextToFile(RecordAudioInfo info, String suffix) {
        ArrayList<Music> musics = new ArrayList<>();
        musics.add(BaseVirtual.createMusic(info.getPath()));
        SdkEntry.extractText(activity, true, musics, new TextCallback() {
            @Override
            public void onSuccess(ArrayList<TextNode> nodes) {
                // With a null suffix, a successful extraction writes nothing; both callers pass
                // "text" or "word".
                if (suffix != null) {
                    int size = nodes.size();
                    String t = "";
                    for (int i = 0; i < size; i++) {
                        TextNode node = nodes.get(i);
                        if (node.getText() != null && !"null".equals(node.getText())) {
                            // Each kept line gets a leading newline, so the text starts with one.
                            // Nodes with null text or the literal "null" are skipped: "hi",
                            // "null", "yo" gives "\nhi\nyo".
                            t += "\n" + node.getText();
                        }
                    }
                    textFilePath = StoragePaths.getTempFilePath(info.getName(), suffix);
                    FileUtils.writeText2File(t, textFilePath);
                    // The picker's result goes to the activity under request code 200, not to this
                    // dialog.
                    openDocumentTree();
                    Log.e("===>", "===>: " + t + "<><>" + textFilePath);
                }

            }

            @Override
            public void onFailed(String error) {
                TimeUtils.showToast(activity, error);
            }
        });
    }

    public interface FileActionListener {
        void onSure();

        void onMove2(RecordAudioInfo info, String file);
    }

    /**
     * Pausing only when playing also skips pausePlayback once audioPlayer is null. The layout is
     * hidden either way.
     */
    private void hidePlayer() {
        if (isPlaying()) {
            pausePlayback();
        }
        playLayout.setVisibility(View.GONE);
    }

    /**
     * init player views
     */
    private void initPlayerViews() {
        playLayout = (RelativeLayout) findViewById(R.id.rl_play);
        playButton = (ImageView) findViewById(R.id.iv_play);
        closeButton = (ImageView) findViewById(R.id.iv_closes);
        nameText = (TextView) findViewById(R.id.tv_name);
        formatText = (TextView) findViewById(R.id.tv_geshi);
        playTimeText = (TextView) findViewById(R.id.tv_play_time);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        seekBar = (ExtSeekBar2) findViewById(R.id.sb_play);

        playButton.setOnClickListener(v -> togglePlayback(v));
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The player's own progress updates call setProgress, which
                // also lands here with fromUser false.
                if (fromUser) {
                    pausePlayback();
                    // Progress is a percentage of the duration: 25 on an 80-second track seeks to
                    // 20 seconds. Playback stays paused after the seek until play is pressed.
                    float seekTime = progress / 100f * audioPlayer.getDuration();
                    seekPlayer(seekTime);
                    playTimeText.setText(TimeFormatter.formatTime(seekTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        audioPlayer = new VirtualAudio(activity);
        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float time) {
                playTimeText.setText(TimeFormatter.formatTime(time));
                // Uses the same 0–100 scale: 20 of 80 seconds sets progress 25.
                seekBar.setProgress((int) (time / audioPlayer.getDuration() * 100));
            }

            @Override
            public void onPlayerCompletion() {
                // Completion runs pausePlayback, which puts the play icon back on the button.
                pausePlayback();
            }

            @Override
            public void onPlayerPrepared() {
                // preparePlayer only builds the player, so this callback is what starts a newly
                // chosen track.
                startPlayback();
            }
        });
    }

    private boolean isPlaying() {
        if (null != audioPlayer)
            return audioPlayer.isPlaying();
        return false;
    }

    private void togglePlayback(View view) {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void onCloseClicked(View view) {
        hidePlayer();
    }

    /**
     * Runs on a pool thread from refreshFiles. It keeps regular files whose AudioLoader duration
     * is above 0, skipping folders and files it cannot time.
     */
    private void loadFiles(String path) {
        ArrayList<RecordAudioInfo> localAudio = LocalMusicUtils.queryLocalAudio(activity);
        ArrayList<RecordAudioInfo> loaded = new ArrayList<>();
        // listFiles returns null when path is not a readable directory. In that case loaded stays
        // empty, the empty list is still posted, and tvNoData shows.
        File[] files = new File(path).listFiles(visibleFilter);
        if (files != null) {
            for (File file : files) {
                RecordAudioInfo info = new RecordAudioInfo();
                if (!file.isDirectory()) {
                    float durations = AudioLoader.getAudioDuration(file.getAbsolutePath());
                    if (durations > 0) {
                        info.setDirectory(false);
                        info.setName(AppFileUtils.getBaseFileName(file.getAbsolutePath()));
                        info.setPath(file.getAbsolutePath());
                        info.setCreateTime(file.lastModified());
                        // The cast truncates, so a duration of 12.9 is stored as 12.
                        info.setDuration((int) durations);
                        info.setFormat(AppFileUtils.getNameAfterLastDot(info.getPath()));
                        info.setSize(formatSize(file.length(), null));
                        loaded.add(info);
                    }
                }
            }


            int localCount = localAudio.size();
            int fileListCount = loaded.size();
            // Copies the uri and id from the LocalMusicUtils.queryLocalAudio results to entries
            // with the same absolute path. Every match gets them; entries with no match keep none.
            for (int i = 0; i < localCount; i++) {
                RecordAudioInfo recordAudioInfo = localAudio.get(i);
                for (int i1 = 0; i1 < fileListCount; i1++) {
                    RecordAudioInfo p = loaded.get(i1);
                    if (recordAudioInfo.getPath().equals(p.getPath())) {
                        p.setUri(recordAudioInfo.getUri());
                        p.setId(recordAudioInfo.getId());
                    }
                }
            }

            Collections.sort(loaded, byCreateTime);
        }

        handler.removeMessages(refreshMessage);
        handler.sendMessage(handler.obtainMessage(refreshMessage, loaded));
    }

    /**
     * Releases the player before dismissing, then calls listener.onSure if a listener was given.
     */
    private void onBackButtonClicked(View v) {
        hidePlayer();
        audioPlayer.reset();
        audioPlayer = null;
        dismiss();
        if (listener != null) {
            listener.onSure();
        }
    }

    /**
     * stop and reset clear the previous track before the new one is added, and the timeline spans
     * the music's full duration. If createMusic throws, the trace is printed and build still runs
     * with no music added. Playback then begins from onPlayerPrepared.
     */
    private void preparePlayer() {
        audioPlayer.stop();
        audioPlayer.reset();
        Music music = null;
        try {
            music = BaseVirtual.createMusic(playingPath);
            music.setTimelineRange(0, music.getDuration());
            audioPlayer.addMusic(music, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        audioPlayer.build();
    }


    /**
     * Exports a video of one still image over the whole audio track. A pool task first renders a
     * cover snapshot; onEnd sets that cover and starts the export, whose listener supplies the
     * scene and handles success.
     */
    private void generateVideo(String audioPath) {
        VideoConfig videoConfig = new VideoConfig();
        ExportConfiguration sdkConfig = SdkEntry.getSdkService().getExportConfig();
        videoConfig.setAspectRatio(sdkConfig.getVideoMinSide(), 1);
        videoConfig.setVideoEncodingBitRate(sdkConfig.getVideoBitRateBps());
        videoConfig.setVideoFrameRate(sdkConfig.getVideoFrameRate());
        videoConfig.setBackgroundColor(Color.BLUE);
        ShortVideoExporter exportor = new ShortVideoExporter(activity, new ShortVideoExporter.ExportSuccessListener() {
            @Override
            public void onSuccess(String out) {
                // On success the preview opens with the output path, and the dialog releases its
                // player and closes.
                VideoPreviewActivity.start(getContext(), out);
                hidePlayer();
                audioPlayer.reset();
                audioPlayer = null;
                dismiss();
            }

            @Override
            public void configure(VirtualVideo virtualVideo) {
                Scene scene = VirtualVideo.createScene();
                Music music = null;
                try {
                    music = VirtualVideo.createMusic(audioPath);
                    // The image's timeline is set to the music's duration, so the video lasts as
                    // long as the audio.
                    MediaObject object = new MediaObject(activity, "asset://ic_generate_video.png");
                    object.setTimelineRange(0, music.getDuration());
                    scene.addMedia(object);
                    virtualVideo.addScene(scene);
                    virtualVideo.addMusic(music);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                // The snapshot is 720 pixels wide and 720 divided by the config's aspect ratio
                // tall. It is rendered from a separate 3-second scene of the same image.
                int height = (int) (720 / videoConfig.getAspectRatio());
                bitmap = SnapshotUtils.createSnapshot(activity, 720, height, new VideoCallback() {
                    @Override
                    public void onVideo(VirtualVideo virtualVideo) {
                        Scene scene = VirtualVideo.createScene();
                        MediaObject object = null;
                        try {
                            object = new MediaObject(activity, "asset://ic_generate_video.png");
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        object.setTimelineRange(0, 3);
                        scene.addMedia(object);
                        virtualVideo.addScene(scene);
                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Uses the bitmap made in onBackground as the cover before exporting.
                exportor.setCoverBitmap(bitmap);
                exportor.exportVideo(false, videoConfig, false, 0);
            }
        });
    }

    private void showFileActions(boolean isFolder, RecordAudioInfo info) {
        FileLibraryMenuDialog.show(activity, isFolder, new FileLibraryMenuDialog.MenuCallback() {

            @Override
            public void onConvertToText() {
                // Request code 102 tags the result for the activity. The dialog closes and
                // releases its player because the other activity takes over.
                ConvertToTextActivity.startWithRecordInfo(activity, 102, info);
                dismiss();
                hidePlayer();
                audioPlayer.reset();
                audioPlayer = null;
            }

            @Override
            public void onRename() {
                renameFile(info);
            }

            @Override
            public void onDelete() {
                // After deleting, the list reloads currentInfo's folder, not the deleted item's
                // path, so the same folder stays shown.
                AppFileUtils.deletePath(info.getPath());
                refreshFiles(currentInfo.getPath());
            }

            @Override
            public void onMove() {
                moveFile(info);
            }
        });
    }

    private void moveFile(RecordAudioInfo moveInfo) {
        MoveFileDialog.show(activity, otherInfos, new MoveFileDialog.OnMoveListener() {
            @Override
            public void onPathChosen(String desPath) {
                // The dialog does not move the file itself; it passes the item and the chosen
                // folder to listener.onMove2. This requires a non-null listener from show.
                listener.onMove2(moveInfo, desPath);
            }
        });
    }

    private void renameFile(RecordAudioInfo renameInfo) {
        RenameDialog.show(activity, new RenameDialog.DialogListener() {
            @Override
            public String getOriginalName() {
                return renameInfo.getName();
            }

            @Override
            public void onNameEntered(String newName) {
                // Passes the item's folder flag, so a file keeps its extension and a folder does
                // not.
                renameFileTo(renameInfo.isDirectory(), renameInfo.getPath(), newName);
                refreshFiles(currentInfo.getPath());
            }
        });
    }

    /**
     * Text and Word export differ only in the suffix given to extractTextToFile.
     */
    private void showTextActions(RecordAudioInfo info) {
        ExportMenuDialog.show(activity, new ExportMenuDialog.Callback() {
            @Override
            public void onExportText() {
                extractTextToFile(info, "text");
            }

            @Override
            public void onShare() {
                //分享
                AppFileUtils.shareVideo(activity, info.getPath());

            }

            @Override
            public void onExportWord() {
                extractTextToFile(info, "word");
            }

            @Override
            public void onGenerateVideo() {
                generateVideo(info.getPath());
            }
        });
    }


    /**
     * notifyDataSetChanged makes rows redraw their play state, which the adapter reads through its
     * isPlaying callback; startPlayback does the same.
     */
    private void pausePlayback() {
        audioPlayer.pause();
        playButton.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_play);
        adapter.notifyDataSetChanged();
    }

    private void seekPlayer(float seekTime) {
        audioPlayer.seekTo(seekTime);
    }


    /**
     * onCreate reads currentInfo's name and path, so the dialog should come from this factory. It
     * returns the dialog unshown; calling show() on it triggers onCreate.
     */
    public static AudioFileLibraryDialog show(Activity activity, RecordAudioInfo currentInfo, ArrayList<RecordAudioInfo> infos, FileActionListener listener) {
        AudioFileLibraryDialog libraryDialog = new AudioFileLibraryDialog(activity);
        libraryDialog.currentInfo = currentInfo;
        libraryDialog.listener = listener;
        for (int i = 0; i < infos.size(); i++) {
            RecordAudioInfo info = infos.get(i);
            if (!currentInfo.getName().equals(info.getName())) {
                libraryDialog.otherInfos.add(info);
            }
        }
        return libraryDialog;
    }

    private void startPlayback() {
        audioPlayer.start();
        playButton.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_stop);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same teardown as the back button, but listener.onSure is not called.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hidePlayer();
        audioPlayer.reset();
        audioPlayer = null;
        dismiss();
    }


    /**
     * oldName is a full path. A folder gets newName as given, and a file keeps its extension from
     * the last dot: "/a/rec.mp3" renamed "talk" becomes "/a/talk.mp3"; a file name without a dot
     * keeps none.
     */
    public void renameFileTo(boolean isDirectory, String oldName, String newName) {
        File oldFile = new File(oldName);
        String newPath = null;
        if (isDirectory) {
            newPath = oldName.substring(0, oldName.lastIndexOf("/") + 1) + newName;
        } else {
            int dot = oldName.lastIndexOf(".");
            // The dot must come after the last slash: "/a.b/rec" renamed "x" gives "/a.b/x",
            // because its only dot is in the folder name.
            newPath = oldName.substring(0, oldName.lastIndexOf("/") + 1) + newName + (dot > oldName.lastIndexOf("/") ? oldName.substring(dot, oldName.length()) : "");
        }
        File newFile = new File(newPath);
        oldFile.renameTo(newFile);
    }


    /**
     * Reloads the folder at path; the new list replaces fileList when handler receives it.
     */
    public void refreshFiles(String path) {
        fileList.clear();
        // The clear runs on the calling thread before the pool thread loads the folder.
        ThreadPoolUtils.executeEx(() -> loadFiles(path));
    }


    /**
     * Starts the system folder picker. Its result arrives in the activity's onActivityResult under
     * code 200.
     */
    public void openDocumentTree() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(i, 200);
    }

    /**
     * Divides by 1024 each time the value is above 900, up to PB, and appends to inSb if one is
     * given, returning all of that builder's contents. 950 bytes becomes 0.93 "KB"; 2,000,000
     * bytes becomes 1953.1 KB and then 1.9 "MB"; 500 bytes stays "500" with no unit.
     */
    public String formatSize(long size, StringBuilder inSb) {

        float finalSze = (float) size;
        StringBuilder sb = inSb != null ? inSb : new StringBuilder(32);
        String postfix = "";
        if (finalSze > 900) {
            finalSze /= 1024;
            postfix = "KB";
        }
        if (finalSze > 900) {
            finalSze /= 1024;
            postfix = "MB";
        }
        if (finalSze > 900) {
            finalSze /= 1024;
            postfix = "GB";
        }
        if (finalSze > 900) {
            finalSze /= 1024;
            postfix = "TB";
        }
        if (finalSze > 900) {
            finalSze /= 1024;
            postfix = "PB";
        }
        // Decimals shrink as the value grows: two below 1, one below 10, none at 10 or above.
        if (finalSze < 1) {
            sb.append(String.format("%.2f", finalSze));
        } else if (finalSze < 10) {
            sb.append(String.format("%.1f", finalSze));
        } else if (finalSze < 100) {
            sb.append(String.format("%.0f", finalSze));
        } else {
            sb.append(String.format("%.0f", finalSze));
        }
        sb.append(postfix);
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_file_audio);
        // iv_left acts as the back button and iv_close is hidden.
        findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_close).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(currentInfo.getName());
        findViewById(R.id.iv_left).setOnClickListener(v -> onBackButtonClicked(v));

        // Root entry for the library folder from FileLibraryFragment.getLibraryDir, offered as a
        // move target.
        rootInfo = new RecordAudioInfo();
        rootInfo.setDirectory(true);
        rootInfo.setPath(FileLibraryFragment.getLibraryDir());
        rootInfo.setName("根目录");
        // Sorting happens before the root is inserted, so the root stays at index 0 whatever its
        // create time.
        Collections.sort(otherInfos, byCreateTime);
        otherInfos.add(0, rootInfo);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The adapter must exist before refreshFiles, because the handler passes each result to
        // it.
        adapter = new FileLibraryAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setListener(new FileLibraryAdapter.FileActionListener() {
            @Override
            public void onMoreClicked(boolean isFolder, int position) {
                hidePlayer();
                RecordAudioInfo info = adapter.getItem(position);
                showFileActions(isFolder, info);
            }

            @Override
            public void onSelectionCountChanged(boolean empty) {

            }

            @Override
            public void onShareClicked(int position) {
                hidePlayer();
                RecordAudioInfo info = adapter.getItem(position);
                showTextActions(info);
            }

            @Override
            public void onItemClicked(boolean isFolder, int position) {
                playLayout.setVisibility(View.VISIBLE);
                RecordAudioInfo info = adapter.getItem(position);
                // Clicking the loaded item again toggles play and pause. A different item updates
                // the name, format and total time, then loads through preparePlayer, which starts
                // playing once prepared.
                if (playingPosition == position) {
                    if (isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                } else {
                    playingPath = info.getPath();
                    formatText.setText("格式：" + info.getFormat());
                    nameText.setText(info.getName());
                    totalTimeText.setText(TimeFormatter.formatDuration(info.getDuration()));
                    preparePlayer();
                }
                // Stored in both branches, so the next click on this position toggles instead of
                // reloading.
                playingPosition = position;

            }

            @Override
            public boolean isPlaying() {
                return AudioFileLibraryDialog.this.isPlaying();
            }
        });


        // Must run before playLayout's layout params are read below, and before any click handler
        // touches the player views.
        initPlayerViews();
        refreshFiles(currentInfo.getPath());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
        // A 55dp bottom margin lifts the player above a navigation bar; without one, 10dp is used.
        if (TimeUtils.hasNavigationBar(activity)) {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(55);
        } else {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(10);
        }


        Window window = getWindow();
        if (null != window) {
            // A transparent, full-screen window lets the dialog's own layout cover the activity.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
    }

}
