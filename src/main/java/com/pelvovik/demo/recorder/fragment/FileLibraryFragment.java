/*
 * Shows the audio library folder as a list of subfolders and audio files, plays a tapped file in a
 * bottom player bar, and lets the user rename, move, delete, import and export entries. loadFolder
 * scans the library directory on disk, keeps only the files it can match to MediaStore rows, and
 * hands the list to the adapter through the handler. Adapter and dialog callbacks store the entry
 * being acted on in fields such as targetInfo, renameInfo, actionInfo and batchList before they
 * call the worker methods. On Android 10 and later MediaStore may ask the user for consent, and
 * once the user agrees onActivityResult reruns the same worker from those stored fields. Text
 * exports are written to a temp file first and then copied into a folder the user picks.
 */
package com.pelvovik.demo.recorder.fragment;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.dalrivio.publik.VideoPreviewActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.demo.musicvideo.utils.AudioLoader;
import com.pelvovik.demo.recorder.activity.ConvertToTextActivity;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.recorder.adapter.FileLibraryAdapter;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.VideoCallback;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.MediaFileUtils;
import com.pelvovik.utils.MediaStoreUtils;
import com.pelvovik.utils.SnapshotUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.MoveTipsDialog;
import com.tradplus.ads.NewFolderDialog;
import com.tradplus.ads.RenameDialog;
import com.tradplus.ads.ExportMenuDialog;
import com.tradplus.ads.LocalMusicUtils;
import com.tradplus.ads.ShortVideoExporter;
import com.tradplus.ads.PermissionHelper;
import com.tradplus.ads.AudioLibraryImporter;
import com.tradplus.ads.AppFileUtils;
import com.tradplus.ads.AudioFileLibraryDialog;
import com.tradplus.ads.ImportAudioDialog;
import com.tradplus.ads.IllustrateDialog;
import com.tradplus.ads.FileLibraryMenuDialog;
import com.tradplus.ads.MoveFileDialog;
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
import com.dalrivio.camera.utils.StoragePathUtils;
import com.dalrivio.camera.utils.UriPathUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The host must call setListener before any item is selected, because the adapter's selection
 * callback calls listener without a null check. deleteChecked also calls it directly.
 */
public class FileLibraryFragment extends BaseFragment {

    private TextView tvTitle;
    private TextView tvManage;
    private TextView tvNewFolder;
    private TextView tvImportAudio;
    private RecyclerView rvAudio;

    private FileLibraryAdapter adapter;

    private RelativeLayout rl_play;
    private ImageView iv_play;
    private ImageView iv_close;
    private TextView tv_name;
    private TextView tvFormat;
    private TextView tvPlayTime;
    private TextView tvTotalTime;
    private ExtSeekBar2 sb_play;

    private String exportPath; // 导出文件的保存地址
    private VirtualAudio player;
    private String audioPath;

    private CustomLoadingView mLoadingView; //加载中

    //编辑状态的变化接口
    private EditListener listener;

    private RecordAudioInfo renameInfo; //重命名使用的info
    private RecordAudioInfo actionInfo; //操作info
    private RecordAudioInfo targetInfo; //删除中间变量
    private String newName; //重命名的新标题
    private String targetDir;//移动的目录

    private RecordAudioInfo batchInfo; //批量删除
    /**
     * Counts the consent requests that the latest deleteBatch pass launched and that have not been
     * answered yet. onActivityResult decrements it for each approved 778 result.
     */
    private int batchCount;
    /**
     * Holds the entries chosen for batch deletion. deleteChecked rebuilds it from the adapter's
     * selected positions, and deleteBatch walks it again after consent is given.
     */
    private ArrayList<RecordAudioInfo> batchList = new ArrayList<>();

    /**
     * The what value of the handler message that tells the main thread to show displayList.
     * removeMessages with this value drops a refresh that is still waiting, so the list is only
     * updated once.
     */
    private final int refreshMessage = 100;

    private boolean normalMode = true; // true: 普通模式， false: 编辑模式
    private boolean batchMode = false; // false: 单个删除，true: 批量删除

    /**
     * Sorts newest first by createTime, so entries with times 200 and 100 come out as 200 then
     * 100. Equal times compare as 0, and because Collections.sort is stable those entries keep
     * their scan order.
     */
    private final Comparator<RecordAudioInfo> timeComparator = (o1, o2) -> o1.getCreateTime() > o2.getCreateTime() ? -1 : (o1.getCreateTime() < o2.getCreateTime() ? 1 : 0);

    private int playingPosition = -1; // 当前播放位置
    /**
     * Holds the subfolders of the library directory from the last loadFolder scan. The move
     * dialogs and the folder dialog use it as the list of targets, and onMove checks whether it is
     * empty.
     */
    private ArrayList<RecordAudioInfo> folders = new ArrayList<>();

    /**
     * Holds what the adapter shows: folders first, then the matched audio files. loadFolder
     * rebuilds it and the handler hands it to the adapter.
     */
    private ArrayList<RecordAudioInfo> displayList = new ArrayList<>();
    /**
     * Keeps the open folder dialog so that onMove2 can refresh its file list after a move. It is
     * cleared when that dialog is confirmed.
     */
    private AudioFileLibraryDialog moreDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views and the adapter must exist before the scan starts, because refreshList does
        // nothing while adapter is null and the handler later writes to the adapter and
        // mLoadingView.
        initView();
        findPlayView();
        // The scan runs on a pool thread because it lists files, reads each file's duration and
        // queries MediaStore. loadFolder posts the result back through the handler.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });

