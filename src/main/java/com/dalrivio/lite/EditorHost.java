package com.dalrivio.lite;

import com.dalrivio.camera.model.AETemplateInfo;

/**
 * A screen that plays its media through an AE template: a template panel hands it the template
 * picked, or null for none.
 */
public interface EditorHost {
    void setCurrentTemplate(AETemplateInfo info);
}
