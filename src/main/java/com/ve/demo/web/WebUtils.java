package com.ve.demo.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings the app's web pages need: scripts and their storage on, pages fitted to the
 * view, text in UTF-8.
 */
class WebUtils {

    static void init(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
    }
}
