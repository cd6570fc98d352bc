package com.alvaza.models.internal;

import android.content.Intent;

/**
 * What a caption hands its registered receivers when its labels have been measured again (new
 * text, font or style), so that they can take the caption's new size.
 */
public class LabelStatusUpdatedIntent extends Intent {

    public static final String ACTION = "com.alvaza.action.LABEL_STATUS_UPDATED";
    public static final String EXTRA_LABEL = "label";

    public LabelStatusUpdatedIntent(String label) {
        super(ACTION);
        putExtra(EXTRA_LABEL, label);
    }

    /** @return the key the receiver was registered under */
    public String getLabel() {
        return getStringExtra(EXTRA_LABEL);
    }
}
