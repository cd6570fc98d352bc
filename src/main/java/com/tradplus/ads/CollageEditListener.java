package com.tradplus.ads;

import com.alvaza.models.MediaObject;
import com.pelvovik.model.CollageInfo;

/**
 * The picture-in-picture panel's edit listener: the preview menu's actions, each told first which
 * clip it is for.
 */
public interface CollageEditListener extends PreviewListener {
    /**
     * Called before each menu action with the selected clip and the picture-in-picture holding it.
     */
    void onPrepareEdit(MediaObject media, CollageInfo info);
}
