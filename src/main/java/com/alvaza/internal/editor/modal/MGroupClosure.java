package com.alvaza.internal.editor.modal;

import java.util.Comparator;

/**
 * Returns 1 only when o1 weighs more, else 0, so it never reports less-than and is not a
 * consistent ordering.
 */
class MGroupClosure implements Comparator<VisualM> {
    MGroupClosure() {
    }

    public int compareWeight(VisualM o1, VisualM o2) {
        return o1.getSortWeight() > o2.getSortWeight() ? 1 : 0;
    }

    @Override
    public int compare(VisualM o1, VisualM o2) {
        return compareWeight(o1, o2);
    }
}
