package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout around a list that also asks for the next page when the list is
 * scrolled to its end: once per page, while no page is loading and more pages may follow.
 * noLoad says the last page has come; onUpPromat lets the end of the list ask again.
 */
public class MyRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener loadListener;
    private RecyclerView list;
    private boolean loading = false;
    private boolean canLoad = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                loadMore();
            }
        }
    };

    public MyRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public MyRefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (list == null && child instanceof RecyclerView) {
            list = (RecyclerView) child;
            list.addOnScrollListener(scrollListener);
        } else if (child instanceof AbsListView) {
            // a ListView asks when a scroll comes to rest at its end
            ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    if (state == SCROLL_STATE_IDLE && !view.canScrollVertically(1)) {
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                }
            });
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Asks the listener for the next page, unless one is loading, the last page has come or a
     * refresh runs.
     */
    public void loadMore() {
        if (loadListener == null || loading || !canLoad || isRefreshing()) {
            return;
        }
        loading = true;
        loadListener.onLoad();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The last page has come: the end of the list asks for no more.
     */
    public void noLoad() {
        canLoad = false;
        loading = false;
    }

    /**
     * More pages may follow: the end of the list asks for the next one again.
     */
    public void onUpPromat() {
        canLoad = true;
    }
}
