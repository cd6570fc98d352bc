package com.dalrivio.api;

import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.TrimConfiguration;
import com.dalrivio.api.manager.UIConfiguration;

/**
 * Holds the configurations the host app hands to the SDK; every screen reads them from here.
 * Until the host sets one, a default one is returned.
 */
public class SdkService {
    private ExportConfiguration exportConfig;
    private UIConfiguration uiConfig;
    private final TrimConfiguration trimConfig = new TrimConfiguration();
    private CompressConfiguration compressConfig;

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

    public void initCompressConfiguration(CompressConfiguration compressConfig) {
        this.compressConfig = compressConfig;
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

    public TrimConfiguration getTrimConfig() {
        return trimConfig;
    }

    /**
     * @return the settings of the next compression, or null when none were set
     */
    public CompressConfiguration getCompressConfig() {
        return compressConfig;
    }
}
