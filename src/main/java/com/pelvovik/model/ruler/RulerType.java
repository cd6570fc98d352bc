package com.pelvovik.model.ruler;

/** Direction of a ruler guide line in the preview. */
public enum RulerType {
    HORIZONTAL,
    VERTICAL
}
