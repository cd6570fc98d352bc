/*
 * Fills a sound list page by page from a SortModel loader into a SoundAdapter. It requests the
 * next page when scrolling stops on the last item. reloadSounds cancels any previous loader,
 * resets the page counters and the accumulated list, and asks for page 1; the callbacks append
 * items and update the footer state. Tapping a selectable item applies the adapter's trim range to
 * its Music and hands the item to the listener. The scroll listener is attached in onResume and
 * removed in onPause, so paging happens only while the fragment is resumed.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.Music;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.SoundAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.MusicItem;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.utils.CameraUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudSoundFragment extends BaseFragment {

    private String mediaType = "audio";
    private RecyclerView recyclerView;
    private SoundAdapter adapter;
    private TextView titleView;
    private String sourceId, category;
    /**
     * Holds every page loaded since the last reload; cleared on reload and on cancel.
     */
    private final ArrayList<MusicItem> musicList = new ArrayList<>();
    /**
     * One-based; a page is requested only while totalPages is greater than currentPage.
     */
    private int currentPage, totalPages;
    private OnSoundListener listener;
    private String title;
    private SortModel loader;
    private boolean autoLoad = true;
    /**
     * Guards against a second page request while one is still in flight.
     */
    private boolean pageLoading;

    // loads the next page once the list is scrolled to its last item
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Updated on every scroll and read when scrolling settles.
        int lastVisible;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // For example, if lastVisible is 19, the item count is 20, and this is page 1 of
                // 3, page 2 is requested and the footer shows loading.
                if (!pageLoading && lastVisible + 1 == adapter.getItemCount() && totalPages > currentPage) {
                    pageLoading = true;
                    currentPage++;
                    adapter.setFootLoading(SoundAdapter.FootLoading.LOADING_ING);
                    loader.loadPagedItems(mediaType, category, currentPage);
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            lastVisible = manager.findLastVisibleItemPosition();
        }
    };

    private void reloadSounds() {
        // Without a context, the fragment only shows the mask and keeps the old loader and list.
        if (getContext() == null) {
            $(R.id.mask).setVisibility(View.VISIBLE);
            return;
        }
        if (loader != null) {
            loader.cancel();
        }
        pageLoading = false;
        loader = new SortModel(new SortModel.PagedCallback<MusicItem>() {
            @Override
            public void onPageLoaded(List<MusicItem> items, String category, int page, int total) {
                pageLoading = false;
                currentPage = page;
                totalPages = total;
                if (items != null) {
                    musicList.addAll(items);
                }
                updateLoadState();
                $(R.id.mask).setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                pageLoading = false;
                // Undoes the page increment made by the scroll listener, so the next settled
                // scroll asks for the same page again. A failure on page 1 leaves the counter
                // alone.
                if (currentPage > 1) {
                    currentPage--;
                    adapter.setFootLoading(SoundAdapter.FootLoading.LOADING);
                }
                $(R.id.mask).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List items) {

            }

            // The footer shows LOADING while more pages remain and LOADING_NO otherwise. The
            // adapter receives the whole accumulated list, not just the new page.
            private void updateLoadState() {
                if (totalPages > currentPage) {
                    adapter.setFootLoading(SoundAdapter.FootLoading.LOADING);
                } else {
                    adapter.setFootLoading(SoundAdapter.FootLoading.LOADING_NO);
                }
                if (adapter != null) {
                    adapter.setSounds(musicList);
                }
            }
        }, null, sourceId, mediaType);
        // Counters and list are reset after the new loader exists and before its first request.
        currentPage = 1;
        totalPages = 1;
        musicList.clear();
        loader.loadPagedItems(mediaType, category, currentPage);
    }

    private void initView() {
        titleView = $(R.id.tv_name);
        recyclerView = $(R.id.rv_music);
        adapter = new SoundAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SoundAdapter.OnItemSelectedListener<MusicItem>() {
            @Override
            public void onItemSelected(int position) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int last = manager.findLastVisibleItemPosition();
                // When the tapped item is the last visible one and more items follow, scrolls to
                // it after 100 ms.
                if (position == last && (last + 1) < adapter.getItemCount()) {
                    recyclerView.postDelayed(() -> scrollTo(position), 100);
                }
            }

            private void scrollTo(int nextIndex) {
                recyclerView.smoothScrollToPosition(nextIndex);
            }

            @Override
            public void onItemClick(int position, MusicItem item) {
                // Acts only when there is a listener and the item is selectable; the adapter's
                // player is released before the range is read.
                if (listener != null && item != null && item.isSelectable()) {
                    adapter.releasePlayer();
                    int end = adapter.getRangeEnd();
                    int start = adapter.getRangeStart();
                    Music music = item.getMusic();
                    // an end of -1 means the range runs to the end of the music
                    if (end == -1) {
                        music.setTimeRange(CameraUtils.toSeconds(start), music.getDuration());
                    } else {
                        music.setTimeRange(CameraUtils.toSeconds(start), CameraUtils.toSeconds(end));
                    }
                    listener.onSoundSelected(item);
                }
            }
        });
    }

    public void setListener(OnSoundListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the counters, but reloads only once the adapter exists; before that, onCreateView's
     * reloadSounds picks up these values.
     */
    public void setSource(String category, String sourceId, String mediaType) {
        this.category = category;
        this.sourceId = sourceId;
        this.currentPage = 1;
        this.mediaType = mediaType;
        this.totalPages = 1;
        if (adapter != null) {
            reloadSounds();
        }
    }

    /**
     * Stored so onCreateView can apply it when this is called before the view exists.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_edit_cloud_sound, container, false);
        initView();
        reloadSounds();
        titleView.setText(title);
        $(R.id.tvCancel).setOnClickListener(v -> {
            // Playback always pauses; the list is cleared and completion reported only when a
            // listener is set.
            adapter.pausePlayback();
            if (listener != null) {
                musicList.clear();
                listener.onComplete();
            }
        });
        return mRoot;
    }

    @Override
    public void onDestroy() {
        if (loader != null) {
            loader.cancel();
        }
        if (adapter != null) {
            adapter.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.stopPlayback();
            // Playback stops and the selection clears, so nothing keeps playing while paused.
            adapter.setChecked(-1);
        }
        super.onPause();
        if (recyclerView != null) {
            // Detached here and reattached in onResume, so the listener is never added twice.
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

    public interface OnSoundListener {
        void onSoundSelected(MusicItem musicItem);

        void onComplete();
    }
}
