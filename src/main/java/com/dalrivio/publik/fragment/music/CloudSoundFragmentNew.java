/*
 * Pages through an online sound list using WebMusicLoader and shows it in a ListView through
 * MusicListAdapter, with pull-to-refresh and load-more. Loader callbacks update the page counters,
 * append results to musicList, and send MSG_LOAD_DONE. The handler then either fetches one more
 * page straight away on the first load or rebuilds the adapter items. rebuildItems queues a clear
 * followed by a refresh that restores the selected path and fires the one-time completion.
 * setSearchParams must run before the view is created, because initList starts loading with those
 * values, and lifecycle events are forwarded to the adapter.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivio.publik.music.loader.WebMusicLoader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MusicListAdapter;
import com.dalrivio.publik.fragment.BaseV4Fragment;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.MyMusicInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.ui.MyRefreshLayout;
import com.dalrivio.publik.utils.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudSoundFragmentNew extends BaseV4Fragment {
    /**
     * The media type sent to the loader; setSearchParams replaces this default.
     */
    private String mediaTypeName = "audio";
    private RelativeLayout loadingView;
    /**
     * Rebuilt in full from musicList by rebuildItems; never appended to directly.
     */
    private ArrayList<MusicListAdapter.Item> items = new ArrayList<>();
    private ListView listView;
    private int mediaType;
    private ArrayList<WebMusicInfo> musicList = new ArrayList<>();
    private MyRefreshLayout refreshLayout;
    /**
     * One-based page counters. More pages are requested only while totalPages exceeds currentPage,
     * and each successful load overwrites both with the loader's values.
     */
    private int currentPage;
    private int totalPages;
    private MusicListAdapter soundAdapter;
    private TextView cancelView;
    private TextView titleView;
    private TextView backView;
    private String category;
    private String keyword;
    /**
     * Highlighted entry in the adapter; cleared on refresh if that file no longer exists on disk.
     */
    private String selectedPath = "";
    private int itemPosition = 0;
    private int itemId = 0;
    /**
     * True until the first MSG_LOAD_DONE is handled, and set again by pull-to-refresh.
     */
    private boolean firstLoad = true;
    private WebMusicLoader loader;
    private final int MSG_SHOW_LOADING = 1;
    private final int MSG_REFRESH_LIST = 2;
    private final int MSG_LOAD_DONE = 3;
    /**
     * Every case first checks that the activity is not destroyed, so late loader callbacks do not
     * touch a dead list.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_SHOW_LOADING:
                    if (!getActivity().isDestroyed()) {
                        soundAdapter.clearItems();
                    }
                    break;
                case MSG_REFRESH_LIST:
                    if (!getActivity().isDestroyed()) {
                        soundAdapter.setLoading(false);
                        if (!TextUtils.isEmpty(selectedPath)) {
                            File file = new File(selectedPath);
                            if (!file.exists()) {
                                selectedPath = "";
                            }
                        }
                        
                        soundAdapter.setItems(items, selectedPath);
                        soundAdapter.bindListView(listView);
                        // Completion fires once, on the first refresh with at least one item.
                        // Without a listener, the shared dialog is dismissed instead.
                        if (pendingComplete && items.size() > 0) {
                            if (CloudSoundFragmentNew.this.completeListener != null) {
                                CloudSoundFragmentNew.this.completeListener.onComplete();
                            } else {
                                DialogUtils.dismissDialog();
                            }
                            pendingComplete = false;
                        }
                    }
                    break;
                case MSG_LOAD_DONE:
                    if (!getActivity().isDestroyed()) {
                        // On the first load, if more pages exist, the next page is fetched
                        // straight away, and the first page is not shown until that second load
                        // finishes. For example, with total 3 and current 1, page 2 is requested,
                        // and its result goes down the else branch. Since firstLoad is cleared
                        // either way, only one page is ever chained automatically.
                        if (firstLoad) {
                            if (totalPages > currentPage) {
                                currentPage++;
                                requestPage();
                            } else {
                                rebuildItems();
                                refreshLayout.setLoading(false);
                                refreshLayout.setRefreshing(false);
                                refreshLayout.noLoad();
                            }
                            firstLoad = false;
                        } else {
                            rebuildItems();
                            finishLoading();
                        }
                    }
            }
            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });
    private CompleteListener completeListener;
    private boolean pendingComplete = true;
    private SoundSelectionFragment.SoundCallback selectListener;
    
    /**
     * Offline, this stops the load-more spinner without advancing the page. At the last page it
     * also tells the layout there is nothing more to load.
     */
    private void loadNextPage() {
        if (totalPages > currentPage) {
            if (CoreUtils.checkNetworkInfo(getActivity()) == CoreUtils.UNCONNECTED) {
                refreshLayout.setLoading(false);
                return;
            }
            ++currentPage;
            requestPage();
        } else {
            refreshLayout.setLoading(false);
            refreshLayout.noLoad();
        }
    }
    
    /**
     * Pull-to-refresh discards the loaded list and restarts from page 1 in first-load mode, so a
     * second page may be chained again.
     */
    private void reload() {
        musicList.clear();
        currentPage = 1;
        firstLoad = true;
        requestPage();
    }
    
    /**
     * Used at view creation; unlike reload, it keeps musicList and does not set firstLoad.
     */
    private void resetAndLoad() {
        currentPage = 1;
        totalPages = 1;
        requestPage();
    }
    
    private void finishLoading() {
        refreshLayout.setLoading(false);
        refreshLayout.setRefreshing(false);
        // The prompt shows only while pages remain.
        if (totalPages > currentPage) {
            refreshLayout.onUpPromat();
        }
    }
    
    /**
     * MSG_SHOW_LOADING is queued before MSG_REFRESH_LIST, so the adapter is cleared before the new
     * items are set. Every item gets section 0 and a running index starting at 0.
     */
    private void rebuildItems() {
        messageHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        items.clear();
        itemPosition = 0;
        itemId = 0;
        if (musicList.size() > 0) {
            for(int i = 0; i < musicList.size(); ++i) {
                MusicListAdapter.Item item = new MusicListAdapter.Item();
                item.musicInfo = new MyMusicInfo(musicList.get(i));
                item.type = 0;
                item.viewType = 1;
                item.sectionIndex = itemPosition;
                item.itemIndex = itemId++;
                if (soundAdapter != null) {
                    soundAdapter.prepareItem(item);
                }
                
                items.add(item);
            }
        }
        
        messageHandler.sendEmptyMessage(MSG_REFRESH_LIST);
    }
    
    /**
     * Offline, nothing is requested and no callback follows.
     */
    private void requestPage() {
        if (CoreUtils.checkNetworkInfo(getActivity()) != CoreUtils.UNCONNECTED) {
            loader.loadPage(keyword, mediaTypeName, category, currentPage);
        }
    }
    
    /**
     * The adapter and refresh listeners are set up before resetAndLoad, so the first results have
     * somewhere to go.
     */
    private void initList(Context context) {
        listView = $(R.id.expandable_mymusic);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        soundAdapter = new MusicListAdapter(context);
        soundAdapter.setSelectionListener(selectListener);
        listView.setAdapter(soundAdapter);
        initRefreshLayout();
        resetAndLoad();
        backView = $(R.id.tvBack);
        cancelView = $(R.id.tvCancel);
        titleView = $(R.id.tvTitle);
        titleView.setVisibility(View.GONE);
        $(R.id.ivSearch).setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(v -> onBackClicked(v));
    }
    
    private void initRefreshLayout() {
        refreshLayout = $(R.id.swipe_sound);
        loadingView = $(R.id.rv_loading);
        refreshLayout.setOnLoadListener(() -> loadNextPage());
        refreshLayout.setOnRefreshListener(() -> reload());
    }
    
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        soundAdapter.onItemClick(view, position, false);
    }
    
    private void onBackClicked(View view) {
        if (selectListener != null)
            selectListener.onCancel();
    }
    
    public CloudSoundFragmentNew() {
        tag = "CloudSoundFragment";
    }
    
    public void setSelectListener(SoundSelectionFragment.SoundCallback selectListener) {
        this.selectListener = selectListener;
    }
    
    /**
     * Resets both page counters but neither clears musicList nor starts a load.
     */
    public void setSearchParams(String category, String keyword, String mediaTypeName) {
        this.category = category;
        this.keyword = keyword;
        currentPage = 1;
        this.mediaTypeName = mediaTypeName;
        totalPages = 1;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callbacks update views and fields, then hand list work to messageHandler through
        // MSG_LOAD_DONE.
        loader = new WebMusicLoader(getActivity(), new WebMusicLoader.LoadCallback<WebMusicInfo>() {
            @Override
            public void onLoaded(List<WebMusicInfo> list) {
                loadingView.setVisibility(View.GONE);
                messageHandler.sendEmptyMessage(MSG_LOAD_DONE);
            }
            
            @Override
            public void onError() {
                findViewById(R.id.tv_loading_error).setVisibility(View.VISIBLE);
                // Rolls back the page a failed load-more had advanced, so the next attempt asks
                // for the same page. For example, current 3 fails and becomes 2.
                if (currentPage > 1) {
                    currentPage--;
                }
                messageHandler.sendEmptyMessage(MSG_LOAD_DONE);
            }
            
            @Override
            public void onLoaded(List<WebMusicInfo> list, int pages, int total) {
                currentPage = pages;
                totalPages = total;
                if (list != null) {
                    musicList.addAll(list);
                }
                
                loadingView.setVisibility(View.GONE);
                messageHandler.sendEmptyMessage(MSG_LOAD_DONE);
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_ve_mysound_new_layout, container, false);
        initList(getActivity());
        return rootView;
    }
    
    /**
     * Pending messages are removed so the handler does not reach the adapter after it has been
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (loader != null) {
            loader.cancel();
        }
        
        messageHandler.removeMessages(MSG_SHOW_LOADING);
        messageHandler.removeMessages(MSG_REFRESH_LIST);
        messageHandler.removeMessages(MSG_LOAD_DONE);
        if (soundAdapter != null) {
            soundAdapter.onDestroy();
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loader != null) {
            loader.cancel();
        }
    }
    
    @Override
    public void onPause() {
        if (soundAdapter != null) {
            soundAdapter.onPause();
        }
        
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (soundAdapter != null) {
            soundAdapter.onResume();
        }
        
    }
    
    /**
     * Rebuilds items from the musicList already held, so the list reappears after a stop and start
     * without a new request.
     */
    @Override
    public void onStart() {
        super.onStart();
        soundAdapter.onStart();
        soundAdapter.prepare();
        rebuildItems();
    }
    
    @Override
    public void onStop() {
        if (soundAdapter != null) {
            soundAdapter.onStop();
        }
        
        super.onStop();
    }
    
    public interface CompleteListener {
        void onComplete();
    }
}
