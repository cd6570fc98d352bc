/*
 * Pages a ViewPager2 through one TTSDataSelectionFragment per sort category, all created up front
 * in the constructor and handed out by position. The helper methods act on those same instances:
 * pausing or resuming them, scrolling their lists, and clearing the selected voice on inactive
 * pages. Each helper ignores positions outside the list.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.demo.textToSpeech.fragment.TTSDataSelectionFragment;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

public class TTSDataPageAdapter extends FragmentStateAdapter {

    private final ArrayList<TTSDataSelectionFragment> fragments = new ArrayList<>();
    public TTSDataPageAdapter(@NonNull Fragment fragment, ArrayList<ISortApi> sortItemList, String keyword, String voiceType, TTSDataSelectionFragment.SelectionListener selectionListener) {
        super(fragment);

        for (int i = 0; i < sortItemList.size(); i++) {
            // Each page gets the shared voice type and keyword, its own sort item, and its index.
            final TTSDataSelectionFragment page = TTSDataSelectionFragment.newInstanceWithDefaults(voiceType,keyword, sortItemList.get(i), i);
            page.setListener(selectionListener);
            fragments.add(page);
        }
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public void pauseFragment(int position) {
        if (position >= 0 && position < fragments.size()) {
            fragments.get(position).onPause();
        }
    }

    public void clearFragments(){
        // After this getItemCount returns 0, and every position-based helper does nothing.
        fragments.clear();
    }

    public void selectFragment(int position, int id) {
        if (position >= 0 && position < fragments.size()) {
            fragments.get(position).scrollToPosition(id);
        }
    }

    /**
     * 重置指定数据页面, 即滚动到列表顶部
     * @param position
     */
    public void resetFragment(int position) {
        selectFragment(position, 0);
    }

    /**
     * 将指定数据页面滚动到列表末尾
     */
    public void notifyFragmentShown(int position) {
        if (position >= 0 && position < fragments.size()) {
            fragments.get(position).scrollToLastItem();
        }
    }

    /**
     * Both positions are clamped into range, the current page is paused and the near page resumed.
     * The page before the near one is scrolled to its end and the page after it to its top. With 3
     * pages, swapFragments(0, 5) clamps near to 2, pauses 0, resumes 2, scrolls page 1 to its end
     * and skips page 3.
     */
    public void swapFragments(int currentPosition, int nearPosition) {
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= fragments.size()){
            currentPosition = fragments.size() - 1;
        }

        if (nearPosition < 0) {
            nearPosition = 0;
        } else if (nearPosition >= fragments.size()) {
            nearPosition = fragments.size() - 1;
        }

        if (nearPosition >= 0 && nearPosition < fragments.size()) {
            final Fragment fragment = fragments.get(currentPosition);
            if (null != fragment) {
                fragment.onPause();
            }
        }

        if (nearPosition >= 0 && nearPosition < fragments.size()) {
            final Fragment fragment =  fragments.get(nearPosition);
            if (null != fragment) {
                fragments.get(nearPosition).onResume();
            }
        }
        notifyFragmentShown(nearPosition - 1);
        resetFragment(nearPosition + 1);
    }

    public void clearOthersCallbacks(int activePosition) {
        for (int i = 0; i < fragments.size(); i++) {
            if (i != activePosition) {
                // Only the active page keeps its selected voice; all other pages have theirs
                // cleared.
                fragments.get(i).setSelectedVoice(null);
            }
        }
    }
}
