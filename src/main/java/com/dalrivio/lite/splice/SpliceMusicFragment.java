/*
 * Music panel of the splice editor, controlling the video's original sound and its background
 * music. The mute, no-music and setMusic paths each change the original-audio factor (0 or 100) in
 * the shared MixFactorProvider and push it to the editor's video. They also update the background
 * music in the TimelineStore singleton and swap orange and transparent backgrounds to show which
 * option is selected. Library, extract and sound taps only forward to the MusicActionListener. All
 * views are bound in onCreateView, so setMusic needs the view to exist first.
 */
package com.dalrivio.lite.splice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.dalrivio.lite.R;
import com.dalrivio.publik.EditorOperations;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.MixFactorProvider;
import com.pelvovik.utils.TimeUtils;

public class SpliceMusicFragment extends BaseFragment {

    private TextView muteView;
    private TextView noMusicView;
    private TextView libraryView;
    private TextView extractView;
    private TextView musicNameView;
    private ImageView soundIcon;
    private MusicActionListener actionListener;
    private EditorOperations editorHost;
    /**
     * Holds the last track passed to setMusic, so leaving the no-music state can restore its name.
     */
    private AudioMusicInfo musicInfo;
    private MixFactorProvider audioConfig;
    /**
     * Built in setMusic and kept after no-music clears the timeline, so that it can be put back.
     */
    private Music music;
    /**
     * Taken from editorHost.hasChanges() in onAttach. When true, the view opens already muted.
     */
    private boolean muteByDefault;

    public SpliceMusicFragment() {
    }

    public static SpliceMusicFragment newInstance() {
        return new SpliceMusicFragment();
    }

    private void initView() {
        muteView = findView(R.id.tvMute);
        noMusicView = findView(R.id.tvNo);
        libraryView = findView(R.id.tvLibrary);
        extractView = findView(R.id.tvExtract);
        musicNameView = findView(R.id.tvMusicName);
        soundIcon = findView(R.id.btnSound);
        // An empty name leaves the layout's default text in place.
        if (!TextUtils.isEmpty(audioConfig.getMusicName())) {
            musicNameView.setText(audioConfig.getMusicName());
        }
        muteView.setOnClickListener(v -> onMuteClick(v));
        // Muting on open sets the factor to 0 and pushes it to the editor as a mute tap does, but
        // it does not notify the listener.
        if (muteByDefault) {
            audioConfig.setFactor(0);
            editorHost.getEditorVideo().setOriginalMixFactor(audioConfig.getFactor());
            muteView.setSelected(true);
            muteView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        }
        soundIcon.setOnClickListener(v -> onSoundClick(v));
        noMusicView.setOnClickListener(v -> onNoMusicClick(v));
        libraryView.setOnClickListener(v -> onLibraryClick(v));
        extractView.setOnClickListener(v -> onExtractClick(v));
    }

    private void onMuteClick(View view) {
        noMusicView.setSelected(false);
        noMusicView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        // Mute is a toggle: when already selected, it restores the factor to 100 and shows the
        // title row; otherwise the factor drops to 0. In both cases no-music is deselected first,
        // because the two states exclude each other.
        if (muteView.isSelected()) {
            muteView.setSelected(false);
            audioConfig.setFactor(100);
            editorHost.getEditorVideo().setOriginalMixFactor(audioConfig.getFactor());
            muteView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
            findView(R.id.llTitle).setVisibility(View.VISIBLE);
        } else {
            audioConfig.setFactor(0);
            editorHost.getEditorVideo().setOriginalMixFactor(audioConfig.getFactor());
            muteView.setSelected(true);
            muteView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
            // The title row is hidden only when the label shows the original-video text, that is,
            // when no background track is named.
            if (musicNameView.getText().equals(getResources().getString(R.string.velite_video_original)))
                findView(R.id.llTitle).setVisibility(View.GONE);
        }
        if (actionListener != null) {
            actionListener.onMute(muteView.isSelected());
        }
    }

    private void onSoundClick(View view) {
        if (actionListener != null) {
            actionListener.onSoundClick();
        }
    }

