/*
 * Lists the device's audio files so the user can pick one for a music video. When the view is
 * created, initView finds the RecyclerView and loads the audios sorted by name through
 * AudioLoader. showList then builds a vertical list with a MusicListAdapter, but only if at least
 * one audio was found. Tapping an item opens EditMusicVideoActivity with that item's data and
 * finishes the hosting activity.
 */
package com.pelvovik.demo.musicvideo.fragemnt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.musicvideo.activity.EditMusicVideoActivity;
import com.pelvovik.demo.musicvideo.adapter.MusicListAdapter;
import com.pelvovik.demo.musicvideo.mode.Audio;
import com.pelvovik.demo.musicvideo.utils.AudioLoader;
import com.pelvovik.demo.musicvideo.utils.FileSortHelper;
import com.pelvovik.fragment.edit.BaseFragment;

import java.util.ArrayList;

public class LocalFragment extends BaseFragment {
    private FileSortHelper sortHelper;
    private RecyclerView recyclerView;
    private MusicListAdapter adapter;
    private ArrayList<Audio> audioList = new ArrayList<>();

    /**
     * Each call builds a new FileSortHelper with the requested order and replaces audioList with
     * the list AudioLoader returns. AudioLoader returns that list directly, so loading finishes on
     * this call before showList draws it. recyclerView must already be looked up, because showList
     * uses it.
     */
    private void getSortAudios(FileSortHelper.SortMethod sortMethod) {
        audioList.clear();
        sortHelper = new FileSortHelper();
        sortHelper.setSortMethod(sortMethod);
        audioList = AudioLoader.loadAudios(context, sortHelper);
        showList();
    }


    private void showList() {
        // With no audios nothing is attached: no layout manager and no adapter. adapter then stays
        // null, so onDestroyView has nothing to release.
        if (audioList.size() == 0) {
            return;
        }

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new MusicListAdapter(context, false);
        adapter.setAudioList(audioList);
        adapter.setMode(2);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, data) -> {
            onMusicItemClick(position, data);
        });
    }

    /**
     * The cast to Activity needs the fragment to sit directly in an activity; otherwise it throws
     * ClassCastException. Only data is passed on to the editor.
     */
    private void onMusicItemClick(int position, Object data) {
        EditMusicVideoActivity.start(context, data);
        ((Activity) context).finish();
    }


    public static LocalFragment newInstance() {

        return new LocalFragment();
    }

    private void initView() {
        // initView is called from onCreateView after rootView is inflated, so the list is filled
        // before the view is returned.
        recyclerView = (RecyclerView) $(R.id.rv_data);
        getSortAudios(FileSortHelper.SortMethod.name);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Each view gets its own adapter and player, freed with the view.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroyView();
    }
}
