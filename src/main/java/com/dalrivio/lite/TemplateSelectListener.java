package com.dalrivio.lite;

import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.EditorController;

/**
 * An editor controller that is also told when an AE template is picked.
 */
public interface TemplateSelectListener extends EditorController {
    void onTemplateSelected(AETemplateInfo templateInfo);
}
