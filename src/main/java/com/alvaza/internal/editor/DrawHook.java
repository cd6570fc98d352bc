/*
 * Interface with three methods: a boolean flag setter, an add call for an M item that returns a
 * boolean, and a setter for an extra draw listener.
 */
package com.alvaza.internal.editor;

import com.alvaza.internal.editor.modal.M;

/**
 * AlvaZa 内部使用的接口
 */
public interface DrawHook {
    void setFeatureFlag(boolean enabled);

    boolean addDataSource(M mediaItem);

    void setExtraDrawListener(EnhanceVideoEditor.ExtraDrawListener extraDrawListener);
}
