/*
 * Shows caption fonts in a four-column grid. The list is requested through TTFViewModel from the
 * font URL in the SDK's UI configuration and arrives through LiveData that is observed with the
 * view's lifecycle. Each delivery rebuilds the list with a "none" entry at position 0 and marks
 * the listener's current font by matching its local path. Tapping "none" reports null, tapping a
 * downloaded font reports its local path, and tapping any other font starts a download without
 * reporting anything.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.subtitle.adapter.FontAdapter;
import com.dalrivio.publik.model.FontItem;
import com.dalrivio.publik.vm.TTFViewModel;

import java.util.ArrayList;

/**
 * Picker fragment for caption fonts.
 */
public class FontFragment extends BaseFragment {
    private FontListener listener;
    private RecyclerView recyclerView;
    private FontAdapter adapter;

    public interface FontListener {
        String getSelectedFont();

        void onFontSelected(String font);
    }

    /**
     * Created in onCreateView before setupRecycler, which calls requestFonts on it, so that order
     * must be kept.
     */
    private TTFViewModel viewModel;

    private void setupRecycler() {
        recyclerView = $(R.id.rvData);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView
                .VERTICAL, false));
        adapter = new FontAdapter(getContext(), Glide.with(this));
        adapter.setListener((position, item) -> onFontPicked(position, item));
        recyclerView.setAdapter(adapter);
        UIConfiguration ui = BaseSdkEntry.getSdkService().getUIConfig();
        // The request goes out on every view creation; its results reach showFonts through the
        // observer.
        viewModel.requestFonts(ui.fontUrl);
    }

    private void onFontPicked(int position, Object item) {
        // The tapped position is checked before the branch, so a font that still needs downloading
        // is highlighted too.
        adapter.setChecked(position);
        FontItem font = (FontItem) item;
        // "-1" is the code showFonts gives the "none" entry it inserts.
        if ("-1".equals(font.code)) {
            if (listener != null) {
                listener.onFontSelected(null);
            }
        } else {
            if (font.isDownloaded()) {
                if (listener != null) {
                    listener.onFontSelected(font.localPath);
                }
            } else {
                // No listener call here; the font is reported only if it is tapped again after the
                // download has finished.
                adapter.downloadFont(position);
            }
        }
    }

    public static FontFragment newInstance() {
        return new FontFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_font, container, false);
        viewModel = new ViewModelProvider(getViewModelStore(), new ViewModelProvider
                .AndroidViewModelFactory(getActivity().getApplication()))
                .get(TTFViewModel.class);
        // The observer is registered before setupRecycler starts the request, and it is tied to
        // the view lifecycle so that updates stop once the view is destroyed.
        viewModel.getFonts().observe(getViewLifecycleOwner(), items -> showFonts(items));
        setupRecycler();
        return rootView;
    }

    private void showFonts(ArrayList<FontItem> items) {
        ArrayList<FontItem> list = new ArrayList<>();
        // A null or empty result still yields a one-item list holding just the "none" entry.
        if (items != null && items.size() > 0) {
            list.addAll(items);
        }
        FontItem fontItem = new FontItem();
        fontItem.code = "-1";
        list.add(0, fontItem);
        adapter.setFonts(list);
        // Defaults to "none"; a later match on the listener's font overrides it.
        adapter.setChecked(0);
        if (listener != null) {
            String selectedFont = listener.getSelectedFont();
            if (!TextUtils.isEmpty(selectedFont)) {
                for (int i = 0; i < list.size(); i++) {
                    // Matching is by local path. For example, with a list of none, A at path p1
                    // and B at path p2, a selected p2 checks position 2; with no match, position 0
                    // stays checked.
                    if (selectedFont.equals(list.get(i).localPath)) {
                        adapter.setChecked(i);
                        recyclerView.scrollToPosition(adapter.getChecked());
                        break;
                    }
                }
            }
        }
    }

    public void setListener(FontListener listener) {
        this.listener = listener;
    }
}
