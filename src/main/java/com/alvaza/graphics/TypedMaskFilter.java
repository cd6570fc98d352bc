package com.alvaza.graphics;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * A mask filter of the engine's renderer chosen by its filter id (for example chroma keying,
 * 65560 with its parameters, or keying out black, 65561), applied to what a paint draws.
 */
public class TypedMaskFilter extends android.graphics.MaskFilter {
    private final int type;
    private final VisualM.FilterParams params;

    public TypedMaskFilter(int type) {
        this(type, null);
    }

    public TypedMaskFilter(int type, VisualM.FilterParams params) {
        this.type = type;
        this.params = params;
    }
}