        // The helper gets openAudioPicker as its follow-up action. The import dialog's local-files
        // choice starts it with requestPermissions.
        permissionHelper = new PermissionHelper(requireActivity(), this, this::openAudioPicker);

        player = new VirtualAudio(context);
        // Playback events keep the bottom bar in step with the player. Preparing a track starts
        // it, finishing a track pauses it, and each position update moves the time label and the
        // seek bar.
        player.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float timestamp) {
                tvPlayTime.setText(TimeFormatter.formatTime(timestamp));
                // The bar runs from 0 to 100 as a percentage of the duration. For example, 30 out
                // of 120 gives 30 / 120 * 100 = 25.
                sb_play.setProgress((int) (timestamp / player.getDuration() * 100));
            }

            @Override
            public void onPlayerCompletion() {
                pausePlayback();
            }

            @Override
            public void onPlayerPrepared() {
                // preparePlayer only builds the player, so playback starts here once the track is
                // prepared. A newly tapped file therefore starts playing without a second tap.
                startPlayback();
            }
        });

        pickLauncher = registerForActivityResult(new SAFContract(), res -> handleSafResult(res));
    }

    //播放状态
    private boolean isPlaying() {
        // Guards against the player not being created yet, since the player is made after the
        // views are bound.
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public void pausePlayback() {
        player.pause();
        iv_play.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_play);
        // Redraws every row so that each one can ask isPlaying again through the adapter listener
        // and show the right state.
        adapter.notifyDataSetChanged();
    }

    private void startPlayback() {
        player.start();
        iv_play.setBackgroundResource(R.drawable.vemultitrack_recorder_file_library_stop);
        adapter.notifyDataSetChanged();
    }

    public void hidePlayer() {
        if (isPlaying()) {
            pausePlayback();
        }
        // Only hides the bar. The loaded track, audioPath and playingPosition stay set, so tapping
        // the same row again toggles playback instead of reloading.
        rl_play.setVisibility(View.GONE);
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    public void setCheckAll(boolean checkAll) {
        // Lets the host select or clear every row while the list is in edit mode.
        adapter.setSelectAll(checkAll);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_library, container, false);
        rootView = view;
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses when the fragment stops, so audio does not keep playing once it is no longer
        // visible.
        pausePlayback();
    }

    private void initView() {
        mLoadingView = $(R.id.loading);
        tvTitle = $(R.id.tv_title);
        tvManage = $(R.id.iv_right);
        tvNewFolder = $(R.id.tv_new_folder);
        tvImportAudio = $(R.id.tv_import_audio);
        rvAudio = $(R.id.rv_audio);
        rvAudio.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        adapter = new FileLibraryAdapter();
        adapter.setListener(new FileLibraryAdapter.FileActionListener() {
            @Override
            public void onSelectionCountChanged(boolean selectEmpty) {
                // Passes the adapter's flag through unchanged. The host receives it as the
                // onSelectionChanged argument.
                listener.onSelectionChanged(selectEmpty);
            }

            @Override
            public void onItemClicked(boolean isDirectory, int position) {
                // The bar is shown for every tap. For a folder, hidePlayer hides it again straight
                // away.
                rl_play.setVisibility(View.VISIBLE);
                RecordAudioInfo info = adapter.getItem(position);
                if (isDirectory) {
                    //打开文件夹弹框
                    hidePlayer();
                    // Opens the folder's contents in a dialog. A move from inside it goes through
                    // the same actionInfo, targetDir and moveSelected path as the row menu, and
                    // confirming the dialog rescans the library.
                    moreDialog = AudioFileLibraryDialog.show(getActivity(), info, folders, new AudioFileLibraryDialog.FileActionListener() {
                        @Override
                        public void onMove2(RecordAudioInfo movedInfo, String targetDir) {
                            actionInfo = movedInfo;
                            FileLibraryFragment.this.targetDir = targetDir;
                            moveSelected();
                            // Reloads the open folder's listing so that the moved file disappears
                            // from the dialog.
                            moreDialog.refreshFiles(info.getPath());
                        }

                        @Override
                        public void onSure() {
                            refreshList();
                            moreDialog = null;
                        }
                    });
                    moreDialog.show();
                } else {
                    // A repeat tap counts only if both the position and the loaded name match,
                    // because a rescan can put a different file at the same position.
                    if (playingPosition == position && tv_name.getText().toString().equals(info.getName())) {
                        if (isPlaying()) {
                            pausePlayback();
                        } else {
                            startPlayback();
                        }
                    } else {
                        // A different file replaces the loaded track. The labels are filled from
                        // the row's info and preparePlayer rebuilds the player, which then starts
                        // through onPlayerPrepared.
                        audioPath = info.getPath();
                        tvFormat.setText(getString(R.string.vemultitrack_recorder_format) + info.getFormat());
                        tv_name.setText(info.getName());
                        tvTotalTime.setText(TimeFormatter.formatDuration(info.getDuration()));
                        preparePlayer();
                    }
                }
                // This is recorded for folder taps as well, so a later tap on a file at the same
                // position still has to match the name before it counts as a repeat tap.
                playingPosition = position;
            }

            @Override
            public void onShareClicked(int position) {
                hidePlayer();
                RecordAudioInfo info = adapter.getItem(position);
                // Playback is stopped first, then the export menu for this row opens.
                showExportMenu(info);
            }

            @Override
            public boolean isPlaying() {
                // Gives the adapter the live play state, which it reads when a row is rebound
                // after notifyDataSetChanged.
                return FileLibraryFragment.this.isPlaying();
            }

            @Override
            public void onMoreClicked(boolean isDirectory, int position) {
                hidePlayer();
                RecordAudioInfo info = adapter.getItem(position);
                // isDirectory selects which menu entries FileLibraryMenuDialog shows for the row.
                showItemMenu(isDirectory, info);
            }
        });
        rvAudio.setAdapter(adapter);

        tvTitle.setText(getResources().getString(R.string.vemultitrack_recorder_menu_file_library));
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to the
        // intrinsic minimum size first, or the icon would not show.
        Drawable drawableSend = ResourcesCompat.getDrawable(getResources(), R.drawable.vemultitrack_recorder_file_library_guanli, null);
        drawableSend.setBounds(0, 0, drawableSend.getMinimumWidth(), drawableSend.getMinimumHeight());
        tvManage.setCompoundDrawables(drawableSend, null, null, null);
        tvManage.setText(getResources().getString(R.string.vemultitrack_recorder_file_library_administration));
        tvManage.setOnClickListener(view -> toggleManageMode(view));
        tvNewFolder.setOnClickListener(this::onNewFolderClick);
        tvImportAudio.setOnClickListener(this::onImportClick);
        $(R.id.iv_left).setOnClickListener(this::onBackClick);
    }

    private void toggleManageMode(View view) {
        hidePlayer();
        // In edit mode the same button clears the selection text state, and a second tap returns
        // the list to normal mode.
        if (normalMode) {
            normalMode = false;
            tvManage.setText(getResources().getString(R.string.vemultitrack_deselect_all));
        } else {
            normalMode = true;
            tvManage.setText(getResources().getString(R.string.vemultitrack_recorder_file_library_administration));
        }
        // The adapter shows checkboxes while normalMode is false.
        adapter.setSelectMode(!normalMode);
        if (listener != null) {
            // Passes normalMode, so the host receives true when the list goes back to normal mode
            // and false when it enters edit mode.
            listener.setEditMode(normalMode);
        }
    }

    private void onNewFolderClick(View view) {
        hidePlayer();
        showNewFolderDialog();
    }

    private void onImportClick(View view) {
        hidePlayer();
        showExtractMenu();
    }

    private void onBackClick(View view) {
        // Back closes the hosting activity rather than popping the fragment.
        getActivity().finish();
    }

    private void findPlayView() {
        rl_play = $(R.id.rl_play);
        iv_play = $(R.id.iv_play);
        iv_close = $(R.id.iv_close);
        tv_name = $(R.id.tv_name);
        tvFormat = $(R.id.tv_geshi);
        tvPlayTime = $(R.id.tv_play_time);
        tvTotalTime = $(R.id.tv_total_time);
        sb_play = $(R.id.sb_play);

        iv_play.setOnClickListener(view -> {
            if (isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        });
        iv_close.setOnClickListener(this::closePlayer);
        sb_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. Progress set from onGetCurrentPosition has fromUser
                // false and is ignored here, so it cannot feed back into the player.
                if (fromUser) {
                    pausePlayback();
                    // Maps the percentage back to a time. For example, progress 25 on a 120-second
                    // track gives 0.25 * 120 = 30.
                    float playTime = (progress / 100f) * player.getDuration();
                    seekPlayer(playTime);
                    tvPlayTime.setText(TimeFormatter.formatTime(playTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void closePlayer(View view) {
        hidePlayer();
    }

    private void seekPlayer(float playTime) {
        player.seekTo(playTime);
    }

    private void preparePlayer() {
        // The previous track is stopped and cleared before the new music is added, so the player
        // holds one track at a time.
        player.stop();
        player.reset();
        try {
            Music music = BaseVirtual.createMusic(audioPath);
            music.setTimelineRange(0, music.getDuration());
            player.addMusic(music, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        player.build();
    }

    /**
     * 添加音频文件
     */
    private void addAudioFile(String audioPath) {
        // The file is handed to AudioLibraryImporter, then the list is rescanned so the new entry
        // appears.
        AudioLibraryImporter.addToLibrary(context, audioPath);
        refreshList();
    }

    /**
     * 页面刷新
     */
    public void refreshList() {
        // Does nothing until initView has created the adapter, so an early call does not touch
        // null views.
        if (adapter != null) {
            loadFolder(getLibraryDir());
        }
    }

    /**
     * The export's audio folder in the shared storage, where the recorder and the imports put their
     * media store rows.
     */
    public static String getLibraryDir() {
        return Environment.getExternalStoragePublicDirectory(SdkEntry.getSdkService().getExportConfig().getRelative_path_audio()).getPath();
    }

    /**
     * 删除单个文件夹/音频文件
     */
    private void deleteCurrent() {
        // Cleared so that a 778 consent result is routed back to this single delete instead of the
        // batch path. On Android 10 (Q) and later, a file is deleted through its MediaStore row,
        // looked up by id. Directories, and every entry on older versions, go through AppFileUtils.deletePath with
        // the path.
        batchMode = false;
        boolean isDir = targetInfo.isDirectory();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isDir) {
            try {
                // An id of -1 cannot be turned into a content uri, so the delete stops after a
                // toast.
                if (targetInfo.getId() == -1) {
                    onToast(getResources().getString(R.string.vemultitrack_audio_file_corruption));
                    return;
                }
                Uri targetUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, targetInfo.getId());
                // Deletes through the content uri built from the row id, so MediaStore removes
                // both the row and the file.
                context.getContentResolver().delete(targetUri, null, null);
            } catch (SecurityException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (e instanceof RecoverableSecurityException) {
                        RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                        IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                        try {
                            // The consent screen is started on the hosting activity. When it comes
                            // back with RESULT_OK, onActivityResult calls deleteCurrent again with
                            // the same targetInfo.
                            getActivity().startIntentSenderForResult(intentSender, 778, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            sendIntentException.printStackTrace();
                        }
                    } else {
                        throw new RuntimeException(e.getMessage(), e);
                    }
                } else {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        } else {
            AppFileUtils.deletePath(targetInfo.getPath());
        }
    }

    /**
     * 移动文件/文件夹到指定文件夹
     */
    private void moveSelected() {
        // Only non-directory entries on Android 10 and later are handled in this branch.
        boolean isDir = actionInfo.isDirectory();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isDir) {
            if (actionInfo.getId() == -1) {
                onToast(getResources().getString(R.string.vemultitrack_audio_file_corruption));
                return;
            }
            // For a non-empty targetDir, the file path is passed to AudioLibraryImporter: directly for the export
            // root, or through AppFileUtils.getFileName for any other folder. The source is then removed through
            // deleteCurrent, which shares the 778 consent flow.
            if (!targetDir.equals("")) {
                // Moving into the library root uses addToLibrary. Any other target uses
                // addToFolder with the folder's name from AppFileUtils.getFileName.
                if (getLibraryDir().equals(targetDir)) {
                    AudioLibraryImporter.addToLibrary(context, actionInfo.getPath());
                } else {
                    AudioLibraryImporter.addToFolder(context, actionInfo.getPath(), AppFileUtils.getFileName(targetDir));
                }
                // The move is a copy followed by a delete, so targetInfo points at the source
                // before deleteCurrent runs.
                targetInfo = actionInfo;
                deleteCurrent();
            } else {
                StoragePaths.moveFileToDir(actionInfo.getPath(), targetDir);
            }
        }
    }

    /**
     * 批量文件删除
     */
    private void deleteBatch() {
        // Starts a fresh count for this pass. A pass that runs again after consent counts only the
        // requests it launches itself.
        batchCount = 0;
        for (int i = 0; i < batchList.size(); i++) {
            // batchInfo holds the entry the current iteration is working on.
            batchInfo = batchList.get(i);
            boolean isDir = batchInfo.isDirectory();
            // Same rules as deleteCurrent. Every RecoverableSecurityException in the loop launches
            // its own consent request with code 778, and onActivityResult counts those results
            // against the number of requests launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isDir) {
                try {
                    if (batchInfo.getId() == -1) {
                        onToast(getResources().getString(R.string.vemultitrack_audio_file_corruption));
                        return;
                    }
                    Uri targetUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, batchInfo.getId());
                    context.getContentResolver().delete(targetUri, null, null);
                } catch (SecurityException e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (e instanceof RecoverableSecurityException) {
                            RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                            IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                            try {
                                // The count is raised before the request is started, so it equals
                                // the number of consent screens opened in this pass.
                                batchCount++;
                                getActivity().startIntentSenderForResult(intentSender, 778, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException sendIntentException) {
                                sendIntentException.printStackTrace();
                            }
                        } else {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                    } else {
                        throw new RuntimeException(e.getMessage(), e);
                    }
                }
            } else {
                AppFileUtils.deletePath(batchInfo.getPath());
            }
        }
    }

    /**
     * 重命名文件
     */
    private void applyRename() {
        // Files on Android 10 and later are renamed through their MediaStore row. Directories, and
        // every entry on older versions, are renamed on disk by renameFile.
        boolean isDir = renameInfo.isDirectory();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isDir) {
            if (renameInfo.getId() == -1) {
                onToast(getResources().getString(R.string.vemultitrack_audio_file_corruption));
                return;
            }
            // An empty name leaves the row unchanged, but the list is still refreshed.
            if (!newName.equals("")) {
                try {
                    Uri targetUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, renameInfo.getId());
                    ContentResolver contentResolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, newName);
                    // Only DISPLAY_NAME is changed, so the row keeps its folder.
                    contentResolver.update(targetUri, values, null, null);
                } catch (SecurityException e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (e instanceof RecoverableSecurityException) {
                            RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                            IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                            try {
                                // Uses a different request code from delete, so onActivityResult
                                // reruns applyRename with the stored renameInfo and newName.
                                getActivity().startIntentSenderForResult(intentSender, 777, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException sendIntentException) {
                                sendIntentException.printStackTrace();
                            }
                        } else {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                    } else {
                        throw new RuntimeException(e.getMessage(), e);
                    }
                }
            }
        } else {
            renameFile(renameInfo.isDirectory(), renameInfo.getPath(), newName);
        }
        // The rescan picks up the new name. When consent is needed, the rename has not happened
        // yet at this point and is applied after the 777 result.
        refreshList();
    }

    /**
     * The hosting screen implements this. setEditMode receives normalMode, and onSelectionChanged
     * receives the adapter's empty-selection flag.
     */
    public interface EditListener {
        void setEditMode(boolean edit);

        void onSelectionChanged(boolean allSelected);
    }

    /**
     * 导出到文件夹
     */
    public void openDocumentTree() {
        Intent pickerIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // The folder the user picks comes back as request code 200, and saveToDocumentTree then
        // copies the file at exportPath into it.
        startActivityForResult(pickerIntent, 200);
    }

    /**
     * 导出文本
     */
    private void exportText(RecordAudioInfo info, String format) {
        ArrayList<Music> musics = new ArrayList<>();
        // Only the chosen file is passed for text extraction.
        musics.add(BaseVirtual.createMusic(info.getPath()));
        SdkEntry.extractText(context, true, musics, new TextCallback() {
            @Override
            public void onFailed(String msg) {
                TimeUtils.showToast(context, msg);
            }

            @Override
            public void onSuccess(ArrayList<TextNode> arrayList) {
                // Both callers pass a format, either "txt" or "doc", so this branch writes the
                // file.
                if (format != null) {
                    String text = "";
                    int len = arrayList.size();
                    for (int i = 0; i < len; i++) {
                        TextNode textNode = arrayList.get(i);
                        // Skips missing text and the literal string "null". Each kept piece is
                        // added after a newline, so the text starts with "\n", and two nodes "a"
                        // and "b" give "\na\nb".
                        if (textNode.getText() != null && !textNode.getText().equals("null")) {
                            text = text + "\n" + textNode.getText();
                        }
                    }
                    // exportPath is a field because the temp file is only copied out later, when
                    // the folder picker returns with request code 200.
                    exportPath = StoragePaths.getTempFilePath(info.getName(), format);
                    FileUtils.writeText2File(text, exportPath);
                    openDocumentTree();
                }
            }
        });
    }

    /**
     * 生成视频
     */
    private void generateVideo(String input) {
        //自定义
        VideoConfig obj = new VideoConfig();
        // Video size, bit rate and frame rate come from the SDK export configuration, and the
        // background is blue.
        ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
        int max_side = config.getVideoMinSide();
        obj.setAspectRatio(max_side, 1);
        obj.setVideoEncodingBitRate(config.getVideoBitRateBps());
        obj.setVideoFrameRate(config.getVideoFrameRate());
        obj.setBackgroundColor(Color.BLUE);

        ShortVideoExporter shortVideoExporter = new ShortVideoExporter(getActivity(), new ShortVideoExporter.ExportSuccessListener() {
            @Override
            public void configure(VirtualVideo virtualVideo) {
                // The exported video is one scene showing a bundled image for as long as the music
                // plays, with the chosen audio file as its soundtrack.
                Scene scene = VirtualVideo.createScene();
                try {
                    Music music = BaseVirtual.createMusic(input);
                    MediaObject mediaObject = new MediaObject(context, "asset://ic_generate_video.png");
                    //音乐多长显示多长
                    mediaObject.setTimelineRange(0, music.getDuration());
                    scene.addMedia(mediaObject);

                    virtualVideo.addScene(scene);
                    virtualVideo.addMusic(music);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String outputPath) {
                VideoPreviewActivity.start(getContext(), outputPath);
            }

            @Override
            public void onCancel() {

            }
        });
        // The cover image is built on a pool thread. onEnd then hands the cover to the exporter
        // and starts the export, so the export always has the bitmap when it begins.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                // The cover is 720 pixels wide, and its height comes from dividing 720 by the
                // configured aspect ratio.
                int height = (int) (720 / obj.getAspectRatio());
                // The snapshot is taken from a separate 3-second scene with the same bundled image
                // as the export.
                bitmap = SnapshotUtils.createSnapshot(context, 720, height,
                        new VideoCallback() {
                            @Override
                            public void onVideo(VirtualVideo video) {
                                Scene scene = VirtualVideo.createScene();
                                MediaObject mediaObject = null;
                                try {
                                    mediaObject = new MediaObject(context, "asset://ic_generate_video.png");
                                } catch (InvalidArgumentException e) {
                                    e.printStackTrace();
                                }
                                mediaObject.setTimelineRange(0, 3);
                                scene.addMedia(mediaObject);
                                video.addScene(scene);
                            }
                        });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // onEnd runs after onBackground has set bitmap, so the cover is set before
                // exportVideo is called.
                shortVideoExporter.setCoverBitmap(bitmap);
                shortVideoExporter.exportVideo(false, obj, false, 0);
            }
        });
    }

    /**
     * 分享音频
     */
    private void showExportMenu(RecordAudioInfo info) {
        ExportMenuDialog.show(getActivity(), new ExportMenuDialog.Callback() {
            @Override
            public void onExportText() {
                // Text and Word exports share one path and differ only in the extension of the
                // temp file.
                exportText(info, "txt");
            }

            @Override
            public void onShare() {
                AppFileUtils.shareVideo(context, info.getPath());
            }

            @Override
            public void onExportWord() {
                exportText(info, "doc");
            }

            @Override
            public void onGenerateVideo() {
                generateVideo(info.getPath());
            }
        });
    }

    /**
     * 导入文件
     */
    private void showExtractMenu() {
        ImportAudioDialog.show(getActivity(), new ImportAudioDialog.ImportSourceListener() {
            @Override
            public void onMemo() {
                // The memo and album choices both show the same explanation dialog.
                IllustrateDialog.show(getActivity());
            }

            @Override
            public void onLocalFiles() {
                // Local-file import goes through the permission helper, which calls
                // openAudioPicker next.
                permissionHelper.requestPermissions();
            }

            @Override
            public void onAlbum() {
                IllustrateDialog.show(getActivity());
            }

            @Override
            public void onWeixin() {
                // The result comes back as request code 100. onActivityResult then passes the
                // first returned path to ExtractAudioActivity as request code 101 and adds the
                // extracted audio.
                SdkEntry.extractMusic(context, 100);
            }
        });
    }

    /**
     * 文件重命名
     */
    private void showRenameDialog(RecordAudioInfo info) {
        RenameDialog.show(getActivity(), new RenameDialog.DialogListener() {
            @Override
            public void onNameEntered(String name) {
                // The target and the name are stored before applyRename runs, so a 777 consent
                // result can repeat the rename with the same values.
                renameInfo = info;
                newName = name;
                applyRename();
            }

            @Override
            public String getOriginalName() {
                return info.getName();
            }
        });
    }

    /**
     * 创建文件夹
     */
    private void showNewFolderDialog() {
        NewFolderDialog.show(getActivity(), new RenameDialog.DialogListener() {
            @Override
            public void onNameEntered(String name) {
                // The artist in the pending row's values comes from the export configuration.
                ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
                // On Q and later, a folder is made by inserting a pending audio row whose RELATIVE_PATH is the
                // configured audio path, a "/", then the typed name. RELATIVE_PATH is an API 29
                // column.
                ContentValues values = MediaStoreUtils.createMediaValues(0, 0, 3,
                        config.getArtist(),
                        StoragePathUtils.newAudioFileName(), 0);
                // For example, with an audio path "Music/Rec" and the name "Work", the row's
                // RELATIVE_PATH is "Music/Rec/Work".
                String fullPath = config.getRelative_path_audio() + "/" + name;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, fullPath);
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);
                    ContentResolver resolver = context.getContentResolver();
                    Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    resolver.insert(collection, values);
                } else {
                    // Before Android 10 the folder is made directly under the library directory.
                    // mkdirs also creates any missing parents.
                    new File(getLibraryDir(), name).mkdirs();
                }
                // The rescan lists the new folder from disk, since loadFolder reads folders with
                // File.listFiles.
                refreshList();
            }

            @Override
            public String getOriginalName() {
                return null;
            }
        });
    }

    /**
     * 批量选项删除
     */
    public void deleteChecked() {
        // The adapter returns the selected positions as strings, and each one is parsed to look up
        // its entry.
        List<String> checkList = adapter.getSelectedPositions();
        if (checkList.size() > 0) {
            batchList.clear();
            for (int i = 0; i < checkList.size(); i++) {
                RecordAudioInfo tempInfo = adapter.getItem(Integer.valueOf(checkList.get(i)));
                batchList.add(tempInfo);
            }
            // Deletion runs before the mode flags are reset. Any consent screens it opened return
            // later, through onActivityResult.
            deleteBatch();
            adapter.setSelectMode(false);
            // Set after deleteBatch, which is early enough because consent results arrive
            // asynchronously after this method returns. They are then counted against batchCount
            // instead of being sent to deleteCurrent.
            batchMode = true;
            normalMode = true;
            // Returns the host and the manage button to normal mode, the same end state as
            // toggleManageMode reaches from edit mode.
            listener.setEditMode(true);
            tvManage.setText(getResources().getString(R.string.vemultitrack_recorder_file_library_administration));
            refreshList();
        }
    }

    /**
     * 设置文件夹列表
     */
    public void loadFolder(String dir) {
        // Both lists are cleared first, so a rescan replaces the old contents rather than adding
        // to them.
        displayList.clear();
        folders.clear();
        ArrayList<RecordAudioInfo> recordAudioInfoList = LocalMusicUtils.queryLocalAudio(context);
        // Hidden files and folders are skipped, both in the listing and in each folder's child
        // count.
        FileFilter fileFilter = file -> !file.isHidden();

        File file = new File(dir);
        File[] list = file.listFiles(fileFilter);
        // An unreadable or missing directory leaves both lists empty, and the handler then shows
        // the no-data view.
        if (list != null) {
            ArrayList<RecordAudioInfo> infos = new ArrayList<>();
            ArrayList<RecordAudioInfo> sortInfos = new ArrayList<>();
            for (File f : list) {
                RecordAudioInfo info = new RecordAudioInfo();
                if (f.isDirectory()) {
                    info.setDirectory(true);
                    info.setName(f.getName());
                    info.setPath(f.getAbsolutePath());
                    info.setCreateTime(f.lastModified());
                    // The count is the number of non-hidden entries directly inside the folder.
                    info.setNumber(new File(info.getPath()).listFiles(fileFilter).length);
                    folders.add(info);
                } else {
                    float duration = (float) AudioLoader.getAudioDuration(f.getAbsolutePath());
                    // Only files with a positive duration are kept, so files that are not audio or
                    // fail to load are left out.
                    if (duration > 0) {
                        info.setDirectory(false);
                        info.setName(AppFileUtils.getBaseFileName(f.getAbsolutePath()));
                        info.setPath(f.getAbsolutePath());
                        info.setCreateTime(f.lastModified());
                        info.setDuration((int) duration);
                        info.setFormat(AppFileUtils.getNameAfterLastDot(info.getPath()));
                        // Size is shown in a short form by formatSize, for example "1.4MB".
                        info.setSize(formatSize(f.length(), null));
                        infos.add(info);
                    }
                }
            }

            // A file is shown only if its path matches an entry returned by LocalMusicUtils.queryLocalAudio. The match
            // supplies its uri and MediaStore id, which delete, rename and move need. Files with
            // no match are dropped.
            int len = recordAudioInfoList.size();
            for (int i = 0; i < len; i++) {
                RecordAudioInfo info = recordAudioInfoList.get(i);
                int _size = infos.size();
                for (int j = 0; j < _size; j++) {
                    RecordAudioInfo _info = infos.get(j);
                    // A file matching several MediaStore rows with the same path is added once for
                    // each match.
                    if (info.getPath().equals(_info.getPath())) {
                        _info.setUri(info.getUri());
                        _info.setId(info.getId());
                        sortInfos.add(_info);
                    }
                }
            }

            // Folders and files are sorted separately, so folders always come before files, each
            // group newest first.
            Collections.sort(folders, timeComparator);
            Collections.sort(sortInfos, timeComparator);

            displayList.addAll(folders);
            for (int i = 0; i < sortInfos.size(); i++) {
                displayList.add(sortInfos.get(i));
            }
        }

        // The UI update goes through the handler because loadFolder can run on a pool thread.
        handler.removeMessages(refreshMessage);
        handler.sendEmptyMessage(refreshMessage);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == refreshMessage) {
                // Shows the no-data view when the list is empty. The loading view is hidden after
                // the first refresh.
                $(R.id.tvNoData).setVisibility(displayList.size() > 0 ? View.GONE : View.VISIBLE);
                // The adapter is given the same displayList instance that loadFolder clears and
                // refills.
                adapter.setData(displayList);
                mLoadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 移动文件
     */
    private void moveTo(RecordAudioInfo info, String targetDir) {
        // actionInfo and targetDir are stored first, so a 779 result can call moveSelected again
        // with the same values.
        this.actionInfo = info;
        this.targetDir = targetDir;
        moveSelected();
        refreshList();
    }

    /**
     * 文件移动
     */
    private void showMoveDialog(RecordAudioInfo info) {
        // The dialog offers only the folders from the last scan as targets.
        MoveFileDialog.show(getActivity(), folders, path -> moveTo(info, path));
    }

    /**
     * 相关操作
     */
    private void showItemMenu(boolean isDir, RecordAudioInfo info) {
        FileLibraryMenuDialog.show(getActivity(), isDir, new FileLibraryMenuDialog.MenuCallback() {
            @Override
            public void onConvertToText() {
                // Request code 102 is passed to the conversion screen along with the entry.
                ConvertToTextActivity.startWithRecordInfo(getActivity(), 102, info);
            }

            @Override
            public void onRename() {
                showRenameDialog(info);
            }

            @Override
            public void onDelete() {
                // targetInfo is set first because deleteCurrent reads it, and so does a later 778
                // result.
                targetInfo = info;
                deleteCurrent();
                refreshList();
            }

            @Override
            public void onMove() {
                // With no folders there is nowhere to move to, so a tip dialog is shown instead.
                if (folders.size() > 0) {
                    showMoveDialog(info);
                } else {
                    MoveTipsDialog.show(getActivity());
                }
            }
        });
    }

    public String formatSize(long bytes, StringBuilder cache) {
        StringBuilder str = cache != null ? cache : new StringBuilder(32);
        float fSize = bytes;
        String unit = "";

        // Each step divides by 1024 only when the value is above 900, so a value between 901 and
        // 1023 moves to the next unit and shows as a fraction. For example, 950 bytes becomes
        // 0.93KB.
        if (fSize > 900) {
            unit = "KB";
            fSize = fSize / 1024;
        }
        if (fSize > 900) {
            unit = "MB";
            fSize = fSize / 1024;
        }
        if (fSize > 900) {
            unit = "GB";
            fSize = fSize / 1024;
        }
        if (fSize > 900) {
            unit = "TB";
            fSize = fSize / 1024;
        }
        // PB is the largest unit. Anything larger stays in PB with a value above 900.
        if (fSize > 900) {
            unit = "PB";
            fSize = fSize / 1024;
        }
        // Values below 1 get two decimals and values below 10 get one; anything else has none. For
        // example, 1,500,000 bytes becomes 1464.8 KB, then 1.43 MB, and is shown as "1.4MB".
        // Values of 900 bytes or less have no unit, so 500 gives "500".
        str.append(fSize < 1 ? String.format("%.2f", fSize) : (fSize < 10 ? String.format("%.1f", fSize) : (fSize < 100 ? String.format("%.0f", fSize) : String.format("%.0f", fSize))));
        str.append(unit);
        return str.toString();
    }

    /**
     * 重命名文件
     */
    private void renameFile(boolean isDirectory, String oldPath, String newName) {
        // Works on the file system path directly.
        File file = new File(oldPath);
        String suffix;
        String newPath;
        if (isDirectory) {
            // The parent part up to and including the last '/' is kept. Files also keep their
            // extension from the last '.', so "/a/song.mp3" renamed to "b" becomes "/a/b.mp3". A
            // file name without a '.' keeps none.
            suffix = oldPath.substring(0, oldPath.lastIndexOf("/") + 1);
            newPath = suffix + newName;
        } else {
            suffix = oldPath.substring(0, oldPath.lastIndexOf("/") + 1);
            int dot = oldPath.lastIndexOf(".");
            String end = dot > oldPath.lastIndexOf("/") ? oldPath.substring(dot) : "";
            newPath = suffix + newName + end;
        }
        file.renameTo(new File(newPath));
    }

    private ActivityResultLauncher<SafParams> pickLauncher;
    private PermissionHelper permissionHelper;

    private void openAudioPicker() {
        // The launcher is created at the end of onViewCreated, after the permission helper, so a
        // call made before that point is ignored.
        if (pickLauncher == null) {
            return;
        }
        // Asks the system document picker for audio types only.
        pickLauncher.launch(new SafParams(new String[]{"audio/*"}, false));
    }

    private void handleSafResult(SafResult res) {
        Context context = getContext();
        if (res == null || context == null) {
            return;
        }
        // Only the first returned uri is imported.
        Uri uri = (Uri) res.getUris().get(0);
        ContentResolver cr = context.getContentResolver();
        try {
            // Only the read and write bits of the returned flags are kept, since
            // takePersistableUriPermission accepts only those.
            cr.takePersistableUriPermission(uri, res.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)); // 先试持久权限
            String path = UriPathUtils.getLegacyPath(context, uri); // 能拿到真实路径则直接添加
            // A readable path that exists on disk is added like any local file. Anything else is
            // resolved through the content uri.
            if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                addAudioFile(path);
            } else {
                // 走 Uri 直读路径
                importFromUri(uri);
            }

        } catch (RuntimeException e) {
            // If taking the permission or resolving the path throws, the import still tries the
            // uri-based path.
            e.printStackTrace();
            importFromUri(uri);
        }
    }

    private void importFromUri(Uri uri) {
        // Asks UriPathUtils for a file path for the uri as audio. An empty result means the uri
        // could not be resolved, and only a toast is shown.
        String fp = UriPathUtils.queryFilePath(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(fp)) {
            addAudioFile(fp);
        } else {
            Toast.makeText(getContext(), getString(R.string.vecamera_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveToDocumentTree(Uri dirTree, String exportPath) {
        Context ctx = context;
        // dirTree is the tree uri returned by the folder picker.
        DocumentFile dir = DocumentFile.fromTreeUri(ctx, dirTree);
        // The new document is named from the export path as the AppFileUtils.getBaseFileName part, a dot, then the AppFileUtils.getNameAfterLastDot
        // part. The temp file's contents are then copied into it.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(AppFileUtils.getNameAfterLastDot(exportPath));
        DocumentFile ordItem = dir.createFile(mimeType != null ? mimeType : "application/octet-stream",
                AppFileUtils.getBaseFileName(exportPath) + "." + AppFileUtils.getNameAfterLastDot(exportPath));
        // Copies the bytes of the temp file into the new document.
        MediaFileUtils.copyFileToUri(context, exportPath, ordItem.getUri());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the result of the audio extraction started from the import menu. Its
        // first path is passed on to ExtractAudioActivity.
        if (requestCode == 100) {//选择音频文件
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> paths = data.getStringArrayListExtra("album_result");
                String uri;
                if (paths.size() > 0) {
                    uri = paths.get(0);
                    Intent intent = new Intent(context, ExtractAudioActivity.class);
                    // The extraction screen is started from the hosting activity with request code
                    // 101.
                    intent.putExtra("album_result", uri);
                    ((Activity) context).startActivityForResult(intent, 101);
                }
            }
        } else if (requestCode == 101) {  //提取音频后添加
            if (resultCode == Activity.RESULT_OK) {
                // ExtractAudioActivity returns the extracted file's path under the same
                // "album_result" key, and that file is added to the library.
                String uri = data.getStringExtra("album_result");
                addAudioFile(uri);
            }
        } else if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                // exportPath still points at the temp file that exportText wrote before it opened
                // the picker.
                saveToDocumentTree(data.getData(), exportPath);
                onToast(getString(R.string.vemultitrack_export_successful));
            }
        } else if (requestCode == 777) {
            if (resultCode == Activity.RESULT_OK) {
                // The user allowed the change, so the rename is applied again with the stored
                // renameInfo and newName.
                applyRename();
                refreshList();
            }
        } else if (requestCode == 778) {
            if (resultCode == Activity.RESULT_OK) {
                // batchMode tells a single delete apart from a batch. deleteCurrent clears it, and
                // deleteChecked sets it.
                if (!batchMode) {
                    deleteCurrent();
                    refreshList();
                } else {
                    // Each approved screen lowers the count. For example, with three protected
                    // files the count goes 3, 2, 1, 0, and only at 0 does deleteBatch walk the
                    // whole batchList again.
                    batchCount--;
                    if (batchCount <= 0) {
                        deleteBatch();
                        refreshList();
                    }
                }
            }
        } else if (requestCode == 779) {     //移动文件
            if (resultCode == Activity.RESULT_OK) {
                // Retries the move with the stored actionInfo and targetDir.
                moveSelected();
                refreshList();
            }
        }
    }
}
