/*
 * Holds a WebView weakly, so this reference alone never keeps it alive.
 */
package com.tradplus.ads;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class WebViewRef extends WeakReference<WebView> {
    public WebViewRef(WebView referent) {
        super(referent);
    }
}
