/*
 * Connects a TPBanner to the reload logic in h: each reload type is passed to the banner manager's
 * loadAd, and auto-load starts off.
 */
package com.tradplus.ads.mgr.a;

import com.tradplus.ads.open.banner.TPBanner;

public final class a extends h {
    public TPBanner a;

    public a(String adUnitId, TPBanner banner) {
        super(adUnitId, false);
        this.a = banner;
    }

    @Override
    public final void a(int reloadType) {

        if (a != null) {
            a.getMgr().loadAd(reloadType);
        }
    }
}
