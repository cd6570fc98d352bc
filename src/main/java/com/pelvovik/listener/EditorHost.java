package com.pelvovik.listener;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvovik.model.CollageInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor screen as its panels and helpers see it: its player and preview, the scenes and the
 * timeline, and what a panel asks of it (leave the panel, play a range, refresh, select an item).
 * Times are in milliseconds.
 */
public interface EditorHost extends EditHost {

    VirtualVideoView getEditor();

	VirtualVideo getEditorVideo();

	FrameLayout getContainer();

    /**
     * @return the picture shown over the preview as a hint (the painting's)
     */
    ImageView getHintView();

    int getSceneNum();

    List<Scene> getSceneList();

    /**
     * @return the scene being edited (the one under the playhead)
     */
    Scene getCurrentScene();

    int getCurrentSceneIndex();

    /**
     * @return start and end of the scene being edited
     */
    int[] getTimeRange();

    /**
     * @return the pictures-in-picture of the edit
     */
    List<CollageInfo> getPips();

    void setTransitions(ArrayList<Transition> transitions);

    void registerPositionListener(PositionListener listener);

    void unregisterPositionListener(PositionListener listener);

    /**
     * Leaves the panel open on the editor.
     */
    void exitEdit(boolean flag);

    /**
     * Plays from start to end, then goes back to returnTo (negative: stays).
     */
    void playRange(int returnTo, int start, int end);

    void refreshPreview();

    /**
     * @param force whether the selected item's row is rebuilt too
     * @param range the part of the timeline that changed, null for all
     */
    void refreshPreview(boolean force, int[] range);

    void refreshTimeline();

    /**
     * Builds the video anew from the scenes.
     */
    void reload(boolean refresh);

    void updateScenes(boolean refresh, int[] range);

    void refreshAudio();

    void refreshAudio(boolean refresh);

    void refreshCollage(int returnTo, int start, int end);

    void refreshEffect(boolean refresh);

    void refreshEditMode();

    /**
     * Selects the timeline item with that id (-1: none).
     */
    void selectById(int id);

    /**
     * The doodle panel has finished the painting with that id (kept, with its icon).
     */
    void removeDoodleById(int id);

    /**
     * An item got a new picture or name on the timeline.
     */
    void onEffectAdded(int id, String name);

    void onMaterialUsed(int id);

    void onThemeApplied();

    void onVideoStart();

    boolean applyFreezeEffect(EffectInfo effectInfo, String label, boolean isSwitch);

    void applyImage(String path);

    /**
     * @return whether something may be added at that time
     */
    boolean isPositionValid(int time);

    boolean isSceneMode();

    boolean isReady();

    boolean isSeekEnabled();

    boolean onEmptyClick(float x, float y);

    void setAspectRatio(float ratio);

    /**
     * Playback stays within the range played last.
     */
    void setLoopPlay(boolean loop);

    void setOperationEnabled(boolean enabled);

    void setPanelVisible(boolean visible);

    void setEditing(boolean editing);

    void setStrawMode(boolean strawMode);

    void setRecordMode(boolean recordMode);
}
