package com.alvaza.internal.editor;

import com.alvaza.internal.editor.modal.MediaItem;

/**
 * AlvaZa 内部使用的接口
 */
public interface DrawHook {
    /**
     * Switches drawing on or off for the hook.
     */
    void setDrawEnabled(boolean enabled);

    boolean shouldDraw(MediaItem mediaItem);

    void setExtraDrawListener(EnhanceVideoEditor.ExtraDrawListener extraDrawListener);
}
