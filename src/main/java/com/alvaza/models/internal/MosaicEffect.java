/*
 * Turns an overlay object into a mosaic or blur region over a span of the outer timeline. The
 * constructor gives the overlay a local timeline starting at zero and wraps it in a group.
 * createBlendVisual then places a blend visual over that group at lineFrom to lineTo, with a
 * filter chosen by type and strength. release frees the group, the overlay and the visual.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.VisualFilterConfig;

public class MosaicEffect {
    private transient SEO overlayObject;
    private transient MGroup group;
    private int lineFrom, lineTo;
    private float value = 0.5f;
    private BlendVisualM blendVisual;
    private DewatermarkObject.Type type;

    private MosaicEffect() {
    }

    public MosaicEffect(SEO seo, int lineFrom, int lineTo, DewatermarkObject.Type type, float value) {
        this.overlayObject = seo;
        // seo must be non-null. Its timeline is local: with lineFrom 2000 and lineTo 5000, it runs
        // from 0 to 3000.
        overlayObject.setTimeline(0, lineTo - lineFrom);
        this.group = new MGroup(overlayObject);
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.value = value;
        this.type = type;
    }

    public SEO getOverlayObject() {
        return overlayObject;
    }

    public BlendVisualM getBlendVisual() {
        return blendVisual;
    }

    public BlendVisualM createBlendVisual() {
        // The blur type selects one filter id and every other type selects the other. value is the
        // filter's default strength.
        VisualFilterConfig visualFilter = new VisualFilterConfig(type == DewatermarkObject.Type.blur ? 65548 : 65554);
        visualFilter.setDefaultValue(value);
        // Each call builds and stores a new visual. getBlendVisual returns null until the first
        // call.
        blendVisual = new BlendVisualM(4, group);
        blendVisual.setTimeline(lineFrom, lineTo);
        blendVisual.addFilter(visualFilter.getId(), visualFilter.build());
        return blendVisual;
    }

    @Override
    public String toString() {
        return "ExtMosaic{" +
                "hash=" + this.hashCode() +
                ", mMGroup=" + group +
                ", lineFrom=" + lineFrom +
                ", lineTo=" + lineTo +
                ", value=" + value +
                '}';
    }

    public void release() {
        if (group != null) {
            group.release();
            group = null;
        }
        // The overlay is released but the field is kept, so getOverlayObject still returns it
        // afterwards.
        if (overlayObject != null) {
            overlayObject.release();
        }
        if (blendVisual != null) {
            blendVisual.release();
            blendVisual = null;
        }
    }
}