    private void onNoMusicClick(View view) {
        muteView.setSelected(false);
        muteView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        // Original audio is set back to 100 whichever way the no-music toggle goes.
        audioConfig.setFactor(100);
        editorHost.getEditorVideo().setOriginalMixFactor(audioConfig.getFactor());
        if (noMusicView.isSelected()) {// 已选中无音乐,则恢复之前的音乐
            // Restores the last built track. If setMusic never received a track, music is null and
            // the timeline stays without one. Unlike setMusic, this path does not restart
            // playback.
            TimelineStore.getInstance().setBackgroundMusic(music);
            if (musicInfo != null) {
                musicNameView.setText(musicInfo.getName());
                audioConfig.setMusicInfo(1, musicInfo.getName());
            }
            noMusicView.setSelected(false);
            noMusicView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));

        } else {
            noMusicView.setSelected(true);
            noMusicView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
            // Clearing goes through setMusic(null), which resets the label and the stored music
            // info and restarts playback from 0.
            setMusic(null);
        }
        if (actionListener != null) {
            actionListener.onNoMusicClick();
        }
    }

    private void onLibraryClick(View view) {
        if (actionListener != null) {
            actionListener.onLibraryClick();
        }
    }

    private void onExtractClick(View view) {
        if (actionListener != null) {
            actionListener.onExtractClick();
        }
    }

    private void restartPlayback(boolean showControls) {
        editorHost.setControlsVisible(showControls);
        editorHost.seekTo(0);
        editorHost.start();
    }

    /**
     * A non-null track replaces the background music, while null returns to the original video
     * sound. Both branches end in restartPlayback, which shows the controls, seeks to 0 and starts
     * playback.
     */
    public void setMusic(AudioMusicInfo audioMusicInfo) {
        if (null != audioMusicInfo) {
            if (muteView.isSelected()) {
                muteView.setSelected(false);
                audioConfig.setFactor(100);
                editorHost.getEditorVideo().setOriginalMixFactor(audioConfig.getFactor());
                muteView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
            }
            this.musicInfo = audioMusicInfo;
            musicNameView.setText(audioMusicInfo.getName());
            audioConfig.setMusicInfo(1, audioMusicInfo.getName());
            this.music = BaseVirtual.createMusic(audioMusicInfo.getPath());
            // Start and end arrive in milliseconds and are converted to seconds for the time
            // range. The same conversion gives an 800 ms fade in and fade out.
            this.music.setTimeRange(TimeUtils.msToSeconds(audioMusicInfo.getStart()), TimeUtils.msToSeconds(audioMusicInfo.getEnd()));
            // The track takes the music factor already stored in the shared config rather than a
            // fixed value.
            this.music.setMixFactor(audioConfig.getMusicFactor());
            if (this.music != null)
                this.music.setFadeInOut(TimeUtils.msToSeconds(800), TimeUtils.msToSeconds(800));
            TimelineStore.getInstance().setBackgroundMusic(this.music);
            noMusicView.setSelected(false);// 不选中无声音
            noMusicView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
            findView(R.id.llTitle).setVisibility(View.VISIBLE);
        } else {
            musicNameView.setText(context.getResources().getString(R.string.velite_video_original));
            // Stored as -1 with an empty name, the counterpart of the 1 and track name written
            // when a track is set.
            audioConfig.setMusicInfo(-1,"");
            TimelineStore.getInstance().setBackgroundMusic(null);
        }
        restartPlayback(true);
    }

    public void setActionListener(MusicActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host context implements EditorOperations
        // and ConfigProvider.
        editorHost = (EditorOperations) context;
        audioConfig = ((ConfigProvider) context).getMixFactorProvider();
        muteByDefault = editorHost.hasChanges();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_splice_music, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The mute and no-music callbacks fire after the fragment has updated its own state, and
     * onMute receives the new mute selection.
     */
    public interface MusicActionListener {

        void onMute(boolean isSelected);

        void onSoundClick();

        void onNoMusicClick();

        void onLibraryClick();

        void onExtractClick();
    }
}
