/*
 * Sound picker with a horizontal category strip above a ViewPager of CloudSoundFragment pages.
 * When the view is created, MusicListModel loads the category lists for the type and media type
 * from the arguments. A result whose titles and music lists are both non-empty feeds the strip and
 * builds one page per list. Strip taps and page swipes both go through selectPage, which tracks
 * currentPage and calls onPause and onResume on the old and new pages. Picks and cancel go to a
 * SoundCallback.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalrivio.publik.remote.MusicListModel;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SoundSortAdapter;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.IMusicApi;
import com.dalrivio.publik.ui.ExtViewPager;

import java.util.ArrayList;
import java.util.List;

public class SoundSelectionFragment extends BaseFragment {

    /**
     * Read from the "type" argument and sent to the loader.
     */
    private String soundType;
    /** The lists' kind on the server: "audio" (sounds) or "cloud_music". */
    private String mediaType = "audio";
    /**
     * Read from the "data" argument and passed to every page's query.
     */
    private String soundData;

    private RecyclerView sortList;
    private SoundSortAdapter sortAdapter;

    private ExtViewPager viewPager;
    private SoundPagerAdapter pagerAdapter;
    /**
     * Index of the page last selected; switchPage pauses this page when another one is chosen.
     */
    private int currentPage;
    private MusicListModel cloudLoader;

    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<IMusicApi> musicList = new ArrayList<>();
    private SoundCallback selectionListener;

    private void initSortList() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        sortList.setLayoutManager(manager);
        sortAdapter = new SoundSortAdapter();
        sortAdapter.setListener(new ValueListener() {
            @Override
            public void onValueChanged(int who, Object what) {
                selectPage(who);
            }
        });
        sortList.setAdapter(sortAdapter);

        cloudLoader = new MusicListModel(new MusicListModel.MusicCallback() {
            @Override
            public void onMusicIdsLoaded(ArrayList<String> _titles, ArrayList<IMusicApi> _musicList) {
                // Both lists are cleared first, so an empty or null answer leaves them empty and
                // rebuilds neither the strip nor the pager.
                titles.clear();
                musicList.clear();
                if (_titles != null && _titles.size() > 0 && _musicList != null && _musicList.size() > 0) {
                    titles.addAll(_titles);
                    musicList.addAll(_musicList);
                    sortAdapter.setItems(musicList);
                    setupPager();
                }
            }

            @Override
            public void onMusicLoaded(ArrayList<IMusicApi> remoteData) {

            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess(List list) {
            }
        });
        cloudLoader.loadMusicListByType(soundType, mediaType);
    }

    private void setupPager() {
        // The adapter is built only once, and it builds its pages from the lists at that moment,
        // so later loads keep the first set of pages.
        if (pagerAdapter == null)
            pagerAdapter = new SoundPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page created instead of destroying off-screen ones, so switchPage always
        // talks to live fragments.
        viewPager.setOffscreenPageLimit(titles.size());
        // Page 0 is shown first after the adapter is set.
        currentPage = 0;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                sortAdapter.setSelectedPosition(position);
                sortList.scrollToPosition(position);
                // Skips the call when selectPage has already recorded this page.
                if (position != currentPage)
                    selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Without a "media_type" argument, onCreate falls back to "audio".
     */
    public static SoundSelectionFragment newInstance(String type,String data){
        SoundSelectionFragment fragment=new SoundSelectionFragment();
        Bundle bundle=new Bundle();
        bundle.putString("type",type);
        bundle.putString("data",data);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The lists of another kind than sounds (e.g. "cloud_music").
     */
    public static SoundSelectionFragment newInstance(String type, String data, String mediaType) {
        SoundSelectionFragment fragment = newInstance(type, data);
        // getArguments is non-null here because newInstance has just set a Bundle.
        fragment.getArguments().putString("media_type", mediaType);
        return fragment;
    }

    private void initView(){
        $(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectionListener!=null){
                    selectionListener.onCancel();
                }
            }
        });
        sortList = $(R.id.rv_sort_sound);
        viewPager = $(R.id.viewpager);
    }

    /**
     * Example: moving from page 0 to page 2 scrolls the pager to 2 if it is not already there,
     * pauses page 0, resumes page 2 and sets currentPage to 2. Calling it with the current page
     * changes nothing.
     */
    private void selectPage(int page) {
        if (viewPager.getCurrentItem() != page)
            viewPager.setCurrentItem(page, true);
        if (pagerAdapter != null && currentPage != page)
            pagerAdapter.switchPage(currentPage, page);
        currentPage = page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            soundType=getArguments().getString("type");
            // Uses "audio" when the key is absent, the same as the field's default.
            mediaType=getArguments().getString("media_type", "audio");
            soundData=getArguments().getString("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_sound_selection, container, false);
        // initView must run first, because initSortList and the load callback use sortList and
        // viewPager.
        initView();
        initSortList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes effect on pages only if set before the pager adapter is built, since each page
     * receives the listener when it is created.
     */
    public void setSelectionListener(SoundCallback listener){
        this.selectionListener=listener;
    }

    /**
     * Holds one CloudSoundFragment per entry in musicList, each queried with the title at the same
     * index, so titles must be at least as long as musicList.
     */
    private class SoundPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();

        public SoundPagerAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < musicList.size(); i++) {
                CloudSoundFragment fragment = new CloudSoundFragment();
                fragment.setQuery(titles.get(i),soundData, mediaType);
                fragment.setSoundCallback(selectionListener);
                fragments.add(fragment);
            }
        }

        /**
         * Calls the pages' lifecycle methods directly, telling the page being left that it paused
         * and the new page that it resumed.
         */
        public void switchPage(int oldPage, int newPage) {
            Fragment fragment = fragments.get(oldPage);
            if (fragment != null) {
                fragment.onPause();
            }
            fragment = fragments.get(newPage);
            if (fragment != null) {
                fragment.onResume();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * onSoundSelected is handed to each page; onCancel is called by the cancel button.
     */
    public interface SoundCallback{
        void onSoundSelected(AudioMusicInfo musicInfo);
        void onCancel();
    }

}
