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
 * Adds view, scene, selection, index and effect control to EditHost.
 */
public interface EditorHost extends EditHost {
    VirtualVideoView getEditor();
	
	VirtualVideo getEditorVideo();

	FrameLayout getContainer();

    ImageView getPreviewImage();

    int getSceneNum();

    void setTouchEnabled(boolean enable);

    void setPreviewVisible(boolean visible);

    void setEditEnabled(boolean enable);

    void setVisibleFlag(boolean visible);

    void setScale(float scale);

    boolean hasSelection();

    void clearSelection();

    /**
     * Bounds travel as int arrays; isItem chooses which bounds are updated.
     */
    void updateBounds(boolean isItem, int[] bounds);

    int[] getBounds();

    void selectAt(int position);

    void refreshView();
    void updateLabel(String label);

    Scene getCurrentScene();

    void setTransitions(ArrayList<Transition> transitions);

    int getCurrentIndex();

    void setCurrentIndex(int index);

    boolean canUndo();

    void applyRange(int max, int min, int value);

    void setTextAt(int index, String text);

    /**
     * Check an index here before passing it to setTextAt or setCurrentIndex.
     */
    boolean isIndexValid(int index);

	boolean applyEffect(EffectInfo currentEffect, String label, boolean flag);

    void release();

    boolean isInsideEditor(float cx, float cy);

    /**
     * Unregister with the same instance to stop position updates.
     */
    void registerPositionListener(PositionListener listener);

    void unregisterPositionListener(PositionListener listener);

    void stopEditing();

    List<Scene> getSceneList();

    List<CollageInfo> getCollageList();
}
