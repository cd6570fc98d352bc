/*
 * Lists the saved recordings from AudioDbManager vertically and opens the tapped one in
 * VideoPreviewActivity by its path. refreshList reloads the list when the view is created and may
 * be called again by the host. It shows the no-data text when the list is empty.
 */
package com.dalrivio.lite.demo.audio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.audio.AudioDbManager;
import com.dalrivio.lite.demo.audio.AudioListAdapter;
import com.dalrivio.lite.demo.audio.bean.RecordAudioInfo;
import com.dalrivio.publik.VideoPreviewActivity;
import com.dalrivio.publik.fragment.BaseFragment;

import java.util.List;

public class AudioListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private AudioListAdapter adapter;

    public static AudioListFragment newInstance() {
        Bundle args = new Bundle();
        AudioListFragment fragment = new AudioListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_audio_list_layout, container, false);
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new AudioListAdapter(getContext());
        adapter.setSelectable(true);
        adapter.setOnItemClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only the recording's path is passed on; the position is ignored.
     */
    private void onItemClick(int position, RecordAudioInfo item) {
        VideoPreviewActivity.start(getContext(), item.getPath());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        refreshList();
    }

    /**
     * Does nothing until onViewCreated has built the adapter, so calls made before then are
     * dropped. AudioDbManager.load must already have run, because getRecords works on its static
     * list.
     */
    public void refreshList() {
        if (adapter != null) {
            // getRecords prunes entries whose files are missing first, so the count below reflects
            // only files that still exist.
            List<RecordAudioInfo> list = AudioDbManager.getRecords(getContext());
            findView(R.id.tvNoData).setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
            // The adapter receives AudioDbManager's shared list object itself, so later changes to
            // that list reach it too.
            adapter.setAudioList(list);
        }
    }
}
