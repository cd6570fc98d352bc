package com.tradplus.ads;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alvaza.base.lib.utils.InputUtls;
import com.pelvovik.fragment.MaterialLibraryFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.ValueProvider;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.utils.StoragePaths;

import java.util.ArrayList;

/**
 * The search box of the material library: the search key puts a page of the materials found for
 * the text into the provider's container (the "search" category of the cloud videos, whose name
 * is the keyword), and a picked material goes to the select listener as the library's own pages
 * hand it on. {@link #clearSearch()} takes the page off again.
 */
public class MaterialSearchHelper {

    private final Fragment fragment;
    private final EditText searchEdit;
    private final String dataUrl;
    private final ValueProvider provider;
    private MaterialLibraryFragment.OnMaterialSelectListener selectListener;
    private DataSelectionFragment searchFragment;

    public MaterialSearchHelper(Fragment fragment, EditText searchEdit, String dataUrl, ValueProvider provider) {
        this.fragment = fragment;
        this.searchEdit = searchEdit;
        this.dataUrl = dataUrl;
        this.provider = provider;
        searchEdit.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(view.getText().toString());
                return true;
            }
            return false;
        });
    }

    public void setSelectListener(MaterialLibraryFragment.OnMaterialSelectListener listener) {
        this.selectListener = listener;
    }

    private void search(String key) {
        // An empty text searches nothing and leaves the keyboard up.
        if (TextUtils.isEmpty(key) || !fragment.isAdded()) {
            return;
        }
        provider.onShowSearch();
        searchFragment = DataSelectionFragment.newInstanceFull("cloud_video", dataUrl,
                new ISortApi("search", key), -1, false, 3);
        searchFragment.setListener(new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onListChanged(int currentIndex, ArrayList list) {
            }

            @Override
            public void onItemClicked(int position, Object item, ISortApi sortApi) {
                if (selectListener != null && item instanceof MaterialLibrary) {
                    selectListener.onMaterialSelected(StoragePaths.getHashedMediaPath(((MaterialLibrary) item).getUrl()));
                }
            }
        });
        fragment.getChildFragmentManager().beginTransaction()
                .replace(provider.getContainerId(), searchFragment)
                .commitAllowingStateLoss();
        InputUtls.hideKeyboard(searchEdit);
    }

    /**
     * Clears the text and takes the result page off; safe to call again.
     */
    public void clearSearch() {
        searchEdit.setText("");
        if (searchFragment != null) {
            if (fragment.isAdded()) {
                fragment.getChildFragmentManager().beginTransaction()
                        .remove(searchFragment)
                        .commitAllowingStateLoss();
            }
            searchFragment = null;
        }
        InputUtls.hideKeyboard(searchEdit);
    }
}
