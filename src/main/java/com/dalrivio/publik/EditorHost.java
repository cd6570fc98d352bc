package com.dalrivio.publik;

import android.widget.FrameLayout;

import com.tradplus.ads.ConfigMarker;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

/**
 * Host of the editing preview: the player view, its VirtualVideo, and listeners told when the
 * editor is ready, changes or is done.
 */
public interface EditorHost extends ConfigMarker, EditorOperations {
    FrameLayout getPreviewContainer();

    VirtualVideoView getEditor();

    void setVolume(float volume);

    void refresh();

    void setEditable(boolean editable);

    void updateTime(int time, int start, int end);

    void addEditorListener(EditorListener listener);

    void removeEditorListener(EditorListener listener);

    VirtualVideo getVideo();

    public interface EditorListener {
        void onEditorReady();

        void onEditorChange(int from, int to);

        void onEditorDone();
    }
}
