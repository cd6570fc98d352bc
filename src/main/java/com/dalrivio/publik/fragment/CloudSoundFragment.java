/*
 * Shows web audio search results as a paged list with pull-to-refresh and load-more. Loader
 * callbacks record the page counters, append results to webMusics and post MSG_PAGE_LOADED. The
 * handler then either requests another page or rebuilds the rows and hands them to the adapter.
 * buildItems posts MSG_CLEAR before filling items and MSG_UPDATE_LIST after, so the adapter is
 * cleared and then refilled in queue order. The query fields from setQuery are read when
 * onCreateView starts the first request.
 */
package com.dalrivio.publik.fragment;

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

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MusicListAdapter;
import com.dalrivio.publik.music.loader.WebMusicLoader;
import com.dalrivio.publik.model.MyMusicInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.ui.MyRefreshLayout;
import com.dalrivio.publik.utils.DialogToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudSoundFragment extends BaseV4Fragment {

    private MusicListAdapter adapter;
    /**
     * Message codes for the handler below; each posted message is processed later on the handler's
     * looper, not inline.
     */
    private final int MSG_CLEAR = 1;
    private final int MSG_UPDATE_LIST = 2;
    private final int MSG_PAGE_LOADED = 3;

    private WebMusicLoader musicLoader;
    private OnCompleteListener completeListener;
    /**
     * Stays true until the first non-empty list is shown; then the complete listener, or else the
     * dialog dismissal, runs once.
     */
    private boolean pendingAutoPlay = true;
    /**
     * Makes the first MSG_PAGE_LOADED fetch one extra page before building rows; refreshList sets
     * it again.
     */
    private boolean isFirstLoad = true;
    private String category;

    /**
     * Both counters are 1-based; the loader callback overwrites them, and failures step
     * currentPage back, never below 1.
     */
    private int totalPages;
    private int currentPage;
    private MyRefreshLayout refreshLayout;
    private RelativeLayout loadingLayout;
    private String keyword;

    private ArrayList<MusicListAdapter.Item> items = new ArrayList<>();

    /**
     * sectionIndex stays 0; itemIndex numbers rows from 0 on each rebuild.
     */
    private int sectionIndex = 0;
    private int itemIndex = 0;
    private ListView listView;
    /**
     * Cleared during MSG_UPDATE_LIST when the file it names no longer exists.
     */
    private String selectedPath = "";
    private String mediaType = "audio";
    /**
     * Results gathered across all loaded pages; only refreshList and resetAndLoad clear it.
     */
    private ArrayList<WebMusicInfo> webMusics = new ArrayList<>();

    public CloudSoundFragment() {
        tag = "CloudSoundFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is built here so it exists before onCreateView starts the first request.
        musicLoader = new WebMusicLoader(getActivity(),
                new WebMusicLoader.LoadCallback<WebMusicInfo>() {
                    @Override
                    public void onLoaded(List<WebMusicInfo> list, int page, int totalPages) {
                        CloudSoundFragment.this.currentPage = page;
                        CloudSoundFragment.this.totalPages = totalPages;
                        if (list != null) {
                            webMusics.addAll(list);
                        }
                        findViewOrNull(R.id.tv_loading_error).setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        handler.sendEmptyMessage(MSG_PAGE_LOADED);
                    }

                    @Override
                    public void onLoaded(List list) {
                        findViewOrNull(R.id.tv_loading_error).setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        handler.sendEmptyMessage(MSG_PAGE_LOADED);
                    }

                    @Override
                    public void onError() {
                        findViewOrNull(R.id.tv_loading_error).setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        handler.sendEmptyMessage(MSG_PAGE_LOADED);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_ve_mysound_layout, container, false);
        initList(getActivity());
        return rootView;
    }

    /**
     * The refresh layout must be bound before resetAndLoad, because MSG_PAGE_LOADED handling calls
     * methods on refreshLayout.
     */
    private void initList(Context context) {
        listView = (ListView) findView(R.id.expandable_mymusic);
        listView.setOnItemClickListener(this::onItemClick);
        adapter = new MusicListAdapter(context);
        adapter.setSelectionListener(selectionListener);
        listView.setAdapter(adapter);
        bindRefreshLayout();
        resetAndLoad();
    }


    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onItemClick(view, position, false);
    }

    /**
     * Load-more and pull-to-refresh both end up in requestPage, and their results arrive through
     * the same MSG_PAGE_LOADED path.
     */
    private void bindRefreshLayout() {
        refreshLayout = (MyRefreshLayout) findView(R.id.swipe_sound);
        loadingLayout = (RelativeLayout) findView(R.id.rv_loading);
        refreshLayout.setOnLoadListener(this::loadNextPage);
        refreshLayout.setOnRefreshListener(this::refreshList);
    }

    /**
     * With totalPages 3 and currentPage 2, page 3 is requested; once they are equal the indicator
     * stops and noLoad is called.
     */
    private void loadNextPage() {
        if (totalPages > currentPage) {
            currentPage++;
            requestPage();
        } else {
            refreshLayout.setLoading(false);
            refreshLayout.noLoad();
        }
    }

    /**
     * totalPages is not reset here; the next loader reply overwrites it. With isFirstLoad set, up
     * to two pages are fetched again.
     */
    private void refreshList() {
        webMusics.clear();
        currentPage = 1;
        isFirstLoad = true;
        requestPage();
    }

    /**
     * onUpPromat is shown only while more pages remain to load.
     */
    private void finishLoading() {
        refreshLayout.setLoading(false);
        refreshLayout.setRefreshing(false);
        if (totalPages > currentPage) {
            refreshLayout.onUpPromat();
        }
    }

    /**
     * Only stores the query and resets the counters; it neither clears webMusics nor sends a
     * request.
     */
    public void setQuery(String keyword, String category, String mediaType) {
        this.keyword = keyword;
        this.category = category;
        currentPage = 1;
        this.mediaType = mediaType;
        totalPages = 1;
    }

    private void resetAndLoad() {
        webMusics.clear();
        currentPage = 1;
        totalPages = 1;
        requestPage();
    }

    private void requestPage() {
        // Without a network connection no request is sent, so the page is stepped back and
        // MSG_PAGE_LOADED is posted here to reset the refresh or load-more indicator.
        if (CoreUtils.checkNetworkInfo(getActivity()) != CoreUtils.UNCONNECTED) {
            musicLoader.loadPage(category, mediaType, keyword, currentPage);
        } else {
            if (currentPage > 1) {
                currentPage--;
            }
            handler.sendEmptyMessage(MSG_PAGE_LOADED);
        }

    }

    /**
     * Rebuilds every row from webMusics, wrapping each result in a MyMusicInfo; prepareItem is
     * skipped while the adapter is null.
     */
    private void buildItems() {
        handler.sendEmptyMessage(MSG_CLEAR);
        items.clear();
        sectionIndex = 0;
        itemIndex = 0;
        if (webMusics.size() > 0) {
            for (int i = 0; i < webMusics.size(); i++) {
                MusicListAdapter.Item item = new MusicListAdapter.Item();
                item.musicInfo = new MyMusicInfo(webMusics.get(i));
                item.type = 0;
                item.viewType = 1;
                item.sectionIndex = sectionIndex;
                item.itemIndex = itemIndex++;
                if (adapter != null) {
                    adapter.prepareItem(item);
                }
                items.add(item);
            }
        }
        handler.sendEmptyMessage(MSG_UPDATE_LIST);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR:
                    if (!getActivity().isDestroyed()) {
                        adapter.clearItems();
                    }
                    break;
                case MSG_UPDATE_LIST:
                    if (getActivity().isDestroyed()) {
                        break;
                    }
                    adapter.setLoading(false);
                    // A non-empty selectedPath whose file is gone is dropped so the adapter is not
                    // given a missing selection.
                    if (!TextUtils.isEmpty(selectedPath)
                            && !new File(selectedPath).exists()) {
                        selectedPath = "";
                    }
                    adapter.setItems(items, selectedPath);
                    adapter.bindListView(listView);
                    // An empty result keeps pendingAutoPlay set, so the completion step waits for
                    // the first list that has rows.
                    if (pendingAutoPlay && items.size() > 0) {
                        if (completeListener != null) {
                            completeListener.onComplete();
                        } else {
                            DialogToastHelper.dismissDialog();
                        }
                        pendingAutoPlay = false;
                    }
                    break;
                case MSG_PAGE_LOADED:
                    if (getActivity().isDestroyed()) {
                        break;
                    }
                    // On the first load one more page is fetched before the list is built
                    if (isFirstLoad) {
                        // For example, page 1 of 4 on first load sets currentPage 2 and requests
                        // it; the reply arrives with isFirstLoad already false and builds the
                        // list. With a single page the list is built at once and load-more is
                        // turned off.
                        if (totalPages > currentPage) {
                            currentPage++;
                            requestPage();
                        } else {
                            buildItems();
                            refreshLayout.setLoading(false);
                            refreshLayout.noLoad();
                        }
                        isFirstLoad = false;
                    } else {
                        buildItems();
                        finishLoading();
                    }
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onResume();
        }
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.onPause();
        }
        super.onPause();
    }

    /**
     * Rebuilding here shows rows from results already in webMusics without sending a new request.
     */
    @Override
    public void onStart() {
        super.onStart();
        adapter.prepare();
        adapter.onStart();
        buildItems();
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            adapter.onStop();
        }
        super.onStop();
    }

    /**
     * Cancels in-flight loads so their callbacks do not touch views that are being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicLoader != null) {
            musicLoader.cancel();
        }
    }

    @Override
    public void onDestroy() {
        if (musicLoader != null) {
            musicLoader.cancel();
        }
        // Pending messages are removed so none reaches the adapter after its onDestroy.
        handler.removeMessages(MSG_CLEAR);
        handler.removeMessages(MSG_UPDATE_LIST);
        handler.removeMessages(MSG_PAGE_LOADED);
        if (adapter != null) adapter.onDestroy();
        super.onDestroy();
    }

    /**
     * The listener is invoked at most once, when the first non-empty list is shown.
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Read once in initList when the adapter is created, so setSoundCallback must come before
     * onCreateView to reach the adapter.
     */
    private SoundSelectionFragment.SoundCallback selectionListener;

    public void setSoundCallback(SoundSelectionFragment.SoundCallback selectionListener) {
        this.selectionListener = selectionListener;
    }

}
