/*
 * Connects a TPOfferWall to the reload logic in h: each reload type is passed to the offer wall
 * manager, and the caller chooses auto-load.
 */
package com.tradplus.ads.mgr.a;

import com.tradplus.ads.open.offerwall.TPOfferWall;

public final class f extends h {
    public TPOfferWall a;

    public f(String adUnitId, TPOfferWall offerWall,boolean autoLoad) {
        super(adUnitId, autoLoad);
        this.a = offerWall;
    }

    @Override
    public final void a(int reloadType) {
        if (a != null) {
            a.getMgr().a(reloadType);
        }
    }
}
