/*
 * Shows a horizontal picker of music filters for recording. The host is cast to
 * AudioRecordController on attach. onViewCreated builds the recycler and adapter, fills it with
 * twelve filter items and highlights selectedPosition. A tap turns the item id back into a
 * MusicFilterType, applies it to AudioRecorder only while a recording runs, and always reports the
 * type and position to the host. Both header buttons close the panel with a back press.
 */
package com.dalrivio.lite.demo.audio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MusicFilterType;
import com.dalrivio.lite.demo.audio.AudioRecordController;
import com.dalrivio.lite.demo.audiorecord.AudioRecorder;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MusicEffectAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.FilterItem;

import java.util.ArrayList;

public class AudioEffectFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private MusicEffectAdapter adapter;
    private AudioRecordController listener;
    /**
     * This value is read only in onViewCreated, so setSelectedPosition must be called before the
     * view is created for it to take effect. The default 0 highlights the first item, the normal
     * filter.
     */
    private int selectedPosition = 0;

    public static AudioEffectFragment newInstance() {
        Bundle args = new Bundle();
        AudioEffectFragment fragment = new AudioEffectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Title indexes are one ahead of list positions: titles[1] labels position 0 and titles[0] is
     * never read. The string array therefore needs at least 13 entries, or an
     * ArrayIndexOutOfBoundsException is thrown. Each item id is the enum ordinal, and
     * onFilterSelected maps it back.
     */
    private ArrayList<FilterItem> buildFilterItems() {
        ArrayList<FilterItem> list = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.vepub_music_filter_titles);
        list.add(new FilterItem(titles[1], MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        list.add(new FilterItem(titles[2], MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        list.add(new FilterItem(titles[3], MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        list.add(new FilterItem(titles[4], MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        list.add(new FilterItem(titles[5], MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        list.add(new FilterItem(titles[6], MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        list.add(new FilterItem(titles[7], MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        list.add(new FilterItem(titles[8], MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        list.add(new FilterItem(titles[9], MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        list.add(new FilterItem(titles[10], MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        list.add(new FilterItem(titles[11], MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        list.add(new FilterItem(titles[12], MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));
        return list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement AudioRecordController.
        listener = (AudioRecordController) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.dalrivio.lite.R.layout.velite_fragment_audio_record_effect_layout, container, false);
        return rootView;
    }

    private void initRecyclerView() {
        ((TextView) findView(com.dalrivio.lite.R.id.tvTitle)).setText(com.dalrivio.lite.R.string.velite_audiorecord_effect);
        recyclerView = (RecyclerView) findView(com.dalrivio.lite.R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MusicEffectAdapter(getContext());
        adapter.setEnableRepeatClick(true);
        adapter.setListener((ValueListener<FilterItem>) this::onFilterSelected);
        recyclerView.setAdapter(adapter);
    }

    private void onFilterSelected(int position, FilterItem item) {
        // item.getId() holds the ordinal set in buildFilterItems, so this lookup must map an
        // ordinal back to its type.
        MusicFilterType type = MusicFilterType.valueOf(item.getId());
        // Only a recording already in progress is changed directly; otherwise the choice is kept
        // only through the host callback below.
        if (AudioRecorder.isRecording()) {
            AudioRecorder.setMusicFilter(getContext(), type);
        }
        listener.setMusicFilter(type, position);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        // initRecyclerView must run first, because it creates the adapter used here.
        adapter.setEffects(buildFilterItems(), selectedPosition);

        findView(com.dalrivio.lite.R.id.ivCancel).setOnClickListener(this::onCancelClick);
        findView(com.dalrivio.lite.R.id.ivSure).setOnClickListener(this::onSureClick);
    }

    /**
     * Cancel and confirm act the same way, because each tap was already sent to the host and
     * nothing is reverted here.
     */
    private void onCancelClick(View v) {
        getActivity().onBackPressed();
    }

    private void onSureClick(View v) {
        getActivity().onBackPressed();
    }
}
