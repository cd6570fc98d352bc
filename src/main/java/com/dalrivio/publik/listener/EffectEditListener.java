package com.dalrivio.publik.listener;

import com.pelvovik.model.EffectFilterInfo;

/**
 * Callback hub for editor operations
 */
public interface EffectEditListener {

    /**
     * Fired when the editor UI becomes visible.
     */
    void onOpen();

    /**
     * Fired when an item is selected inside the UI.
     *
     * @param id       item id
     * @param effectItem entity data
     */
    void onItemSelected(int id, EffectFilterInfo effectItem);

    /**
     * Fired when an item is selected inside the UI.
     *
     * @param id        item id
     */
    void onPositionSelected(int id);

    /**
     * Fired when the editor UI is dismissed.
     */
    void onClose();
}
