package com.dalrivio.lite;

import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.EditorHost;

/**
 * An editor host that is also told when an AE template is picked.
 */
public interface TemplateSelectListener extends EditorHost {
    void onTemplateSelected(AETemplateInfo templateInfo);
}
