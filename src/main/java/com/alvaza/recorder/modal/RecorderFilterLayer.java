package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

/**
 * A preview layer that runs one filter effect over what lies below it.
 *
 * @hide
 */
public class RecorderFilterLayer extends RecorderVisual {

    public static RecorderFilterLayer create(int filterId, VisualM.FilterParams params, RecorderPreviewUtil previewUtil) {
        return new RecorderFilterLayer(new AnimationEffects(filterId, params), previewUtil);
    }

    protected RecorderFilterLayer(VisualM visual, RecorderPreviewUtil previewUtil) {
        super(visual, previewUtil);
    }
}
