package com.dalrivio.publik.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalrivio.publik.fragment.DataSelectionFragment;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

/**
 * One DataSelectionFragment per ISortApi, all created up front. The page index equals the index in
 * typeApis.
 */
public class DataPageAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public DataPageAdapter(FragmentManager fragmentManager, ArrayList<ISortApi> typeApis, String apiUrl, String dataType, DataSelectionFragment.OnSelectionListener selectionListener) {
        super(fragmentManager);
        for (int i = 0; i < typeApis.size(); i++) {
            DataSelectionFragment fragment = DataSelectionFragment.newInstance();
            fragment.setArguments(dataType, apiUrl, typeApis.get(i), i);
            fragment.setSelectionListener(selectionListener);
            fragments.add(fragment);
        }
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Both indices must be below getCount(), because only negative values are guarded. onPause and
     * onResume are called directly to signal the page switch. The neighbours are then refreshed or
     * reset. For example, moving to page 0 skips preparePrevious(-1) and resets page 1 to item 0.
     */
    public void switchPage(int oldPosition, int position) {
        if (oldPosition < 0 || position < 0) {
            return;
        }
        Fragment oldFragment = fragments.get(oldPosition);
        if (oldFragment != null) {
            oldFragment.onPause();
        }
        Fragment fragment = fragments.get(position);
        if (fragment != null) {
            fragment.onResume();
        }

        preparePrevious(position-1);
        prepareNext(position+1);
    }

    /**
     * Checks item i on the pages of that sort and clears the others' check. The cast holds because
     * the constructor adds only DataSelectionFragment instances.
     */
    public void setSelected(String sortId, int i) {
        for (Fragment fragment : fragments) {
            ((DataSelectionFragment) fragment).checkByIdOrPosition(sortId, i);
        }
    }

    /**
     * Invalid page indices are ignored here and in the accessors below, which return -1 instead.
     */
    public void download(int page, int i) {
        if (page < 0 || page >= fragments.size()) {
            return;
        }
        ((DataSelectionFragment) fragments.get(page)).selectItem(i);
    }

    public int getPosition(int page, String key) {
        if (page < 0 || page >= fragments.size()) {
            return -1;
        }
        return ((DataSelectionFragment) fragments.get(page)).findPositionById(key);
    }

    public void setChecked(int page, String key) {
        if (page < 0 || page >= fragments.size()) {
            return;
        }
        ((DataSelectionFragment) fragments.get(page)).checkById(key);
    }

    /**
     * The page before the one shown shows its last items, so paging back meets them.
     */
    public void preparePrevious(int page) {
        if (page < 0 || page >= fragments.size()) {
            return;
        }
        ((DataSelectionFragment) fragments.get(page)).scrollToLast();
    }

    /**
     * Resets the page's item position to 0.
     */
    public void prepareNext(int page) {
       scrollToPosition(page,0);
    }
    public void scrollToPosition(int page, int position) {
        if (page < 0 || page >= fragments.size()) {
            return;
        }
        ((DataSelectionFragment) fragments.get(page)).scrollToPosition(position);
    }
}
