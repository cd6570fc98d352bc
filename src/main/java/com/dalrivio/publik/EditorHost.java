package com.dalrivio.publik;

import android.widget.FrameLayout;

import com.dalrivio.publik.fragment.caption.LookupChangeListener;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

/**
 * Host of the editing preview: the player view, its VirtualVideo, and listeners told when the
 * editor is ready, changes or is done.
 */
public interface EditorHost extends LookupChangeListener, EditorOperations {
    FrameLayout getPreviewContainer();

    VirtualVideoView getEditor();

    void setVolume(float volume);

    void refresh();

    /**
     * The player has built the edit again (a panel hands on its EditorListener.onEditorDone).
     */
    void onPlayerPrepared();

    void setEditable(boolean editable);

    void updateTime(int time, int start, int end);

    void addEditorListener(EditorListener listener);

    void removeEditorListener(EditorListener listener);

    VirtualVideo getVideo();

    /**
     * Plays the stretch from startMs to endMs and stops there (index -1: wherever it lies).
     */
    void previewRange(int index, int startMs, int endMs);

    public interface EditorListener {
        void onEditorReady();

        void onEditorChange(int from, int to);

        void onEditorDone();
    }
}
