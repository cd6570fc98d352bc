/*
 * Callback given a width, a height and the editor they belong to.
 */
package com.alvaza.internal.editor.modal;

import com.alvaza.internal.editor.EnhanceVideoEditor;

/**
 * 画布尺寸变化
 */

public interface SizeChangeListener {
    void onSizeChanged(int width, int height, EnhanceVideoEditor editor);
}
