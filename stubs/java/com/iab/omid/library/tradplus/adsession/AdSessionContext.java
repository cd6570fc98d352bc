// Stand-in for the IAB Open Measurement SDK (not served): sessions measure and send nothing.
package com.iab.omid.library.tradplus.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    private final Partner partner;
    private final WebView webView;
    private final String omidJsScript;
    private final List<VerificationScriptResource> verificationScriptResources;
    private final String contentUrl;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScript,
                             List<VerificationScriptResource> resources, String contentUrl,
                             String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScript = omidJsScript;
        this.verificationScriptResources = resources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    /** The context of an HTML ad shown in a WebView (the caller names it a). */
    public static AdSessionContext a(Partner partner, WebView webView, String contentUrl,
                                     String customReferenceData) {
        // Nothing is checked here, while OMID rejects a null partner or WebView and custom
        // reference data longer than 256 characters.
        return new AdSessionContext(partner, webView, null, new ArrayList<>(), contentUrl, customReferenceData);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScript,
            List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, null, omidJsScript, new ArrayList<>(resources), contentUrl,
                customReferenceData);
    }

    public Partner getPartner() {
        return partner;
    }
}
