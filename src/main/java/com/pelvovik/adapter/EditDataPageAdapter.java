/*
 * Backs a ViewPager2 whose pages each show one sort API's data, and forwards page-level commands
 * to those pages by index. Pages are built in the constructors and held in fragments. The three
 * constructors differ only in how each DataSelectionFragment is created; each reuses a restored
 * page where one exists and sets the listener on it. Most methods ignore an index outside the
 * list, while createFragment and setFragmentText index the list directly.
 */
package com.pelvovik.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import java.util.ArrayList;

/**
 * ViewPager2 pages, one DataSelectionFragment per sort API, all built in the constructors, or the
 * host's own where it was restored with them. createFragment hands back these same instances.
 */
public class EditDataPageAdapter extends FragmentStateAdapter {

    private final ArrayList<DataSelectionFragment> fragments = new ArrayList<>();

    /**
     * Page i gets config.copy() with currentIndex i and the i-th sort API; when a restored page is
     * found, the newly built one is dropped and the restored page receives the listener instead.
     */
    public EditDataPageAdapter(@NonNull Fragment fragment, ArrayList<ISortApi> sortApis,
                               CategoryConfig config, DataSelectionFragment.OnItemSelectListener listener) {
        super(fragment);

        for (int i = 0; i < sortApis.size(); i++) {
            CategoryConfig cfg = config.copy();
            cfg.currentIndex = i;
            cfg.sortApi = sortApis.get(i);
            DataSelectionFragment f = shownOr(fragment, i, DataSelectionFragment.newInstance(cfg));
            f.setListener(listener);
            fragments.add(f);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    /**
     * The page the host's fragment manager already holds at this position (restored with the
     * host, and shown again by ViewPager2), else the page made for it.
     */
    private static DataSelectionFragment shownOr(Fragment host, int position, DataSelectionFragment made) {
        // FragmentStateAdapter tags each fragment it adds with "f" plus its item id, and the
        // default item id is the position, so this tag finds the page restored at that position.
        Fragment shown = host.getChildFragmentManager().findFragmentByTag("f" + position);
        return shown instanceof DataSelectionFragment ? (DataSelectionFragment) shown : made;
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }


    /**
     * Asks the pages in order and stops at the first whose clearSelectionById returns true.
     */
    public void selectByKey(String id) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).clearSelectionById(id)) {
                break;
            }
        }
    }

    public void setFragmentText(int index, String text) {
        fragments.get(index).postSearchKeyword(text);
    }

    public Object getFragmentValue(int index, int position) {
        if (index >= 0 && index < fragments.size()) {
            return fragments.get(index).getCheckedItem(position);
        }
        return null;
    }

    public int indexOfItem(int index, String searchText) {
        if (index >= 0 && index < fragments.size()) {
            return fragments.get(index).findPositionById(searchText);
        }
        return -1;
    }

    public void setFragmentValue(int index, int position) {
        if (index >= 0 && index < fragments.size()) {
            fragments.get(index).highlightItem(position);
        }
    }


    /**
     * Only empties the list: getItemCount then returns 0, and the range-checked methods do
     * nothing.
     */
    public void clearFragments() {
        fragments.clear();
    }


    public void setFragmentPosition(int index, int position) {
        if (index >= 0 && index < fragments.size()) {
            fragments.get(index).scrollToIndex(position);
        }
    }

    public void scrollTo(int index) {
        setFragmentPosition(index, 0);
    }


    public void resumeFragment(int position) {
        if (position >= 0 && position < fragments.size()) {
            fragments.get(position).scrollToLast();
        }
    }

    public void switchPage(int from, int to) {
        // Both indexes are clamped into [0, size - 1]. With 3 pages, from 5 and to -2: page 2 is
        // paused, page 0 is resumed, resumeFragment(-1) does nothing, and page 1 scrolls to index
        // 0. With no pages both clamp to -1 and no page is touched.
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
            Fragment fragmentOld = fragments.get(from);
            if (fragmentOld != null) {
                fragmentOld.onPause();
            }
        }

        if (to >= 0 && to < fragments.size()) {
            Fragment fragment = fragments.get(to);
            if (fragment != null) {
                fragment.onResume();
            }
        }
        // Around the new page, the previous one is scrolled to its last item and the next one to
        // its first; neighbours out of range are skipped by the range checks.
        resumeFragment(to - 1);
        scrollTo(to + 1);
    }

    /**
     * Every other page's checked id is set to "-1", and the given position is returned unchanged.
     */
    public int clearOthers(int position) {
        for (int i = 0; i < fragments.size(); i++) {
            if (position != i) {
                fragments.get(i).setCheckedById("-1");
            }
        }
        return position;
    }

    /**
     * Every page is asked, with no early stop. The result is the last page whose updateSelection
     * returned true, or 0 if none did; for example, if pages 1 and 3 return true, 3 is returned.
     */
    public int findSelected(String dataId, int position) {
        int startIndex = 0;
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).updateSelection(dataId, position)) {
                startIndex = i;
            }
        }
        return startIndex;
    }

    public void setFragmentMark(int index, String id) {
        if (index >= 0 && index < fragments.size()) {
            fragments.get(index).setCheckedById(id);
        }
    }

    /**
     * Every page receives the same player and project.
     */
    public void bindPlayer(VirtualVideoView player, VirtualVideo project) {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setVideoViews(player, project);
        }
    }

    public void updateFragment(int pageIndex, String dataId, int dataType, boolean sort, boolean recent, int count) {
        if (pageIndex >= 0 && pageIndex < fragments.size()) {
            fragments.get(pageIndex).updateAnimState(dataId, dataType, sort, recent, count);
        }
    }

    /**
     * Builds the same set of pages as the first constructor, but each page is made by
     * newInstanceSimple from the category, title, sort API and index.
     */
    public EditDataPageAdapter(@NonNull Fragment fragmentActivity, ArrayList<ISortApi> mSortAPi, String title,
                               String category, DataSelectionFragment.OnItemSelectListener onItemSelectListener) {
        super(fragmentActivity);
        int count = mSortAPi.size();
        for (int i = 0; i < count; i++) {
            DataSelectionFragment f = shownOr(fragmentActivity, i,
                    DataSelectionFragment.newInstanceSimple(category, title, mSortAPi.get(i), i));
            f.setListener(onItemSelectListener);
            fragments.add(f);
        }
    }


    /**
     * Variant whose pages also receive afterThis and valueType through newInstanceFull.
     */
    public EditDataPageAdapter(@NonNull Fragment fragmentActivity, ArrayList<ISortApi> mSortAPi, String title,
                               String category, boolean afterThis, int valueType,
                               DataSelectionFragment.OnItemSelectListener onItemSelectListener) {
        super(fragmentActivity);
        int count = mSortAPi.size();
        for (int i = 0; i < count; i++) {
            DataSelectionFragment f = shownOr(fragmentActivity, i, DataSelectionFragment.newInstanceFull(category, title,
                    mSortAPi.get(i), i, afterThis, valueType));
            f.setListener(onItemSelectListener);
            fragments.add(f);
        }
    }
}
