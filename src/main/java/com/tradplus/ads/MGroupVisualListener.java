/*
 * Forwards CaptionUpdater events to an MGroup, passing the affected visual and then a boolean
 * flag; every method does nothing when the group is null.
 */
package com.tradplus.ads;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

public class MGroupVisualListener implements CaptionUpdater {
    private MGroup group;

    public MGroupVisualListener(MGroup group) {
        this.group = group;
    }

    @Override
    public boolean onVisualSwapped(VisualM fVisual, VisualM tVisual, boolean post, boolean updateTimeLine) {
        if(fVisual != null && group != null) {
            group.a(fVisual);
            group.b(updateTimeLine);
        }
        return false;
    }

    @Override
    public void refresh() {
        if(group != null)
            group.b(true);
    }

    @Override
    public boolean onVisualRemoved(VisualM visualModal, boolean remove) {
        if(visualModal != null && group != null) {

            group.b(visualModal);
            group.b(remove);
        }
        return true;
    }
}
