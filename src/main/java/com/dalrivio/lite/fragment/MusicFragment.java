/*
 * Builds a music picker screen with two tabs: a two-column grid of cloud music categories fetched
 * through MusicListModel, and a list of audio found on the device. Every route ends by handing an
 * AudioMusicInfo to the MusicSelectListener given to setListener: picking a device track, picking
 * from a category in the child CloudSoundFragment, importing a file through the document picker,
 * or extracting audio from a video through the album and trim screens. The listener must be set
 * before the user acts, because each route calls it without a null check. Back first closes the
 * category overlay, and only otherwise reports cancel.
 */
package com.dalrivio.lite.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.pelvovik.utils.LocalMusicLoader;
import com.tradplus.ads.PermissionHelper;
import com.dalrivio.publik.remote.MusicListModel;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.MusicSortAdapter;
import com.dalrivio.lite.adapter.SoundAdapter;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.contracts.SAFContract;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.IMusicApi;
import com.pelvovik.model.SoundInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.camera.utils.UriPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加音乐
 */
public class MusicFragment extends BaseFragment {
    /**
     * Request codes that onActivityResult uses to tell the album result, which starts trimming,
     * from the trim result, which yields the sound.
     */
    private static final int REQUEST_ALBUM_EXTRACT_AUDIO = 201;
    private static final int REQUEST_TRIM_EXTRACT_AUDIO = 300;

    private AppBarLayout appBar;
    private TextView cancelView;
    private TextView titleView;
    private TextView nameView;
    /**
     * Begun once in initView and committed only when showCloudSound first creates the child
     * fragment; later calls reuse that fragment without a new transaction.
     */
    private FragmentTransaction transaction;
    private PermissionHelper loader;
    private RecyclerView sortRecycler;
    private MusicSortAdapter sortAdapter;
    private SoundAdapter soundAdapter;
    private MusicListModel presenter;
    /**
     * Replaced, not merged, by onMusicIdsLoaded; showCloudSound reads a name by grid position, so
     * its positions are expected to line up with the adapter's menus.
     */
    private ArrayList<String> sortNames = new ArrayList<>(); //分类名列表
    private ArrayList<IMusicApi> musicList = new ArrayList<>();//音乐数据约束list
    private CloudSoundFragment cloudSoundFragment;
    private TextView selectedMusicTab;
    private TextView localMusicTab;
    private RecyclerView localRecycler;
    /**
     * Device tracks for the local tab; replaced wholesale on each query and checked for emptiness
     * to decide whether to ask for permissions.
     */
    private ArrayList<WebMusicInfo> webMusicList = new ArrayList<>();
    private MusicSelectListener listener;

    private LinearLayout localLayout;
    private TextView extractButton;
    private TextView importButton;

