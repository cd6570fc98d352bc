/*
 * Shows the host's current music and play state and routes each button to the MusicCallback. The
 * three source buttons ask the host to pick a sound, "no music" reports null, and both the sure
 * button and back call onClickSure. The host later passes the picked SoundInfo to setSound, which
 * builds a Music clip, wraps it with a display name and type, and reports it through
 * onMusicChanged. Both labels are read back from getMusicInfo and isPlaying, so they show the
 * change only if the host stored it before refreshMusic runs.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.Music;
import com.alvaza.BaseVirtual;

/**
 * The text animation's music panel: the music in use, where to take another from (the server's
 * list, the phone's audio, a video's sound) and removing it. The host picks the sound and hands it
 * back through setSound; the panel makes the MusicInfo and tells the host.
 */
public class MusicFragment extends BaseFragment {

    public interface MusicCallback {
        MusicInfo getMusicInfo();

        boolean isPlaying();

        void onSelectSource(MusicInfo.MusicType type);

        void onMusicChanged(MusicInfo info);

        void onClickSure();
    }

    /**
     * The panel keeps no music of its own; with no callback it shows "none" and paused, and its
     * buttons only redraw.
     */
    private MusicCallback callback;
    private TextView nameView;
    private TextView stateView;

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    public void setCallback(MusicCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_music, container, false);
        nameView = $(R.id.tvMusicName);
        stateView = $(R.id.tvPlayState);
        $(R.id.btnNetworkMusic).setOnClickListener(v -> selectSource(MusicInfo.MusicType.NETWORK));
        $(R.id.btnLocalMusic).setOnClickListener(v -> selectSource(MusicInfo.MusicType.LOCAL));
        $(R.id.btnVideoMusic).setOnClickListener(v -> selectSource(MusicInfo.MusicType.VIDEO));
        // Null means "no music"; the redraw that follows shows "none" only if the host cleared its
        // info in onMusicChanged.
        $(R.id.btnNoMusic).setOnClickListener(v -> {
            if (callback != null) {
                callback.onMusicChanged(null);
            }
            refreshMusic();
        });
        $(R.id.btnSure).setOnClickListener(v -> {
            if (callback != null) {
                callback.onClickSure();
            }
        });
        // First draw, from whatever the host already holds; nameView is set above, so the guard in
        // refreshMusic passes.
        refreshMusic();
        return rootView;
    }

    private void selectSource(MusicInfo.MusicType type) {
        if (callback != null) {
            callback.onSelectSource(type);
        }
    }

    /**
     * The picked sound becomes the video's music, over its trimmed part when it has one.
     */
    public void setSound(SoundInfo info, MusicInfo.MusicType type) {
        // A sound without a path is dropped: nothing is reported and the panel is not redrawn.
        if (info == null || TextUtils.isEmpty(info.getPath())) {
            return;
        }
        Music music = BaseVirtual.createMusic(info.getPath());
        // A range is set only when end is after start, so the default 0..0 keeps the whole file;
        // both ends are passed through TimeUtils.ms2s.
        if (info.getTrimEnd() > info.getTrimStart()) {
            music.setTimeRange(TimeUtils.ms2s(info.getTrimStart()), TimeUtils.ms2s(info.getTrimEnd()));
        }
        String name = info.getName();
        if (TextUtils.isEmpty(name)) {
            // With no name the file name is used: "/sdcard/Music/song.mp3" gives "song.mp3"; a
            // path with no '/' has lastIndexOf -1, so the whole path is used.
            name = info.getPath().substring(info.getPath().lastIndexOf('/') + 1);
        }
        if (callback != null) {
            callback.onMusicChanged(new MusicInfo(music, name, type));
        }
        refreshMusic();
    }

    private void refreshMusic() {
        // Before onCreateView the views are null; setSound still reports to the host then but
        // draws nothing until the view is built.
        if (nameView == null) {
            return;
        }
        MusicInfo info = callback != null ? callback.getMusicInfo() : null;
        // A name is shown only when the info holds a Music, so an info with a null Music also
        // reads "none".
        nameView.setText(info != null && info.getMusic() != null ? info.getMusicName()
                : getString(R.string.vemultitrack_none));
        refreshPlayState();
    }

    /**
     * Shows whether the preview is playing.
     */
    public void refreshPlayState() {
        if (stateView != null) {
            boolean playing = callback != null && callback.isPlaying();
            stateView.setText(playing ? R.string.vemultitrack_tts_preview : R.string.vemultitrack_tts_paused);
        }
    }

    @Override
    public int onBackPressed() {
        // With a callback, back counts as "sure" and returns -1; without one it falls through to
        // BaseFragment.
        if (callback != null) {
            callback.onClickSure();
            return -1;
        }
        return super.onBackPressed();
    }
}
