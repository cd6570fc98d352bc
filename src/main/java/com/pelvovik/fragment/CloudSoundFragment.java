/*
 * Lists online music for a keyword, media key and request type, and fetches it page by page
 * through a SortModelEx loader. The pages build up in musicList and are pushed to a SoundAdapter.
 * When scrolling settles within ten rows of the end, the next page is requested. The shared fields
 * currentPage, totalPages and isLoading track paging. Picking an item that exists locally produces
 * an AudioMusicInfo built from the adapter's selected range. The scroll listener is attached only
 * between onResume and onPause. Search parameters set before the view exists are used by the first
 * load in onCreateView.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SoundAdapter;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.listener.MusicCallback;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.pelvovik.model.SortModelEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线音乐fragment
 *
 */
public class CloudSoundFragment extends BaseV4Fragment {
    private TextView titleView;
    /**
     * 标题
     */
    private String title;
    /**
     * 是否为音频特效目录
     */
    private boolean isAudioEffect = false;
    /**
     * 媒体key
     */
    private String mediaKey;
    /**
     * 请求类型
     */
    private String musicType = "audio";
    /**
     * query的关键字
     */
    private String keyword;
    private MusicCallback selectListener;
    private OnMusicLoadListener onLoadListener;
    private SortModelEx musicLoader;
    private RecyclerView recyclerView;
    private SoundAdapter soundAdapter;
    /**
     * Holds all pages loaded so far. It is cleared at the start of each load and when the user
     * cancels.
     */
    private ArrayList<WebMusicInfo> musicList = new ArrayList<>();
    /**
     * Paging is still possible while totalPages is greater than currentPage.
     */
    private int totalPages;
    private int currentPage;
    /**
     * 是否是第一次query
     */
    private boolean firstQuery = true;
    /**
     * 是否需要通知加载
     */
    private boolean needsNotify = true;
    /**
     * Handles row taps in the adapter. It scrolls a bottom-edge row into view and reports picks
     * whose file exists.
     */
    private SoundAdapter.OnItemSelectListener soundItemListener = new SoundAdapter.OnItemSelectListener<WebMusicInfo>() {
        private void scrollToPosition(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onItemSelected(int position) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Only the last visible row, when more rows follow it, gets a smooth scroll, posted
            // 100 ms later. Rows higher in the list do not scroll.
            if (position == lastVisibleItem && position + 1 < soundAdapter.getItemCount()) {
                recyclerView.postDelayed(() -> {
                    scrollToPosition(position);
                }, 100);
            }
        }

        @Override
        public void onIndexed(int index, WebMusicInfo item) {
            if (selectListener != null && item != null && item.exists()) {
                // A range end of -1 means no end was chosen, so the full duration is used as the
                // end. For example, a 30000 ms item with start 0 gives (path, name, 0, 30000,
                // 30000).
                if (soundAdapter.getRangeEnd() == -1) {
                    selectListener.onSelected(new AudioMusicInfo(item.getLocalPath(), item.getMusicName(), soundAdapter.getRangeStart(), (int) item.getDuration(), (int) item.getDuration()));
                } else {
                    selectListener.onSelected(new AudioMusicInfo(item.getLocalPath(), item.getMusicName(), soundAdapter.getRangeStart(), soundAdapter.getRangeEnd(), (int) item.getDuration()));
                }
            }
        }
    };
    /**
     * Set when a scroll triggers a page request. It blocks further requests until onPageLoaded or
     * onFailed clears it.
     */
    boolean isLoading = false;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        /**
         * 最后一个可见位置
         */
        int lastCompletelyVisible;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The check runs when scroll state changes, using the last position recorded by
            // onScrolled. For example, with 40 items and last visible 32, 32 > 30, so if
            // totalPages is 3 and currentPage is 2, page 3 is requested.
            if (!isLoading && lastCompletelyVisible > soundAdapter.getItemCount() - 10
                    && lastCompletelyVisible <= soundAdapter.getItemCount()) {
                // 滚动到底部
                if (totalPages > currentPage) {
                    isLoading = true;
                    currentPage++;
                    soundAdapter.setFootState(SoundAdapter.FootLoading.LOADING_ING);
                    musicLoader.getMusic(musicType, keyword, currentPage);
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Updated on every scroll event so the state-change check above sees the latest
            // position.
            lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        }
    };

    private void initView() {
        titleView = findView(R.id.tv_name);
        recyclerView = findView(R.id.rv_music);
        soundAdapter = new SoundAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(soundAdapter);
        soundAdapter.setOnItemClickListener(soundItemListener);
    }

