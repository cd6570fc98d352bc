package com.dalrivio.lite;

import com.dalrivio.camera.model.AETemplateInfo;

/**
 * A screen that plays its media through an AE template: a template panel hands it the template
 * picked, or null for none. It is publik's editor host (preview, player listeners) with that call.
 */
public interface EditorHost extends com.dalrivio.publik.EditorHost {
    void setCurrentTemplate(AETemplateInfo info);
}
