// Stand-in for the IAB Open Measurement SDK (not served): sessions measure and send nothing.
package com.iab.omid.library.tradplus.adsession;

public class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    /**
     * Unlike OMID, this never throws before SDK activation or on null arguments.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration, context);
    }

    public AdSessionConfiguration getConfiguration() {
        return configuration;
    }

    public AdSessionContext getContext() {
        return context;
    }
}
