package com.pelvovik.model;

import com.pelvovik.ui.mask.MaskRender;

/**
 * One mask type of the mask panel's list: its label, its icon, the name the engine and the drafts
 * know it by (MaskObject.getName), and the shape drawn over the preview while it is edited (null
 * for none).
 */
public class MaskInfo {
    private final String name;
    private final int drawbleId;
    private final String coreName;
    private final MaskRender maskRender;

    public MaskInfo(String name, int drawbleId, String coreName, MaskRender maskRender) {
        this.name = name;
        this.drawbleId = drawbleId;
        this.coreName = coreName;
        this.maskRender = maskRender;
    }

    public String getName() {
        return name;
    }

    public int getDrawbleId() {
        return drawbleId;
    }

    public String getCoreName() {
        return coreName;
    }

    public MaskRender getMaskRender() {
        return maskRender;
    }
}