    /**
     * Starts a fresh query. With no context it only shows the mask. Otherwise it recycles any
     * previous loader, resets paging to page 1, empties the list and requests the first page.
     */
    private void loadMusic() {
        Context context = getContext();
        if (context == null) {
            findView(R.id.mask).setVisibility(View.VISIBLE);
            return;
        }
        if (musicLoader != null) {
            musicLoader.recycle();
        }
        musicLoader = new SortModelEx(context, null, mediaKey, musicType, new SortModelEx.PageCallback<WebMusicInfo>() {
            @Override
            public void onPageLoaded(List<WebMusicInfo> datas, String nextKey, int page, int maxPage) {
                // A page has arrived, so the next near-end scroll may request again.
                isLoading = false;
                // needsNotify is never set back to true, so onLoaded fires once for the fragment,
                // on its first successful page.
                if (needsNotify) {
                    if (onLoadListener != null) {
                        onLoadListener.onLoaded(keyword);
                    }
                    needsNotify = false;
                }
                // The loader's own page numbers replace the local counters.
                currentPage = page;
                totalPages = maxPage;
                if (datas != null) {
                    musicList.addAll(datas);
                }
                if (firstQuery) {
                    // On the first load of a "cloud_music" query with more pages, page 2 is
                    // requested at once and nothing is shown until it arrives. For example, page 1
                    // of 5 leads to a request for page 2, then both pages are shown together.
                    // firstQuery is not reset by later loads.
                    if (musicType.equals("cloud_music") && totalPages > currentPage) {
                        currentPage++;
                        musicLoader.getMusic(musicType, keyword, currentPage);
                    } else {
                        updateList();
                    }
                    firstQuery = false;
                } else {
                    updateList();
                }
                findView(R.id.mask).setVisibility(View.GONE);
            }

            // A LOADING footer signals more pages to fetch, and LOADING_NO marks the end. The
            // whole accumulated list is then handed to the adapter.
            private void updateList() {
                if (totalPages > currentPage) {
                    soundAdapter.setFootState(SoundAdapter.FootLoading.LOADING);
                } else {
                    soundAdapter.setFootState(SoundAdapter.FootLoading.LOADING_NO);
                }
                if (soundAdapter != null) {
                    soundAdapter.setMusicList(musicList);
                }
            }

            @Override
            public void onFailed(String msg) {
                // A failed scroll-load undoes the page increment so the next near-end scroll
                // retries the same page. The mask is shown on any failure.
                if (isLoading) {
                    isLoading = false;
                    currentPage--;
                    soundAdapter.setFootState(SoundAdapter.FootLoading.LOADING);
                }
                findView(R.id.mask).setVisibility(View.VISIBLE);
            }
        });
        currentPage = 1;
        totalPages = 1;
        musicList.clear();
        musicLoader.getMusic(musicType, keyword, currentPage);
    }

    /**
     * 构造方法
     */
    public static CloudSoundFragment newInstance(boolean isSpecialEffect) {
        CloudSoundFragment fragment = new CloudSoundFragment();
        Bundle bundle = new Bundle();
        // Read in onAttach to pick between the effect layout and the sound layout.
        bundle.putBoolean("audio_effect", isSpecialEffect);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This is read in onAttach so the flag is in place before onCreateView chooses a
            // layout.
            isAudioEffect = bundle.getBoolean("audio_effect");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isAudioEffect) {
            rootView = inflater.inflate(R.layout.fragment_edit_cloud_effect, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_cloud_sound, container, false);
        }
        initView();
        // Applies a title stored by setTitle before the view existed.
        titleView.setText(title);
        loadMusic();
        findView(R.id.tvCancel).setOnClickListener((v) -> {
            // Playback stops on every cancel. The list is cleared and onCancel called only when a
            // select listener is set.
            soundAdapter.pausePlayback();
            if (selectListener != null) {
                musicList.clear();
                selectListener.onCancel();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (musicLoader != null) {
            musicLoader.recycle();
        }
        if (soundAdapter != null) {
            soundAdapter.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (soundAdapter != null) {
            // Stops playback and clears the checked row (-1). The scroll listener is removed here
            // and added back in onResume, so paging only happens while the fragment is resumed.
            soundAdapter.stopPlayback();
            soundAdapter.setChecked(-1);
        }
        super.onPause();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void setOnLoadListener(OnMusicLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setSelectListener(MusicCallback selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Before the view exists (adapter null) the values are only stored for the load in
     * onCreateView. Afterwards they trigger a new load at once.
     */
    public void setSearchParams(String keyword, String mediaKey, String requestType) {
        this.keyword = keyword;
        this.mediaKey = mediaKey;
        this.currentPage = 1;
        this.musicType = requestType;
        this.totalPages = 1;
        if (soundAdapter != null) {
            loadMusic();
        }
    }

    public void setTitle(String title) {
        // The view is null before onCreateView, which applies the stored title itself.
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public interface OnMusicLoadListener {
        /**
         * 加载完成回调
         */
        void onLoaded(String keyword);
    }
}
