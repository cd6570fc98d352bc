/*
 * Lists the sounds of one cloud music category in a SoundAdapter and hands the one the user uses
 * to the SoundListener as an AudioMusicInfo with its cut range. setSortData and setMenu may come
 * before or after the view exists: they store their values and apply them at once only if the
 * view's objects are built, and onCreateView applies whatever was stored and starts the first
 * load. WebMusicLoader results and errors both end in show, which fills the list and toggles the
 * empty text.
 */
package com.dalrivio.lite.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.SoundAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.music.loader.WebMusicLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of the cloud music: its sounds from the list server (played, downloaded and cut
 * in the rows), the one used handed to the listener with its range; back hands onCancel.
 */
public class CloudSoundFragment extends BaseFragment {
    private SoundAdapter soundAdapter;
    private WebMusicLoader loader;
    private SoundListener listener;
    private String sortName;
    private String url;
    private String type;
    private String menu;
    private TextView titleView;
    private View emptyView;

    public interface SoundListener {
        void onSoundSelected(AudioMusicInfo musicInfo);

        void onCancel();
    }

    public void setListener(SoundListener listener) {
        this.listener = listener;
    }

    /**
     * The category to show: its name, the list's url and the list's type. Loads it at once when
     * the page is shown already.
     */
    public void setSortData(String sortName, String url, String type) {
        this.sortName = sortName;
        this.url = url;
        this.type = type;
        // soundAdapter is set only in onCreateView, so before that the values are just kept and
        // the load happens there.
        if (soundAdapter != null) {
            load();
        }
    }

    /**
     * The category's title.
     */
    public void setMenu(String menu) {
        this.menu = menu;
        if (titleView != null) {
            titleView.setText(menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_cloud_sound, container, false);
        titleView = $(R.id.tvTitle);
        titleView.setText(menu);
        emptyView = $(R.id.tvEmpty);
        $(R.id.tvCancel).setOnClickListener(v -> {
            // Playback stops even when no listener is set, so a sound playing in a row does not go
            // on after cancel.
            soundAdapter.stopPlayback();
            if (listener != null) {
                listener.onCancel();
            }
        });
        RecyclerView list = $(R.id.rvSound);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        soundAdapter = new SoundAdapter(getContext(), Glide.with(this));
        soundAdapter.setListener((index, item) -> onSoundUsed((WebMusicInfo) item));
        list.setAdapter(soundAdapter);
        loader = new WebMusicLoader(getActivity(), new WebMusicLoader.LoadCallback<WebMusicInfo>() {
            @Override
            public void onLoaded(List<WebMusicInfo> sounds) {
                show(sounds);
            }

            @Override
            public void onLoaded(List<WebMusicInfo> sounds, int page, int totalPages) {
                show(sounds);
            }

            @Override
            public void onError() {
                show(null);
            }
        });
        load();
        return rootView;
    }

    private void load() {
        // Without a url (setSortData not called yet) nothing is loaded; page 1 is the only page
        // requested.
        if (url != null) {
            loader.loadPage(url, type, sortName, 1);
        }
    }

    private void show(List<WebMusicInfo> sounds) {
        // The list is copied before it goes to the adapter. A null list from a load error leaves
        // the adapter with null and, like an empty list, shows the empty text.
        soundAdapter.setMusicList(sounds == null ? null : new ArrayList<>(sounds));
        emptyView.setVisibility(sounds == null || sounds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A sound used: its cut range when one was chosen, else all of it (as the local list does).
     */
    private void onSoundUsed(WebMusicInfo info) {
        if (listener == null || info == null) {
            return;
        }
        soundAdapter.stopPlayback();
        int duration = (int) info.getDuration();
        // A getRangeEnd of -1 means no cut was made, so the sound is used to its end: with
        // rangeStart 0 and end -1, a duration of 180000 gives the range 0 to 180000.
        int end = soundAdapter.getRangeEnd() == -1 ? duration : soundAdapter.getRangeEnd();
        listener.onSoundSelected(new AudioMusicInfo(info.getLocalPath(), info.getMusicName(),
                soundAdapter.getRangeStart(), end, duration));
    }

    @Override
    public void onPause() {
        // Leaving the page only pauses the row's sound; stopping and releasing wait for
        // onDestroyView.
        super.onPause();
        if (soundAdapter != null) {
            soundAdapter.pausePlayback();
        }
    }

    @Override
    public void onDestroyView() {
        if (loader != null) {
            loader.cancel();
        }
        if (soundAdapter != null) {
            soundAdapter.stopPlayback();
            soundAdapter.release();
        }
        super.onDestroyView();
    }
}
