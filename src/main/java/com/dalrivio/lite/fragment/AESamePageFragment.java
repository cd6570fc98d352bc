/*
 * Loads template listings for one category from a remote URL through a PageLoader, turns each
 * DataBean row into an AETemplateInfo and shows them in a two-column staggered grid; tapping an
 * item opens AEDetailActivity with the whole list. Loading starts in onCreate, before any view
 * exists, so a result can arrive before or after onCreateView. The fields loaded, templates and
 * adapter let onCreateView and onViewCreated bind whatever has arrived by then. An empty or failed
 * response is re-requested while pageIndex is 0 or 1 and shows the error layout after that.
 * Swipe-to-refresh and the retry button re-request the same page, and a refresh is cancelled if it
 * takes more than four seconds.
 */
package com.dalrivio.lite.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AEModeAdapter;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.lite.demo.ae.AEDetailActivity;
import com.dalrivio.publik.listener.ItemClickListener;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.model.bean.DataBean;
import com.dalrivio.publik.remote.LoadCallback;
import com.dalrivio.publik.remote.loader.PageLoader;
import com.dalrivio.publik.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AESamePageFragment extends BaseFragment {
    private ISortApi sortApi;
    private AEModeAdapter adapter;
    private RecyclerView recyclerView;
    private List<AETemplateInfo> templates;
    private PageLoader pageLoader;
    private String url;
    private View errorLayout;
    private boolean loaded = false;
    private int pageIndex = 0;
    private SwipeRefreshLayout refreshLayout;
    private boolean refreshing = false;
    private final int refreshMessage = 100;
    /**
     * Ends a swipe refresh that is still running when the delayed refreshMessage arrives: it stops
     * the spinner and cancels the loader. onRefresh posts the message with a 4000 ms delay.
     * Without a Looper argument the Handler uses the looper of the thread that builds the
     * fragment.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == refreshMessage && refreshing) {
                if (pageLoader != null) {
                    refreshLayout.setRefreshing(false);
                    pageLoader.cancel();
                }
                refreshing = false;
            }
            return false;
        }
    });

    /**
     * Stores the keys that onCreate reads back. The url goes in with putSerializable, and
     * getString returns it because the stored value is a String.
     */
    public static AESamePageFragment newInstance(ISortApi data, String url) {
        Bundle args = new Bundle();
        args.putSerializable("ae_type_bean", data);
        args.putSerializable("param_ae_url", url);

        AESamePageFragment fragment = new AESamePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires arguments set by newInstance; without them getArguments() returns null and this
        // line throws.
        sortApi = (ISortApi) bundle.getSerializable("ae_type_bean");
        url = bundle.getString("param_ae_url");
        // With both fields null, showTemplates does nothing until a result exists and onCreateView
        // has built the adapter.
        templates = null;
        adapter = null;
        loadData();
    }

    private void loadData() {
        pageIndex = 0;
        // Each call builds a new loader and resets pageIndex, so responses to older requests go to
        // the old callback.
        pageLoader = new PageLoader(new LoadCallback<DataBean>() {
            @Override
            public void onSuccess(List<DataBean> list) {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                loaded = true;
                templates = convertToTemplates(list);
                // pageIndex counts responses. An empty first result (index 0) requests again and
                // index becomes 1, and a second empty one requests again. A third shows the error
                // layout, so at most three requests are made before the error appears.
                if (templates == null || templates.size() == 0) {
                    if (pageIndex <= 1) {
                        requestPage();
                    } else {
                        showErrorLayout();
                    }
                } else {
                    showTemplates();
                }
                refreshing = false;
                // Swipe refreshes and retries also go through this callback and raise pageIndex,
                // so after the first two responses any empty or failed result shows the error at
                // once.
                pageIndex++;
            }

            @Override
            public void onFailed() {
                templates = null;
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                loaded = true;
                // Uses the same retry rule as an empty success; only a failure past index 1 also
                // shows the toast.
                if (pageIndex <= 1) {
                    requestPage();
                } else {
                    showErrorLayout();
                    showToastRes(R.string.load_http_failed);
                }
                refreshing = false;
                pageIndex++;
            }
        });
        requestPage();
    }


    private void showErrorLayout() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestPage() {
        if (sortApi != null) {
            // The category argument is the sort entry's id, or an empty string when no sort entry
            // was given; the other arguments are always fixed.
            pageLoader.load(url, "recorderAE", sortApi.getId(), false);
        } else {
            pageLoader.load(url, "recorderAE", "", false);
        }
    }

    private void showTemplates() {
        // onSuccess can run before onCreateView, while adapter is still null. In that case
        // onCreateView calls this again once the grid exists.
        if (templates == null || adapter == null) {
            return;
        }
        // adapter and errorLayout are both set in onCreateView, so errorLayout is non-null here.
        errorLayout.setVisibility(View.GONE);
        adapter.setTemplates(templates);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_base_same_page_layout, container, false);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swpRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refreshing flag blocks overlapping refreshes. The timeout message is removed
                // and posted again so that only one is pending.
                if (!refreshing) {
                    refreshing = true;
                    errorLayout.setVisibility(View.GONE);
                    requestPage();
                    timeoutHandler.removeMessages(refreshMessage);
                    timeoutHandler.sendEmptyMessageDelayed(refreshMessage, 4000);
                }
            }
        });
        errorLayout = findView(R.id.netDataErrorLayout);
        View retryBtn = findView(R.id.tvRetry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshLayout != null) {
                    // Retry shows the spinner but posts no timeout; the load callback clears it.
                    refreshLayout.setRefreshing(true);
                }
                errorLayout.setVisibility(View.GONE);
                requestPage();
            }
        });
        initRecyclerView();
        // Binds a result that arrived before the view was created.
        showTemplates();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view after loading finished either shows the error layout for an empty result or
        // rebinds when the adapter holds a different count. If nothing has loaded and no request is
        // running, or there is no loader, loading restarts with a fresh loader and pageIndex
        // 0.
        if (loaded) {
            if (templates == null || templates.size() == 0) {
                showErrorLayout();
            } else if (templates.size() != adapter.getItemCount()) {
                showTemplates();
            }
        } else if (pageLoader == null || !pageLoader.loading) {
            loadData();
        }
    }


    @Override
    public void onDestroyView() {
        // Stops any in-flight request when the view goes away so that its callback does not bind
        // to the destroyed views.
        if (pageLoader != null) {
            pageLoader.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (templates != null) {
            templates.clear();
            templates = null;
        }
        pageLoader = null;
        if (adapter != null) {
            adapter.clearTemplates();
            adapter = null;
        }
        rootView = null;
    }

    private void openDetail(int position) {
        // The cast holds because convertToTemplates always returns an ArrayList.
        AEDetailActivity.start(getContext(), (ArrayList<AETemplateInfo>) templates, position, true, 800);
    }


    private List<AETemplateInfo> convertToTemplates(List<DataBean> list) {
        ArrayList<AETemplateInfo> templateList = new ArrayList<>();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            DataBean bean = list.get(i);
            AETemplateInfo aeTemplate = new AETemplateInfo();
            aeTemplate.setUrl(bean.getFile());
            aeTemplate.setIconPath(bean.getCover());
            aeTemplate.setName(bean.getName());
            aeTemplate.setUpdatetime(Long.toString(bean.getUpdatetime()));
            // Float division gives the aspect ratio, for example 720 / 1280 = 0.5625. A height of
            // 0 yields Infinity or NaN rather than an exception.
            float asp = (float) bean.getWidth() / bean.getHeight();
            aeTemplate.setCoverAsp(asp, bean.getWidth(), bean.getHeight());
            aeTemplate.setVideoUrl(bean.getVideo());
            aeTemplate.setMediaNum(bean.getPicture_need(), bean.getText_need(), bean.getVideo_need());
            templateList.add(aeTemplate);
        }
        // Empties the caller's list after copying; only the converted list is kept.
        list.clear();
        return templateList;
    }


    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        // Two columns that scroll vertically, each item keeping its own height.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AEModeAdapter(getContext());
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                openDetail(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

}
