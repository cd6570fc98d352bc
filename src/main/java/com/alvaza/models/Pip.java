package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.List;

/**
 * A layer over the video's scenes that the editor adds, moves in the order of the layers and
 * takes off through VirtualVideo (addPip, updatePip, updatePIPInsertAt, deletePIP): a
 * picture-in-picture media, a caption or sticker picture, a mosaic, a painting, an effect or a
 * filter, particles.
 */
public interface Pip {

    /**
     * @return the scene the layer is drawn in, or null when it lies over the whole video
     */
    default Scene getApplyScene() {
        return null;
    }

    /**
     * @return what the engine draws the layer with (null while it has not been built)
     */
    Object getBindObject();

    /**
     * @return the visual the next layer is put over, or null while the layer has none
     */
    default VisualM getInsertAtImp() {
        return lastVisual(getBindObject());
    }

    /**
     * @return the visual itself, or the last visual of a list of them
     */
    static VisualM lastVisual(Object bind) {
        if (bind instanceof VisualM) {
            return (VisualM) bind;
        }
        if (bind instanceof List && !((List<?>) bind).isEmpty()) {
            Object last = ((List<?>) bind).get(((List<?>) bind).size() - 1);
            return last instanceof VisualM ? (VisualM) last : null;
        }
        return null;
    }
}
