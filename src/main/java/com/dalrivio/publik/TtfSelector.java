/*
 * Fills a RecyclerView with selectable fonts through a TTFAdapter and a TTFViewModel taken from
 * the supplied ViewModelStore. The constructor connects the fonts LiveData to onListLoaded,
 * installs the adapter and its click handler, then calls fetchTtfIfEmpty. Fonts come either from a
 * network request, whose result is saved to FontDao before display, or, when offline, from fonts
 * already stored in FontDao. Every list shown starts with a built-in default entry, so adapter
 * positions count it.
 */
package com.dalrivio.publik;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.FontDao;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.adapter.TTFAdapter;
import com.dalrivio.publik.model.FontItem;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.vm.TTFViewModel;

import java.util.ArrayList;
import java.util.List;

public class TtfSelector {
    public TTFAdapter adapter;
    private Context context;
    private String ttfPath;
    private TTFViewModel viewModel;
    private RecyclerView recyclerView;
    private boolean hasPath;

    public TtfSelector(RecyclerView recyclerView,
                       Lifecycle lifecycle,
                       ViewModelStore viewModelStore,
                       ViewModelProvider.Factory factory,
                       LifecycleOwner lifecycleOwner,
                       TtfSelectListener ttfSelectListener,
                       String downPath,
                       RequestManager requestManager,
                       boolean loadImg) {

        // A ViewModelProvider returns the TTFViewModel already held in viewModelStore if there is
        // one, so owners sharing the store share the loaded fonts.
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory);
        viewModel = provider.get(TTFViewModel.class);
        // Results of requestFonts arrive here, and LiveData delivers them only while
        // lifecycleOwner is at least started.
        viewModel.getFonts().observe(lifecycleOwner, this::onListLoaded);
        context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        ttfPath = downPath;

        // A null or empty downPath gives false, and this value goes to both the adapter and the
        // offline FontDao query.
        hasPath = !TextUtils.isEmpty(ttfPath);
        adapter = new TTFAdapter(context, hasPath, requestManager, loadImg);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, object) -> {
            // only react to clicks while the owner is visible
            if (lifecycle.getCurrentState() == Lifecycle.State.STARTED || lifecycle.getCurrentState() == Lifecycle.State.RESUMED) {
                ttfSelectListener.onTtfSelected(object.name, position);
                adapter.setChecked(position);
            }
        });
        fetchTtfIfEmpty();
    }

    private void onListLoaded(ArrayList<FontItem> items) {
        // A null result is not saved, but the list is still refreshed and then shows only the
        // default entry.
        if (items != null) {
            FontDao.getInstance().saveAll(items);
        }
        updateAdapter(items);
    }

    private void fetchTtfIfEmpty() {
        // updateAdapter always adds the default entry, so a count of one or less means no fonts
        // have been shown yet.
        if (adapter.getItemCount() <= 1) {
            FontDao.getInstance().init(context);
            // A result of 0 from checkNetworkInfo is treated as offline: a toast is shown and the
            // fonts stored in FontDao are listed instead of making a request.
            if (CoreUtils.checkNetworkInfo(context) == 0) {
                TimeUtils.showToast(recyclerView.getContext(), R.string.please_check_network);
                updateAdapter(FontDao.getInstance().queryAll(hasPath));
                return;
            }
            viewModel.requestFonts(ttfPath);
        }
    }

    private void updateAdapter(List<FontItem> items) {
        ArrayList<FontItem> applyList = new ArrayList<>();
        // Position 0 is always this default entry, so the first loaded font sits at position 1 in
        // click callbacks and selectItem.
        FontItem defaultItem = new FontItem();
        defaultItem.name = context.getString(R.string.default_ttf);
        defaultItem.code = "defaultttf";
        applyList.add(defaultItem);
        if (items != null && items.size() > 0) {
            applyList.addAll(items);
        }
        adapter.setData(applyList);
    }

    public void reset() {
        resetAdapter();
    }

    public void resetAdapter() {
        adapter.recycle();
    }

    public void selectItem(int position) {
        adapter.setChecked(position);
    }

    public interface TtfSelectListener {
        void onTtfSelected(String path, int position);
    }

}
