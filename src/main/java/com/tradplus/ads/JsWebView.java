/*
 * Wraps a WebView in BaseWebView after turning on JavaScript in its settings if it is off. A null
 * view is passed to setWebView unchanged.
 */
package com.tradplus.ads;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class JsWebView extends BaseWebView {

    @SuppressLint("SetJavaScriptEnabled")
    public JsWebView(WebView webView){
        if(webView !=null && !webView.getSettings().getJavaScriptEnabled()){
            webView.getSettings().setJavaScriptEnabled(true);
        }
        setWebView(webView);
    }
}
