package com.dalrivio.publik.fragment;

/**
 * Told by an edit panel (sound, music, sticker, subtitle, graffiti, watermark, collage, proportion)
 * when its edit ends and when the host's bottom menu is to be shown or hidden.
 */
public interface EditPanelListener {

    void onEditFinished();

    /**
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE
     */
    void setBottomMenuVisibility(int visibility);
}
