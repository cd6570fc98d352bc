/*
 * Presents music to pick from in two panes: a two-column grid of cloud music categories, and a
 * single-column list of local music files. The category list is fetched by a remote loader started
 * in onCreateView, and its callback fills the grid adapter and the names list. Tapping a category
 * opens a CloudSoundFragmentNew in the flData container. The local list is rebuilt on a pool
 * thread on each reloadMusic call (at view setup and on every onResume), which posts messages so
 * the adapter is cleared and refilled on the main thread. A pick in either pane goes to the
 * listener given to setOnMusicSelectedListener and pauses the host's playback.
 */
package com.dalrivio.publik.fragment.music;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.publik.EditorOperations;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MusicDataAdapter;
import com.dalrivio.publik.adapter.MusicListModel;
import com.dalrivio.publik.adapter.MusicSortAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.IMusicApi;
import com.dalrivio.publik.model.MusicItem;
import com.dalrivio.publik.model.MusicItems;
import com.dalrivio.publik.model.MyMusicInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.MixFactorProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFragmentExNew extends BaseFragment {
    private RecyclerView localRecycler;
    private MusicDataAdapter localMusicAdapter;
    private MusicItems musicItems;
    private MixFactorProvider soundManager;
    private SoundSelectionFragment.SoundCallback selectionListener;
    private String newMusicUrl;
    /**
     * Passed to each opened category fragment as its search address.
     */
    private String soundUrl = null;
    /**
     * Address the category loader uses to fetch the category list; stays null when no arguments
     * were given.
     */
    private String soundTypeUrl = null;
    /**
     * Category names, index-aligned with the grid adapter's items; empty until the loader callback
     * replaces it.
     */
    private ArrayList<String> sortNames = new ArrayList<>();
    private com.dalrivio.publik.remote.MusicListModel cloudMusicLoader;
    private UIConfiguration uiConfig;
    private RecyclerView musicRecycler;
    private MusicSortAdapter sortAdapter;//列表适配器
    private RadioButton selectedButton,//已选标签按钮
            localButton;//本地标签按钮
    private TextView titleView,//标题
            cancelView,//返回按钮
            sortNameView;//分类名称
    private String localMusicTitle = null;
    private EditorOperations playbackController;
    /**
     * An empty string means nothing is selected; the handler resets it to empty when the file it
     * names no longer exists.
     */
    private String selectedPath = "";//已选中的路径
    /**
     * Replaced by a fresh list on every background load and handed to the main thread as the
     * message object.
     */
    private ArrayList<MusicListModel.MusicListItem> musicItemList = new ArrayList<>();
    /**
     * Every row of a load gets the same position value, which the loader sets to 2.
     */
    private int itemPosition = 0;
    /**
     * Counts up from 0 per load, so the header gets id 0 and local rows get 1, 2, 3 and so on.
     */
    private int itemId = 0;
    /**
     * Only typeHeader is used here, for the section title row; local music rows use type 0.
     */
    private final int typeHeader = 1, typeLocal = 2, typeCloud = 3;


    /**
     * The configuration travels in the arguments under "uiconfig" so onAttach can read it back
     * after recreation.
     */
    public static MusicFragmentExNew newInstance(UIConfiguration configuration) {
        Bundle bundle = new Bundle();
        MusicFragmentExNew photoFragment = new MusicFragmentExNew();
        bundle.putParcelable("uiconfig", configuration);
        photoFragment.setArguments(bundle);
        return photoFragment;
    }

    private void initView() {
        //已选
        selectedButton = $(R.id.btn_selected);
        //标题
        titleView = $(R.id.tvTitle);
        //分类名称
        sortNameView = $(R.id.tvSortName);
        //返回
        cancelView = $(R.id.tvCancel);
        //本地
        localButton = $(R.id.btn_local);
        cancelView.setOnClickListener(this::onCancelClick);
        selectedButton.setOnClickListener(this::onSelectedClick);
        localButton.setOnClickListener(this::onLocalClick);

        initCloudList();
        initLocalList();
    }

    /**
     * The clear message is queued before the load starts, and the load posts its data later, so on
     * the main thread the clear always runs before the new data is set.
     */
    private void reloadMusic() {
        mainHandler.sendEmptyMessage(1); //清空后再重新加载所有音乐
        // loadMusicInBackground is synchronized, so overlapping reloads, such as one from view
        // setup and one from onResume, run one after the other instead of interleaving on the
        // shared list and counters.
        ThreadPoolUtils.executeEx(this::loadMusicInBackground);
    }

    /**
     * A new loader is made on each call and kept in the field so onDestroy can cancel it; results
     * arrive through cloudListener.
     */
    private void loadCloudMusic() {
        cloudMusicLoader = new com.dalrivio.publik.remote.MusicListModel(this.cloudListener);
        cloudMusicLoader.loadMusicListByType(soundTypeUrl, "cloud_music");
    }

    /**
     * 初始化本地音乐列表
     */
    private void initLocalList() {
        localMusicTitle = getString(R.string.local_music);
        musicItems = new MusicItems(getContext());
        localRecycler = $(R.id.flLocal);
        localRecycler.setLayoutManager(new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false));
        localMusicAdapter = new MusicDataAdapter(getContext(), Glide.with(mContext));
        // Picking a local track switches back to the selected pane, forwards the pick, and pauses
        // the editor's playback.
        localMusicAdapter.setSelectionListener(new SoundSelectionFragment.SoundCallback() {
            @Override
            public void onSoundSelected(AudioMusicInfo info) {
                selectedButton.setChecked(true);
                localButton.setChecked(false);
                $(R.id.rv_music).setVisibility(View.VISIBLE);
                $(R.id.flLocal).setVisibility(View.GONE);
                if (null != selectionListener) {
                    selectionListener.onSoundSelected(info);
                }
                playbackController.pause();
            }

            @Override
            public void onCancel() {
            }
        });

        localRecycler.setAdapter(localMusicAdapter);
        // Shows the title only once the app bar has scrolled above its rest position; for example,
        // a getY of -40 makes it visible and 0 hides it.
        localRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if ($(R.id.appbar).getY() >= 0) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }
        });
        // First fill of the local list; onResume triggers another.
        reloadMusic();
    }

    /**
     * 初始化云音乐分类列表
     */
    private void initCloudList() {
        musicRecycler = $(R.id.rv_music);
        musicRecycler.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        sortAdapter = new MusicSortAdapter(mContext, Glide.with(mContext));
        // Each tap builds a new category fragment in flData; that fragment hides the container and
        // removes itself on either a pick or a cancel.
        sortAdapter.setListener(new ValueListener() {
            @Override
            public void onValueChanged(int position, Object object) {
                $(R.id.flData).setVisibility(View.VISIBLE);
                CloudSoundFragmentNew cloudFragment = new CloudSoundFragmentNew();
                cloudFragment.setSelectListener(new SoundSelectionFragment.SoundCallback() {
                    @Override
                    public void onSoundSelected(AudioMusicInfo info) {
                        if (null != selectionListener) {
                            selectionListener.onSoundSelected(info);
                        }
                        $(R.id.flData).setVisibility(View.GONE);
                        removeFragment(cloudFragment);
                        playbackController.pause();
                    }

                    @Override
                    public void onCancel() {
                        $(R.id.flData).setVisibility(View.GONE);
                        removeFragment(cloudFragment);
                    }
                });
                // The tapped position indexes sortNames, so this depends on the names and the
                // adapter's items arriving in the same order from one callback.
                cloudFragment.setSearchParams(sortNames.get(position), soundUrl, "cloud_music");
                changeFragment(R.id.flData, cloudFragment, false, true);
            }
        });

        musicRecycler.setAdapter(sortAdapter);
        musicRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if ($(R.id.appbar).getY() >= 0) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }
        });
    }

    /**
     * Runs on a pool thread and builds one header row followed by one row per local music item.
     */
    private synchronized void loadMusicInBackground() {
        itemPosition = 0;
        itemId = 0;
        musicItemList = new ArrayList<>();

        // The two increments leave itemPosition at 2, which the header and every local row share.
        itemPosition += 1;

        itemPosition += 1;

        MusicListModel.MusicListItem localTitle = new MusicListModel.MusicListItem();
        localTitle.info = null;
        localTitle.type = typeHeader;
        localTitle.title = localMusicTitle;
        // Tag 2 is shared by the header and the local rows.
        localTitle.tag = 2;
        localTitle.position = itemPosition;
        localTitle.id = itemId++;

        if (localMusicAdapter != null) {
            localMusicAdapter.addPendingItem(localTitle);
        }
        musicItemList.add(localTitle);
        appendLocalMusic(1, null);

        // Message 2 hands the finished list to the adapter; message 3 is received but does
        // nothing.
        mainHandler.obtainMessage(2, musicItemList).sendToTarget();
        mainHandler.sendEmptyMessage(3);
    }

    /**
     * Returns to the selected pane, releases the local preview player, then pauses and applies the
     * editor's changes.
     */
    private void onCancelClick(View view) {
        selectedButton.setChecked(true);
        localButton.setChecked(false);
        $(R.id.rv_music).setVisibility(View.VISIBLE);
        $(R.id.flLocal).setVisibility(View.GONE);
        //停止
        if (localMusicAdapter != null) {
            localMusicAdapter.releasePlayer();
        }
        playbackController.pause();
        playbackController.applyChanges();
    }

    /**
     * The two tab handlers set both title texts and show exactly one of the two panes.
     */
    private void onSelectedClick(View view) {
        titleView.setText(getResources().getString(R.string.vepub_splice_selected_music));
        sortNameView.setText(getResources().getString(R.string.vepub_splice_selected_music));
        $(R.id.flLocal).setVisibility(View.GONE);
        $(R.id.rv_music).setVisibility(View.VISIBLE);
    }

    private void onLocalClick(View view) {
        titleView.setText(getResources().getString(R.string.vepub_splice_local_music));
        sortNameView.setText(getResources().getString(R.string.vepub_splice_local_music));
        $(R.id.flLocal).setVisibility(View.VISIBLE);
        $(R.id.rv_music).setVisibility(View.GONE);

    }

    /**
     * 设置监听方法
     */
    public void setOnMusicSelectedListener(SoundSelectionFragment.SoundCallback listener) {
        this.selectionListener = listener;
    }

    /**
     * 刷新主线程ui
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    localMusicAdapter.clearAll();
                    break;
                case 2:
                    // For example, if selectedPath named a file that has since been deleted, it
                    // becomes empty so the adapter is not told to mark a missing file.
                    if (!TextUtils.isEmpty(selectedPath) && !new File(selectedPath).exists()) {
                        selectedPath = "";
                    }
                    localMusicAdapter.setData((ArrayList<MusicListModel.MusicListItem>) msg.obj, selectedPath);
                    break;
                case 3:
                    break;
            }
        }

        ;
    };

    /**
     * 加载本地音乐并加入adapter
     *
     * @param localList 要增加到musicItems的音乐列表
     */
    private void appendLocalMusic(int type, ArrayList<String> localList) {
        // Refills musicItems first, then wraps each entry as a list row carrying the current
        // position and the next id.
        musicItems.loadMusicItems(type, localList);
        for (int i = 0; i < musicItems.size(); i++) {
            final MusicItem info = musicItems.get(i);
            // A null entry is skipped without using up an id.
            if (info == null) {
                continue;
            }
            // WebMusicInfo only carries the local path, name and duration into the MyMusicInfo the
            // adapter row holds.
            WebMusicInfo tempInfo = new WebMusicInfo();
            tempInfo.setLocalPath(info.getPath());
            tempInfo.setMusicName(info.getTitle());
            tempInfo.setDuration(info.getDuration());
            MusicListModel.MusicListItem music = new MusicListModel.MusicListItem();
            MyMusicInfo myInfo = new MyMusicInfo(tempInfo);
            music.info = myInfo;
            music.tag = 2;
            // Type 0 marks a music row, as opposed to the header's type 1.
            music.type = 0;
            music.position = itemPosition;
            music.id = itemId++;

            if (localMusicAdapter != null) {
                localMusicAdapter.addPendingItem(music);
            }
            musicItemList.add(music);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement both EditorOperations and ConfigProvider, or these
        // casts throw ClassCastException.
        this.playbackController = (EditorOperations) context;
        this.soundManager = ((ConfigProvider) context).getMixFactorProvider();
        // Without arguments the URL fields stay null, and the category load then runs with a null
        // address.
        if (getArguments() != null) {
            uiConfig = getArguments().getParcelable("uiconfig");
            // newMusicUrl in the configuration must be non-null here, since trim is called on it.
            newMusicUrl = uiConfig.newMusicUrl.trim();
            soundTypeUrl = uiConfig.soundTypeUrl;
            soundUrl = uiConfig.soundUrl;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vepub_music_fragment_new, container, false);
        initView();
        // The category load starts after initView, because its callback writes into the grid
        // adapter created there.
        loadCloudMusic();
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localMusicAdapter != null) {
            localMusicAdapter.releasePlayer();
        }
        cloudMusicLoader.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 停止播放
     */
    @Override
    public void onPause() {
        // Stops any local preview before the fragment leaves the foreground.
        if (localMusicAdapter != null) localMusicAdapter.stopPlayback();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up files added while away; on first display this follows
        // the load from initLocalList, and the synchronized loader runs the two in turn.
        reloadMusic();
    }

    /**
     * 监听云音乐分类数据
     */
    private com.dalrivio.publik.remote.MusicListModel.MusicCallback cloudListener = new com.dalrivio.publik.remote.MusicListModel.MusicCallback() {
        @Override
        public void onMusicIdsLoaded(ArrayList<String> list, ArrayList<IMusicApi> typeList) {
            // Names and adapter items are replaced together so that a tap's position keeps
            // matching its name.
            sortNames = list;
            sortAdapter.setItems(typeList, -1);
        }

        @Override
        public void onMusicLoaded(ArrayList<IMusicApi> musicList) {
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onSuccess(List list) {
        }
    };

}
