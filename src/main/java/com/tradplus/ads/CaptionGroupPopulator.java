/*
 * Copies a CaptionSeo's mask captions, then its caption list, then its labels into an MGroup,
 * passing each through the group's a method.
 */
package com.tradplus.ads;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionSeo;

import java.util.Iterator;
import java.util.List;

public class CaptionGroupPopulator {

    private void addLabels(List<LabelObject> labels, MGroup group) {
        if (labels == null) {
            return;
        }
        Iterator iterator = labels.iterator();
        while (iterator.hasNext()) {
            LabelObject label = (LabelObject) iterator.next();
            group.a(label);
        }
    }


    private void addCaptions(List<SEO> captions, MGroup group) {
        if (captions == null) {
            return;
        }
        Iterator iterator = captions.iterator();
        while (iterator.hasNext()) {
            SEO caption = (SEO) iterator.next();
            // Captions whose n() is not below o() are skipped.
            if (caption.n() < caption.o()) {
                group.a(caption);
            }
        }
    }


    public void populateGroup(MGroup group, CaptionSeo captionSeo) {
        // A null group or CaptionSeo does nothing, and the helpers skip any null list.
        if (null != group && null != captionSeo) {
            this.addCaptions(captionSeo.getMaskCaption(), group);
            this.addCaptions(captionSeo.getCaptionList(), group);
            this.addLabels(captionSeo.getLabelObjectList(), group);
        }
    }
}
