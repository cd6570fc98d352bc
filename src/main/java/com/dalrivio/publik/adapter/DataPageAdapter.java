package com.dalrivio.publik.adapter;

import com.dalrivio.publik.fragment.SelectionListener;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalrivio.publik.fragment.DataSelectionFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;

/**
 * One DataSelectionFragment per ISortApi, all created up front. The page index equals the index in
 * typeApis.
 */
public class DataPageAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public DataPageAdapter(FragmentManager fragmentManager, ArrayList<ISortApi> typeApis, String appid, String apiUrl, DataSelectionFragment.SelectionListener selectionListener) {
        super(fragmentManager);
        for (int i = 0; i < typeApis.size(); i++) {
            DataSelectionFragment fragment = DataSelectionFragment.newInstance();
            fragment.init(apiUrl, appid, typeApis.get(i), i);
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
     * reset. For example, moving to page 0 skips refreshPage(-1) and resets page 1 to item 0.
     */
    public void onPageChanged(int oldPosition, int position) {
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

        refreshPage(position-1);
        selectPage(position+1);
    }

    /**
     * The cast holds because the constructor adds only DataSelectionFragment instances.
     */
    public void applyFilter(String movieStyleFilter, int action) {
        for (Fragment fragment : fragments) {
            ((DataSelectionFragment) fragment).applyFilter(movieStyleFilter, action);
        }
    }

    /**
     * Invalid page indices are ignored here and in the accessors below, which return null or -1
     * instead.
     */
    public void selectItem(int page, int i) {
        if (page < 0 || page >= fragments.size()) {
            return;
        }
        ((DataSelectionFragment) fragments.get(page)).selectItem(i);
    }

    public StyleInfo getStyle(int page, int i) {
        if (page < 0 || page >= fragments.size()) {
            return null;
        }
        return ((DataSelectionFragment) fragments.get(page)).getStyleAt(i);
    }

    public int getItemPosition(int page, int selection) {
        if (page < 0 || page >= fragments.size()) {
            return -1;
        }
        return ((DataSelectionFragment) fragments.get(page)).getItemPosition(selection);
    }

    public void refreshPage(int page) {
        if (page < 0 || page >= fragments.size()) {
            return;
        }
        ((DataSelectionFragment) fragments.get(page)).refresh();
    }

    /**
     * Resets the page's item position to 0.
     */
    public void selectPage(int page) {
       setItemPosition(page,0);
    }
    public void setItemPosition(int page, int position) {
        if (page < 0 || page >= fragments.size()) {
            return;
        }
        ((DataSelectionFragment) fragments.get(page)).setItemPosition(position);
    }

    public void setCurrentItem(int page, int currentItem) {
        if (page < 0 || page >= fragments.size()) {
            return;
        }
        ((DataSelectionFragment) fragments.get(page)).setCurrentItem(currentItem);
    }
}
