// Stand-in for the TradPlus ads SDK open API (not served): loads nothing, shows nothing, reports no fill.
package com.tradplus.ads.open.offerwall;

import android.content.Context;

import com.tradplus.ads.open.NoFill;

public class TPOfferWall {
    private final String adUnitId;
    private final Mgr mgr = new Mgr();

    public TPOfferWall(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public Mgr getMgr() {
        return mgr;
    }

    public class Mgr {
        /** Loads again (the reload type only says why): no fill, as every load. */
        public void a(int reloadType) {
            NoFill.report(adUnitId, null, null);
        }
    }
}
