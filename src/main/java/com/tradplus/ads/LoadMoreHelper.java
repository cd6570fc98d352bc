package com.tradplus.ads;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.adapter.BasePageAdapter;

/**
 * Asks for the next page of a paged list when it is scrolled to its footer: the pages known so
 * far ({@link #setPages}), one request at a time ({@link #setLoadFinished} ends it), and the
 * footer state the list shows for them. The scroll watch is attached in onResume and detached in
 * onPause.
 */
public class LoadMoreHelper {

    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    private final BasePageAdapter<?> adapter;
    private final OnLoadMoreListener listener;
    private int currentPage = 1;
    private int lastPage = 1;
    private boolean loading;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // The footer is the adapter's last row: once it shows, the next page is asked for.
            if (!loading && hasMore() && !recyclerView.canScrollVertically(1)) {
                loading = true;
                adapter.updateFootState(BasePageAdapter.FootLoading.LOADING_ING);
                listener.onLoadMore(currentPage + 1);
            }
        }
    };

    public LoadMoreHelper(BasePageAdapter<?> adapter, OnLoadMoreListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    public void setPages(int currentPage, int lastPage) {
        this.currentPage = currentPage;
        this.lastPage = lastPage;
    }

    private boolean hasMore() {
        return currentPage < lastPage;
    }

    /**
     * The footer for the pages known: more to load, or the bottom reached.
     */
    public BasePageAdapter.FootLoading getFootState() {
        return hasMore() ? BasePageAdapter.FootLoading.LOADING : BasePageAdapter.FootLoading.LOADING_NO;
    }

    /**
     * The page asked for has come (or failed): the next scroll to the footer may ask again.
     */
    public void setLoadFinished() {
        loading = false;
    }

    public void attach(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void detach(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
    }
}
