/*
 * Keeps one process-wide ProxyService: init installs a new SdkEntryProxy and ignores its context,
 * and getService returns null until init has run.
 */
package com.ve.proxy.core;

import android.content.Context;

import com.ve.proxy.service.ProxyService;
import com.ve.proxy.draft.SdkEntryProxy;

public class ProxyHolder {
    private static ProxyService service;

    public static void init(Context ctx) {
        service = new SdkEntryProxy();
    }

    public static ProxyService getService() {
        return service;
    }

    // Does nothing.
    public static void initPlaceholder(Context ctx, String key, String value) {
    }
}
