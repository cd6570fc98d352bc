// Stand-in for the IAB Open Measurement SDK (not served): sessions measure and send nothing.
package com.iab.omid.library.tradplus.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String parameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String parameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, URL resourceUrl, String parameters) {
        // Accepts an empty vendor key or parameters and a null URL, which OMID rejects.
        return new VerificationScriptResource(vendorKey, resourceUrl, parameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        return new VerificationScriptResource(null, resourceUrl, null);
    }

    public URL getResourceUrl() {
        return resourceUrl;
    }
}
