/*
 * Lets the user pick background music from two tabs: cloud sorts loaded through SortModel into a
 * two-column grid, and local audio found by a device scan or opened as a document. The "type" and
 * "data" arguments are read in onAttach, and they decide in initCloudSorts whether the cloud
 * loader runs at all. Local rows, picked files and cloud items all pass through finishWithMusic,
 * which hands the item to the MusicCallback and then runs onBackPressed. onBackPressed hides the
 * nested cloud panel if it is showing, and otherwise reports onSure to the callback.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.tradplus.ads.PermissionHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.MusicSortAdapter;
import com.dalrivio.camera.adapter.SoundAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.MusicItem;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.utils.UriPathUtils;
import com.dalrivio.camera.utils.MusicInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment {
    /**
     * Built in onCreateView with onLocalRefresh as its callback, so a successful request from
     * showLocalTab leads to a local scan.
     */
    private PermissionHelper helper;
    private TextView selectedTab;
    private AppBarLayout appBar;
    private TextView nameText;
    private TextView localTab;
    /**
     * Begun once in initView and committed only when showCloudSound first creates cloudFragment,
     * because a fragment transaction can be committed only once.
     */
    private FragmentTransaction transaction;
    private RecyclerView sortList;
    private MusicSortAdapter sortAdapter;
    private ActivityResultLauncher<String[]> filePicker;
    private LinearLayout localContainer;
    private TextView titleView;
    private RecyclerView localList;
    /**
     * Used by showLocalTab to decide whether a permission request is needed, and replaced by a new
     * list on each reloadLocalMusic.
     */
    private ArrayList<MusicItem> localMusicList = new ArrayList<>();//本地音乐列表
    private SoundAdapter localAdapter;
    private TextView extractText;
    private TextView importText;
    //网络音乐分类列表
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private MusicCallback listener;
    //Id of the first sort opened
    String selectedId = null;
    private SortModel cloudLoader;
    private CloudSoundFragment cloudFragment;
    private String musicType;
    private String musicData;

    /**
     * The cloud grid is loaded only when both type and data are non-empty; any other input leaves
     * the grid hidden and empty.
     */
    public static MusicFragment newInstance(String type, String data) {
        MusicFragment model = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("data", data);
        model.setArguments(bundle);
        return model;
    }

    public void setCallback(MusicCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Read here so that musicType and musicData are set before onCreateView reaches
        // initCloudSorts.
        Bundle bundle = getArguments();
        if (bundle != null) {
            musicType = bundle.getString("type");
            musicData = bundle.getString("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // The order of calls matters: initCloudSorts uses sortList, which initView assigns, and
        // initView must run after mRoot is inflated so that the $ lookups find views.
        mRoot = inflater.inflate(R.layout.vecamera_fragment_recorder_music, container, false);
        helper = new PermissionHelper(requireActivity(), this, this::onLocalRefresh);
        bindViews();
        initView();
        initCloudSorts();
        return mRoot;
    }

    private void bindViews() {
        // Registered during view creation, before the fragment is started, as the Activity Result
        // API requires; a cancelled pick delivers a null Uri to onFilePicked.
        filePicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onFilePicked);

        localContainer = $(R.id.ll_local);
        extractText = $(R.id.tv_extract);
        importText = $(R.id.tv_import_from_file);
        localList = $(R.id.rv_local_music);

        extractText.setOnClickListener(v -> {});

        importText.setOnClickListener(this::onImportClick);

        localList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        localAdapter = new SoundAdapter(mContext, Glide.with(this));
        localList.setAdapter(localAdapter);
        localAdapter.setOnItemClickListener(this::onLocalItemClick);
    }

    public void initView() {
        transaction = getChildFragmentManager().beginTransaction();

        $(R.id.iv_sure).setOnClickListener(this::onSureClick);
        sortList = $(R.id.rv_sort_sound);
        appBar = $(R.id.app_bar);
        nameText = $(R.id.tv_name);
        titleView = $(R.id.tvTitle);
        appBar.addOnOffsetChangedListener(this::onAppBarOffsetChanged);

        selectedTab = $(R.id.tv_selected_music);
        localTab = $(R.id.tv_local_music);

        // The selected-music tab is the initial state, with the cloud grid shown and the local
        // list not yet filled.
        selectedTab.setSelected(true); //Select selected music by default
        selectedTab.setOnClickListener(this::showSelectedTab);
        localTab.setOnClickListener(this::showLocalTab);
    }

    private void initCloudSorts() {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        sortList.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        sortAdapter = new MusicSortAdapter(Glide.with(this), getContext());
        sortAdapter.setOnItemClickListener(this::onSortItemClick);
        sortList.setAdapter(sortAdapter);
        // If either argument is empty, no SortModel is created, so onDestroy has nothing to
        // cancel.
        if (!TextUtils.isEmpty(musicType) && !TextUtils.isEmpty(musicData)) {
            cloudLoader = new SortModel(new SortModel.SortCallback() {
                @Override
                public void onSuccess(List sorts) {

                }

                @Override
                public void onSortsLoaded(ArrayList<ISortApi> sortModels) {
                    // Clearing first keeps repeated loads from adding duplicates; a null or empty
                    // result leaves the list empty and hides the grid through onFailed.
                    sortItems.clear();
                    if (sortModels != null && sortModels.size() > 0) {
                        sortItems.addAll(sortModels);
                    }
                    sortAdapter.setSorts(sortItems, 0);

                    if (sortItems.size() <= 0) {
                        onFailed();
                    }
                }

                @Override
                public void onItemsLoaded(List soundModels, String id) {

                }

                @Override
                public void onFailed() {
                    sortList.setVisibility(View.GONE);//hide
                }
            }, musicType, musicData, "cloud_music");
            cloudLoader.loadSorts();
        } else {
            sortList.setVisibility(View.GONE);
            sortItems.clear();
            sortAdapter.setSorts(sortItems, 0);
        }
    }

    private void onSortItemClick(int pos, Object obj) {
        showCloudSound((ISortApi) obj);
    }

    private void onSureClick(View v) {
        onBackPressed();
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The title shows once the scroll offset reaches or passes the bottom edge of nameText.
        // For example, with a height of 40 and a y of 20, it appears from offset -60 onward and
        // hides at any smaller scroll.
        if (Math.abs(verticalOffset) >= nameText.getHeight() + nameText.getY()) {
            $(R.id.tvTitle).setVisibility(View.VISIBLE);
        } else {
            $(R.id.tvTitle).setVisibility(View.GONE);
        }
    }

    private void showSelectedTab(View v) {
        selectedTab.setSelected(true);
        localTab.setSelected(false);
        localList.setVisibility(View.GONE);
        sortList.setVisibility(View.VISIBLE);

        localContainer.setVisibility(View.GONE);
        nameText.setText(getResources().getText(R.string.vecamera_selected_music));
        titleView.setText(getResources().getText(R.string.vecamera_selected_music));
    }

    private void showLocalTab(View v) {
        // Only an empty list triggers a permission request, so later switches to this tab reuse
        // the scanned list without scanning again.
        if (localMusicList == null || localMusicList.size() == 0) {
            helper.requestPermissions();
        }
        selectedTab.setSelected(false);
        localTab.setSelected(true);
        localList.setVisibility(View.VISIBLE);
        sortList.setVisibility(View.GONE);

        localContainer.setVisibility(View.VISIBLE);
        nameText.setText(getResources().getText(R.string.vecamera_local_music));
        titleView.setText(getResources().getText(R.string.vecamera_local_music));
    }

    private void onLocalRefresh() {
        reloadLocalMusic();
    }

    /**
     * First tries a direct file path for the Uri and uses it only if the file exists; otherwise,
     * or if that lookup throws, it falls back to querying the Uri as audio.
     */
    private void onFilePicked(Uri uri) {
        Context context = getContext();
        if (uri != null && context != null) {
            try {
                String path = UriPathUtils.getLegacyPath(context, uri);
                if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                    selectPath(path);
                } else {
                    resolveUriPath(uri);
                }
            } catch (Exception e) {
                Log.e(TAG, "onCreate: " + e.getMessage());
                resolveUriPath(uri);
            }
        }
    }

    private void onImportClick(View v) {
        openFilePicker();
    }

    private void onLocalItemClick(int pos, Object obj) {
        finishWithMusic((MusicItem) obj);
    }

    private void openFilePicker() {
        if (filePicker != null) {
            // Restricts the document picker to audio MIME types.
            filePicker.launch(new String[]{"audio/*"});
        }
    }

    private void resolveUriPath(Uri uri) {
        // A path from the query is used as is, without the existence check; an empty result only
        // shows a parsing-error toast and leaves the fragment open.
        String path = UriPathUtils.queryFilePath(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(path)) {
            selectPath(path);
            return;
        }
        Toast.makeText(getContext(), getString(R.string.vecamera_error_parsing), Toast.LENGTH_SHORT).show();
    }

    private void selectPath(String path) {
        MusicItem music = new MusicItem(path);
        finishWithMusic(music);
    }

    private void finishWithMusic(MusicItem music) {
        // With no callback set, a pick is dropped and the fragment stays open, since onBackPressed
        // is skipped as well.
        if (music != null && listener != null) {
            listener.onMusicPicked(music);
            onBackPressed();
        }
    }

    @Override
    public int onBackPressed() {
        // Playback is paused on both branches, whether only the cloud panel closes or the whole
        // picker is dismissed.
        localAdapter.pausePlayback();
        // Returns -2 after hiding the cloud panel and 0 after notifying onSure, so the caller can
        // tell a panel close from a full exit.
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            ($(R.id.ll_fragment)).setVisibility(View.GONE);
            return -2;
        } else {
            if (listener != null) {
                listener.onSure();
            }
            return 0;
        }
    }

    private void reloadLocalMusic() {
        // Clearing before reassigning empties the old list object as well, not just the reference.
        localMusicList.clear();
        localMusicList = MusicInfoUtils.scanLocalMusic(mContext);
        localAdapter.setSounds(localMusicList);
    }

    private void showCloudSound(ISortApi sort) {
        // Created and attached only once; later sort clicks reuse the same fragment and just give
        // it a new source, title and listener.
        if (cloudFragment == null) {
            cloudFragment = new CloudSoundFragment();
            transaction.replace(R.id.ll_fragment, cloudFragment);
            transaction.commitAllowingStateLoss();
        }

        if (selectedId == null) {
            selectedId = sort.getId();
        }

        // Uses the same data string and "cloud_music" tag that the SortModel in initCloudSorts was
        // built with.
        cloudFragment.setSource(sort.getId(), musicData, "cloud_music");
        cloudFragment.setTitle(sort.getName());
        cloudFragment.setListener(new CloudSoundFragment.OnSoundListener() {
            @Override
            public void onSoundSelected(MusicItem model) {
                finishWithMusic(model);
            }

            @Override
            public void onComplete() {
                // When the child fragment reports completion, only the panel is hidden, and the
                // picker stays open.
                $(R.id.ll_fragment).setVisibility(View.GONE);
            }
        });

        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cloudLoader exists only when both arguments were non-empty, so the null check covers the
        // case where no loading began.
        if (cloudLoader != null) {
            cloudLoader.cancel();
        }
    }

    /**
     * The host implements this interface to receive a chosen MusicItem through onMusicPicked, and
     * onSure when the picker is closed without hiding the cloud panel.
     */
    public interface MusicCallback {
        void onMusicPicked(MusicItem music);

        void onSure();
    }

}
