package com.pelvovik.api;

import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;

/**
 * Holds the configurations the host app hands to the editor; every screen reads them from here.
 * Until the host sets one, a default one is returned.
 */
public class SdkService {
    private ExportConfiguration exportConfig;
    private UIConfiguration uiConfig;

    /**
     * Sets the export and UI configurations; a null one leaves the current one in place.
     */
    public void initConfiguration(ExportConfiguration exportConfig, UIConfiguration uiConfig) {
        if (exportConfig != null) {
            this.exportConfig = exportConfig;
        }
        if (uiConfig != null) {
            this.uiConfig = uiConfig;
        }
    }

    public ExportConfiguration getExportConfig() {
        if (exportConfig == null) {
            exportConfig = new ExportConfiguration.Builder().get();
        }
        return exportConfig;
    }

    public UIConfiguration getUIConfig() {
        if (uiConfig == null) {
            uiConfig = new UIConfiguration.Builder().get();
        }
        return uiConfig;
    }
}
