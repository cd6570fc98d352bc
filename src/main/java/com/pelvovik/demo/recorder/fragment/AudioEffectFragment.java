/*
 * Shows a horizontal list of voice effects for the audio recording screen and applies the tapped
 * one. createEffectList builds the entries, and onViewCreated loads them into the adapter with
 * selectedPosition marked. Each tap goes through applyEffect, which sets the filter on the live
 * recorder while recording and always passes the type and position to the host taken in onAttach.
 * Cancel and confirm both just go back, since effects take hold on tap.
 */
package com.pelvovik.demo.recorder.fragment;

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

import com.pelvovik.R;
import com.pelvovik.adapter.VoiceChangerAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.MusicEffectInfo;
import com.tradplus.ads.RecorderFacade;
import com.alvaza.models.MusicFilterType;

import java.util.ArrayList;

/**
 * 音频录制页的音效界面
 */
public class AudioEffectFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private VoiceChangerAdapter adapter;
    private RecorderAudioHost controller;

    /**
     * Index into the list from createEffectList, 0 being the normal entry. It is read only in
     * onViewCreated, so setSelectedPosition must be called before the view is created to have an
     * effect.
     */
    private int selectedPosition = 0;

    public AudioEffectFragment() {
        // Required empty public constructor
    }

    /**
     * Titles start at index 1 of music_filter_titles and index 0 is unused here, so the array
     * needs at least 14 entries. List order fixes the positions the adapter reports: position 0 is
     * normal, position 12 is electri. Each entry keeps the enum ordinal as its type id.
     */
    private ArrayList<MusicEffectInfo> createEffectList() {
        ArrayList<MusicEffectInfo> effects = new ArrayList<>();
        String[] effectNames = getResources().getStringArray(R.array.music_filter_titles);
        effects.add(new MusicEffectInfo(effectNames[1], MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[2], MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[3], MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[4], MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[5], MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[6], MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[7], MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[8], MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[9], MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[10], MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[11], MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[12], MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));
        effects.add(new MusicEffectInfo(effectNames[13], MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal()));
        return effects;
    }

    private void applyEffect(int index, MusicEffectInfo effect) {
        // Turns the ordinal stored by createEffectList back into a MusicFilterType.
        MusicFilterType type = MusicFilterType.valueOf(effect.getTypeId());
        // Outside a recording the filter is only handed to the host, not pushed into the recorder.
        if (RecorderFacade.isRecording()) {
            RecorderFacade.setFilter(getContext(), type);
        }
        controller.setAudioEffect(type, index);
    }

    private void onCancelClick(View v) {
        getActivity().onBackPressed();
    }

    private void onSureClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static AudioEffectFragment newInstance() {

        Bundle args = new Bundle();

        AudioEffectFragment fragment = new AudioEffectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
        TextView titleView = $(R.id.tvTitle);
        titleView.setText(R.string.vemultitrack_recorder_sound_effects);
        recyclerView = $(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VoiceChangerAdapter(getContext());
        adapter.setEnableRepeatClick(true);
        // The adapter's position becomes the index sent to the host, matching selectedPosition's
        // numbering.
        adapter.setOnItemClickListener((pos, data) -> applyEffect(pos, (MusicEffectInfo) data));
        recyclerView.setAdapter(adapter);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement RecorderAudioHost, otherwise this cast throws ClassCastException.
        controller = (RecorderAudioHost) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_audio_record_effect_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

        // initView must run first, since it creates adapter.
        adapter.setEffects(createEffectList(), selectedPosition);
        $(R.id.ivCancel).setOnClickListener(v -> onCancelClick(v));
        $(R.id.ivSure).setOnClickListener(v -> onSureClick(v));
    }
}
