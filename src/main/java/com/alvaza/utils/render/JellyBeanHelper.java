package com.alvaza.utils.render;

import android.content.Context;

import com.alvaza.internal.editor.EnhanceVideoEditor;

/**
 * Sets up the editor's renderer (media codecs, GL surfaces) for a recorder that is started without
 * AlvaZa; the camera view's SurfaceRenderer needs it.
 */
public class JellyBeanHelper {

    /**
     * Does nothing when the editor is set up already (AlvaZa.init has run).
     *
     * @param licenseInfo handed to the editor as its licence information; null for none
     */
    public static synchronized void init(Context context, String licenseInfo) {
        if (EnhanceVideoEditor.isInitialized()) {
            return;
        }
        String packageName = context.getApplicationContext().getPackageName();
        EnhanceVideoEditor.init(context, packageName, "", packageName,
                licenseInfo == null ? "" : licenseInfo);
    }
}