    private ActivityResultLauncher<SafParams> pickLauncher;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_edit_music, container, false);
        // The helper is given reloadWebMusic as its callback; showLocalTab drives it through
        // requestPermissions when the local list is empty.
        loader = new PermissionHelper(requireActivity(), this, () -> reloadWebMusic());
        initView();
        return rootView;
    }

    /**
     * 选择媒体提取音频
     */
    private void openExtractMedia(View view) {
        SelectMediaActivity.startForResult(context, REQUEST_ALBUM_EXTRACT_AUDIO);
    }

    /**
     * Order matters here: presenter and sortAdapter must exist before the cloud request starts,
     * because musicCallback writes its results into sortAdapter.
     */
    private void initView() {
        // 注册SAF选择器
        pickLauncher = registerForActivityResult(new SAFContract(), this::onPickResult);
        // presenter
        presenter = new MusicListModel(musicCallback);
        //标题
        cancelView = $(R.id.tvCancel);
        titleView = $(R.id.tvTitle);
        nameView = $(R.id.tv_name);
        appBar = $(R.id.app_bar);
        // The explicit cast picks AppBarLayout's OnOffsetChangedListener overload for the lambda.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onAppBarOffset(appBarLayout, verticalOffset));
        // 推荐列表
        sortRecycler = $(R.id.rv_sort_sound);
        localRecycler = $(R.id.rv_local_music);
        // 顶部标签
        selectedMusicTab = $(R.id.tv_selected_music);
        localMusicTab = $(R.id.tv_local_music);
        selectedMusicTab.setSelected(true);
        //本地音频区域
        localLayout = $(R.id.ll_local);
        extractButton = $(R.id.tv_extract);
        importButton = $(R.id.tv_import_from_file);
        //事件
        extractButton.setOnClickListener(this::openExtractMedia);
        importButton.setOnClickListener(this::onImportFileClick);
        cancelView.setOnClickListener(this::onCancelClick);
        selectedMusicTab.setOnClickListener(this::showSelectedTab);
        localMusicTab.setOnClickListener(this::showLocalTab);
        transaction = getChildFragmentManager().beginTransaction();
        // Two columns of category cards, scrolling vertically.
        sortRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        sortAdapter = new MusicSortAdapter(Glide.with(this), context);
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setListener((index, itemInfo) -> onSortSelected(index, itemInfo));
        //请求云端分类音频列表
        presenter.loadMusicListByType(BaseSdkEntry.getSdkService().getUIConfig().newCloudMusicTypeUrl, "cloud_music");
        soundAdapter = new SoundAdapter(context, Glide.with(this));
        localRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        localRecycler.setAdapter(soundAdapter);
        //获取数据源
        webMusicList = LocalMusicLoader.queryLocalMusic(context);
        soundAdapter.setMusicList(webMusicList);
        soundAdapter.setListener((index, itemInfo) -> onLocalSoundSelected(index, itemInfo));
    }

    private void onImportFileClick(View view) {
        launchAudioPicker();
    }

    private void onCancelClick(View view) {
        listener.onCancel();
    }

    /**
     * Shows the cloud grid and hides both the local list and the extract/import bar; the title and
     * name both switch to the selected-music label.
     */
    private void showSelectedTab(View view) {
        selectedMusicTab.setSelected(true);
        localMusicTab.setSelected(false);
        sortRecycler.setVisibility(View.VISIBLE);
        localRecycler.setVisibility(View.GONE);
        titleView.setText(getString(R.string.velite_selected_music));
        nameView.setText(getString(R.string.velite_selected_music));
        localLayout.setVisibility(View.GONE);
    }

    /**
     * A null or empty local list triggers a permission request, but the tab switches either way,
     * so the list can show empty until reloadWebMusic refills it.
     */
    private void showLocalTab(View view) {
        if (webMusicList == null || webMusicList.size() == 0) {
            loader.requestPermissions();
        }
        selectedMusicTab.setSelected(false);
        localMusicTab.setSelected(true);
        sortRecycler.setVisibility(View.GONE);
        localRecycler.setVisibility(View.VISIBLE);
        localLayout.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.veliteuisdk_local_music));
        nameView.setText(getString(R.string.veliteuisdk_local_music));
    }

    /**
     * Only the position matters; it indexes both sortNames and the adapter's menus in
     * showCloudSound.
     */
    private void onSortSelected(int index, Object itemInfo) {
        showCloudSound(index);
    }

    /**
     * Builds the selection from the adapter's current range. A range end of -1 means no end was
     * chosen, so the track's full duration is the end: duration 30000 with range start 5000 gives
     * start 5000, end 30000, length 30000. Durations are narrowed from long to int.
     */
    private void onLocalSoundSelected(int index, Object itemInfo) {
        WebMusicInfo musicInfo = (WebMusicInfo) itemInfo;
        AudioMusicInfo info = null;
        if (soundAdapter.getRangeEnd() == -1) {
            info = new AudioMusicInfo(musicInfo.getLocalPath(), musicInfo.getMusicName(), soundAdapter.getRangeStart(),
                    (int) musicInfo.getDuration(), (int) musicInfo.getDuration());
        } else {
            info = new AudioMusicInfo(musicInfo.getLocalPath(), musicInfo.getMusicName(), soundAdapter.getRangeStart(), soundAdapter.getRangeEnd(),
                    (int) musicInfo.getDuration());
        }
        listener.onSoundSelected(info);
    }

    /**
     * Re-queries device audio and replaces the adapter's list; runs as the permission helper's
     * callback.
     */
    private void reloadWebMusic() {
        webMusicList = LocalMusicLoader.queryLocalMusic(context);
        soundAdapter.setMusicList(webMusicList);
    }

    /**
     * Only onMusicLoaded and onMusicIdsLoaded fill the menu; both clear musicList first, so a repeated response
     * replaces the menu instead of appending to it.
     */
    private MusicListModel.MusicCallback musicCallback = new MusicListModel.MusicCallback() {
        // Failures and plain path lists change nothing, so the grid keeps its last menus.
        @Override
        public void onFailed() {

        }

        @Override
        public void onSuccess(List musicPaths) {

        }

        @Override
        public void onMusicLoaded(ArrayList<IMusicApi> musicSounds) {
            musicList.clear();
            musicList.addAll(musicSounds);
            sortAdapter.setMenus(musicList, 0);
        }

        @Override
        public void onMusicIdsLoaded(ArrayList<String> sortNames, ArrayList<IMusicApi> musicSounds) {
            musicList.clear();
            // Stores the caller's list by reference rather than copying it.
            MusicFragment.this.sortNames = sortNames;
            musicList.addAll(musicSounds);
            sortAdapter.setMenus(musicList, 0);
        }
    };

    /**
     * The title shows only when the absolute offset exactly equals nameView's bottom, its height
     * plus its y; for example, height 60 and y 40 show it only at offset -100, and any other
     * offset hides it.
     */
    private void onAppBarOffset(AppBarLayout appBarLayout, int verticalOffset) {
        //折叠到名称底部时显示标题
        if (Math.abs(verticalOffset) == nameView.getHeight() + nameView.getY()) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 分类音频选择
     */
    private void showCloudSound(int pos) {
        // The child fragment and its listener are created only once; the listener hides the
        // ll_fragment container on either outcome and forwards a chosen sound.
        if (cloudSoundFragment == null) {
            cloudSoundFragment = new CloudSoundFragment();
            transaction.replace(R.id.ll_fragment, cloudSoundFragment);
            transaction.commitAllowingStateLoss();
            cloudSoundFragment.setListener(new CloudSoundFragment.SoundListener() {
                @Override
                public void onSoundSelected(AudioMusicInfo musicInfo) {
                    $(R.id.ll_fragment).setVisibility(View.GONE);
                    listener.onSoundSelected(musicInfo);
                }

                @Override
                public void onCancel() {
                    $(R.id.ll_fragment).setVisibility(View.GONE);
                }
            });
        }
        // pos must be a valid index into both sortNames and the adapter's menus; each call reloads
        // the child with that category's name, cloud URL and menu, then shows the container.
        cloudSoundFragment.setSortData(sortNames.get(pos),
                BaseSdkEntry.getSdkService().getUIConfig().newCloudMusicUrl, "cloud_music");
        cloudSoundFragment.setMenu(sortAdapter.getMenu(pos).getMenu());
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Uses only the first URI. It persists the read/write grant, then prefers a direct file path;
     * if there is no such file on disk, or anything throws, it falls back to resolveAudioUri.
     */
    private void onPickResult(@Nullable SafResult result) {
        Context context = getContext();
        if (result == null || context == null) {
            return;
        }
        Uri uri = result.getUris().get(0);
        try {
            // Keeps only the read and write grant bits as the persistable mode; for example, flags
            // holding read plus unrelated bits become read alone.
            int takeFlags = result.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
            String path = UriPathUtils.getLegacyPath(context, uri);
            if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                addSoundFromPath(path);
            } else {
                resolveAudioUri(uri);
            }
        } catch (Exception e) {
            resolveAudioUri(uri);
        }
    }

    private void launchAudioPicker() {
        // Does nothing if the launcher has not been registered yet, which happens in initView.
        if (pickLauncher != null) {
            pickLauncher.launch(new SafParams(new String[]{"audio/*"}, false));
        }
    }

    /**
     * 解析音频Uri
     */
    private void resolveAudioUri(Uri uri) {
        // Asks UriPathUtils for an audio path; an empty result shows the parsing-error toast and
        // selects nothing.
        String path = UriPathUtils.queryFilePath(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(path)) {
            addSoundFromPath(path);
        } else {
            Toast.makeText(getContext(), getString(R.string.vecamera_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Selects the whole file: start 0, with both end and length set to the SoundInfo duration
     * converted by TimeUtils.secondsToMs. The display name is the file name, so /music/a.mp3 gives
     * a.mp3.
     */
    private void addSoundFromPath(String path) {
        SoundInfo info = new SoundInfo();
        info.setPath(path);
        File file = new File(path);
        String name = file.getName();
        int startTime = 0;
        int endTime = TimeUtils.secondsToMs(info.getDuration());
        int audioDuration = TimeUtils.secondsToMs(info.getDuration());
        AudioMusicInfo musicInfo = new AudioMusicInfo(path, name, startTime, endTime, audioDuration);
        listener.onSoundSelected(musicInfo);
    }

    public interface MusicSelectListener {
        void onSoundSelected(AudioMusicInfo info);

        void onCancel();
    }

    public void setListener(MusicSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        // The null check skips release if initView never assigned the adapter.
        if (soundAdapter != null) {
            soundAdapter.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: an album result starts trimming, and a trim result becomes
        // the selected sound.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ALBUM_EXTRACT_AUDIO) {
                try {
                    ArrayList<String> result = data.getStringArrayListExtra("album_result");
                    // Only the first album path is used; if the MediaObject constructor throws
                    // InvalidArgumentException, the error is logged and the flow ends there.
                    MediaObject mediaObject = new MediaObject(getContext(), result.get(0));
                    TrimMediaActivity.startForResult(getContext(), mediaObject, REQUEST_TRIM_EXTRACT_AUDIO);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_TRIM_EXTRACT_AUDIO) {
                Scene scene = data.getParcelableExtra("intent_extra_scene");
                if (scene == null) {
                    return;
                }
                // The first media of the returned scene carries the trimmed clip.
                MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                if (mediaObject == null) {
                    return;
                }
                String path = mediaObject.getMediaPath();
                // The name is the text after the last slash, so /a/b/clip.mp4 gives clip.mp4; a
                // path with no slash stays whole, because lastIndexOf returns -1 and the substring
                // starts at 0.
                String name = path.substring(path.lastIndexOf("/") + 1);
                // Trim start, trim end and intrinsic duration all pass through secondsToMs, so the
                // selection covers only the trimmed part.
                AudioMusicInfo musicInfo = new AudioMusicInfo(path, name, TimeUtils.secondsToMs(mediaObject.getTrimStart()),
                        TimeUtils.secondsToMs(mediaObject.getTrimEnd()), TimeUtils.secondsToMs(mediaObject.getIntrinsicDuration()));
                listener.onSoundSelected(musicInfo);
            }
        }
    }

    @Override
    public int onBackPressed() {
        // -1 tells the caller the press was used up by hiding the category overlay; otherwise the
        // listener's onCancel runs and the base result is returned.
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            $(R.id.ll_fragment).setVisibility(View.GONE);
            return -1;
        } else {
            listener.onCancel();
        }
        return super.onBackPressed();
    }

    @Override
    public void recycle() {
        super.recycle();
        // Empties the local and cloud data lists after the base cleanup.
        webMusicList.clear();
        musicList.clear();
    }
}
