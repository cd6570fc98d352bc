/*
 * Intent carrying one extra-draw frame to the receiver registered for a visual: timestamp goes in,
 * and the listener's answer comes back in result. actionFor names the per-visual action used both
 * to register and to send.
 */
package com.alvaza.models.internal;

import android.content.Intent;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.ExtraDrawFrame;

public class ExtraDrawIntent extends Intent {
    public long timestamp;
    public long result;

    private ExtraDrawFrame frame;

    public static String actionFor(M m) {
        return "extra_draw_" + m.getId();
    }

    public ExtraDrawIntent withFrame(M m, ExtraDrawFrame frame) {
        setAction(actionFor(m));
        this.frame = frame;
        return this;
    }

    public ExtraDrawFrame getFrame() {
        return frame;
    }
}
