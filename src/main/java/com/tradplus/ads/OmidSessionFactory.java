/*
 * Creates Open Measurement ad sessions for WebView (HTML) creatives and for native creatives. Both
 * paths first start the SDK with the application context. They then pick the impression type and
 * media-events owner from the creative type, attach a partner context and return the AdSession.
 * The native path also loads the service script and wraps the verification URL into a single
 * resource.
 */
package com.tradplus.ads;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.tradplus.adsession.AdSession;
import com.iab.omid.library.tradplus.adsession.AdSessionConfiguration;
import com.iab.omid.library.tradplus.adsession.AdSessionContext;
import com.iab.omid.library.tradplus.adsession.CreativeType;
import com.iab.omid.library.tradplus.adsession.ImpressionType;
import com.iab.omid.library.tradplus.adsession.Owner;
import com.iab.omid.library.tradplus.adsession.Partner;
import com.iab.omid.library.tradplus.adsession.VerificationScriptResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public final class OmidSessionFactory {

    /**
     * Passing the application context keeps the SDK from holding an Activity.
     */
    private static void initSdk(Context context) {
        OmidInitializer.init(context.getApplicationContext());
    }

    public static AdSession createHtmlSession(
            Context context, WebView webView, String customReferenceData, CreativeType creativeType) {
        initSdk(context);
        ImpressionType impressionType = ImpressionType.VIEWABLE;
        Owner owner = Owner.NATIVE;
        // For HTML sessions, only NATIVE_DISPLAY has no media-events owner.
        Owner mediaEventsOwner = (creativeType == CreativeType.NATIVE_DISPLAY) ? Owner.NONE : Owner.NATIVE;
        AdSessionConfiguration adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
                creativeType, impressionType, owner, mediaEventsOwner, false);
        AdSessionContext adSessionContext =
                AdSessionContext.a(Partner.createPartner("Tradplus", "40.10.8.0.1"), webView, null, customReferenceData);
        return AdSession.createAdSession(adSessionConfig, adSessionContext);
    }

    public static AdSession createNativeSession(
            Context context,
            URL verificationScriptResourceUrl,
            String verificationScriptParameters,
            String vendorKey,
            String customReferenceData,
            CreativeType creativeType)
            throws MalformedURLException {

        // Without a verification URL, no session is made and the SDK is not started.
        if (verificationScriptResourceUrl == null) {
            return null;
        }

        initSdk(context);
        // Audio creatives count as audible impressions and all others as viewable.
        ImpressionType impressionType =
                (creativeType == CreativeType.AUDIO) ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE;
        Owner owner = Owner.NATIVE;
        // Both display types have no media-events owner; video and audio creatives report their
        // own media events.
        Owner mediaEventsOwner = (creativeType == CreativeType.HTML_DISPLAY
                || creativeType == CreativeType.NATIVE_DISPLAY) ? Owner.NONE : Owner.NATIVE;
        AdSessionConfiguration adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
                creativeType, impressionType, owner, mediaEventsOwner, false);
        AdSessionContext adSessionContext =
                AdSessionContext.createNativeAdSessionContext(
                        Partner.createPartner("Tradplus", "40.10.8.0.1"),
                        OmidScriptLoader.getScript(context),
                        createVerificationResources(verificationScriptResourceUrl,
                                verificationScriptParameters, vendorKey),
                        null,
                        customReferenceData);

        return AdSession.createAdSession(adSessionConfig, adSessionContext);
    }

    /**
     * Returns a single-element list. vendorKey is used only when parameters are given; a null
     * parameter string drops both.
     */
    private static List<VerificationScriptResource> createVerificationResources(URL verificationScriptResourceUrl,
                                                       String verificationParameters, String vendorKey) throws MalformedURLException {
        if (verificationParameters == null) {
            return Collections.singletonList(
                    VerificationScriptResource.createVerificationScriptResourceWithoutParameters(verificationScriptResourceUrl));
        } else {
            return Collections.singletonList(
                    VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey,
                            verificationScriptResourceUrl, verificationParameters));
        }
    }
}
