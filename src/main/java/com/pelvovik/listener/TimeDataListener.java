package com.pelvovik.listener;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

/**
 * What a block on the editor's data timeline asks of its host.
 *
 * @param <T> the item the block stands for
 */
public interface TimeDataListener<T> {

    VirtualVideoView getEditor();

    VirtualVideo getEditorVideo();

    /**
     * A new item came from the block (a split or a copy).
     *
     * @param change whether this is an edit to record for undo
     */
    void onAdd(T data, boolean change);

    /**
     * @return the playhead in milliseconds
     */
    int getCurrentPosition();

    /**
     * The block's item is deleted.
     */
    void onDelete(int index);
}
