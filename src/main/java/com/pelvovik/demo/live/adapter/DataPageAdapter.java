/*
 * Builds one MediaItemFragment for each sort entry, all sharing the given data URL and click
 * callback, and serves them to a ViewPager2 by position. The fragments are created up front and
 * kept in a list. The pager's page i is therefore the fragment for sort i. The same list is used
 * to pass selection clearing, scrolling and pause/resume on to individual pages.
 */
package com.pelvovik.demo.live.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.demo.live.fragment.MediaItemFragment;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

public class DataPageAdapter extends FragmentStateAdapter {

    private final ArrayList<MediaItemFragment> fragments = new ArrayList<>();

    public DataPageAdapter(@NonNull FragmentActivity activity, ArrayList<ISortApi> sorts, String url,
                           MediaItemFragment.Callback2 callback){
        super(activity);
        for (int i = 0; i < sorts.size(); i++) {
            MediaItemFragment fragment = MediaItemFragment.newInstance(url,sorts.get(i));
            fragment.setCallback(callback);
            fragments.add(fragment);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the prebuilt instance instead of a new one, so the fragment the pager shows is
        // the same object the other methods here reach.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public void clearAllSelections() {
        for (int i = 0; i < fragments.size(); i++) {
            MediaItemFragment fragment = fragments.get(i);
            fragment.clearSelection();
        }
    }

    public void clearFragments(){
        // Empties the list without removing anything from the pager, and getItemCount then reports
        // zero.
        fragments.clear();
    }

    public void scrollFragmentTo(int page,int position){
        // Out-of-range pages are ignored, which lets callers pass page - 1 or page + 1 at either
        // end.
        if (page < 0 || page >= fragments.size()) return;
        MediaItemFragment fragment = fragments.get(page);
        fragment.scrollToPosition(position);
    }

    public void scrollFragmentToStart(int page){
        scrollFragmentTo(page,0);
    }

    public void scrollFragmentToEnd(int page){
        if (page < 0 || page >= fragments.size()) return;
        MediaItemFragment fragment = fragments.get(page);
        fragment.scrollToLast();
    }

    public void switchPage(int from, int to) {

        // Both indices are clamped into the list range. For example, with three pages
        // switchPage(5, -2) pauses page 2 and resumes page 0. With an empty list `to` ends at 0 or
        // -1, fails the range checks below, and nothing is called.
        if (from < 0) {
            from = 0;
        } else if (from >= fragments.size()) {
            from = fragments.size() - 1;
        }

        if (to < 0) {
            to = 0;
        } else if (to >= fragments.size()) {
            to = fragments.size() - 1;
        }

        if (to >= 0 && to < fragments.size()) {
            Fragment fragment = fragments.get(from);
            if (fragment != null) {
                fragment.onPause();
            }
        }

        if (to >= 0 && to < fragments.size()) {
            Fragment fragment = fragments.get(to);
            if (fragment != null) {
                fragment.onResume();
            }
        }
    }


}
