package com.alvaza.internal.editor.modal;

import java.util.Comparator;

/**
 * Returns 1 when o1 weighs more, -1 when it weighs less, else 0, giving a
 * consistent ordering.
 */
class MGroupClosure implements Comparator<VisualM> {
    MGroupClosure() {
    }

    public int compareWeight(VisualM o1, VisualM o2) {
        return o1.getSortWeight() > o2.getSortWeight() ? 1 : (o1.getSortWeight() < o2.getSortWeight() ? -1 : 0);
    }

    @Override
    public int compare(VisualM o1, VisualM o2) {
        return compareWeight(o1, o2);
    }
}
