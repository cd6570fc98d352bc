/*
 * Shows the chosen music in a row: bindViews wires the label and the clear button, and showMusic
 * changes the label text, background and clear-button visibility, then forwards the chosen Music,
 * or null, to the MusicSelectListener given at construction. showMusic does nothing until
 * bindViews has run, because it first checks that the label is bound.
 */
package com.dalrivio.camera.fragment;

import android.view.View;
import android.widget.TextView;

import com.dalrivio.camera.R;
import com.dalrivio.camera.model.MusicItem;

public class MusicPanel {
    private MusicSelectListener listener;
    private TextView musicTextView;
    private View clearView;

    public MusicPanel(MusicSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing goes through showMusic(null), so the listener also hears null and the row returns
     * to its unselected look.
     */
    private void onClearClick(View view) {
        showMusic(null);
    }

    public void bindViews(View root, MusicClickListener listener) {
        musicTextView = root.findViewById(R.id.tv_music);
        clearView = root.findViewById(R.id.tvClearSound);
        // Tapping the label only notifies the caller's listener; choosing the music and calling
        // showMusic is left to that caller.
        musicTextView.setOnClickListener((view) -> {
            listener.onClick();
        });
        clearView.setOnClickListener((view) -> {
            onClearClick(view);
        });
    }

    public void showMusic(MusicItem currentMusic) {
        if (musicTextView == null) {
            return;
        }
        if (currentMusic == null) {
            musicTextView.setText(R.string.vecamera_music_selected);
            clearView.setVisibility(View.GONE);
            musicTextView.setBackgroundResource(R.drawable.vecamera_bg_select_music);
            listener.onMusicSelected(null);

        } else {
            musicTextView.setBackgroundResource(R.drawable.vecamera_bg_select_music_left);
            clearView.setVisibility(View.VISIBLE);
            musicTextView.setText(currentMusic.getName());
            listener.onMusicSelected(currentMusic.getMusic());
        }
    }

    public interface MusicClickListener {
        void onClick();
    }

}
