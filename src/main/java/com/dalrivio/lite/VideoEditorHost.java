package com.dalrivio.lite;

import android.widget.FrameLayout;

import com.alvaza.VirtualVideo;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.PlaybackController;
import com.dalrivio.publik.fragment.caption.LookupChangeListener;

/**
 * A lite tool's preview as its panels see it: playback, the filter picked in the lookup list,
 * listeners told when the edit is ready, changes or is done, and the edit built again.
 */
public interface VideoEditorHost extends LookupChangeListener, PlaybackController {
    void addEditorListener(EditorHost.EditorListener listener);

    void removeEditorListener(EditorHost.EditorListener listener);

    /**
     * The media as the preview plays them (transitions left out).
     */
    VirtualVideo getPreviewVideo();

    void rebuildVideo(boolean forceCreate);

    void onTemplateSelected(AETemplateInfo info);

    void onFrameInfo(int time, int row, int column);

    void onScaleChanged(float currentScale);

    FrameLayout getOverlayLayout();

    void setEditable(boolean enable);

    boolean isSaving();

    void onSure();

    void cancel();

    void hideLoading();

    void requestExit();
}
