/*
 * Transition holder built either from a numeric id or from a TransitionType; the field not passed
 * keeps its default, 0 or null.
 */
package com.alvaza.models.internal;

import com.alvaza.models.TransitionType;
import com.alvaza.models.customfilter.ITransition;

/**
 * @hide
 */
public class TransitionInfo implements ITransition {
    private TransitionType type;
    private int id;

    public TransitionInfo(int id) {
        this.id = id;
    }

    public TransitionInfo(TransitionType type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public TransitionType getTransitionType() {
        return type;
    }
}
