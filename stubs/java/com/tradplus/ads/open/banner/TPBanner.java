// Stand-in for the TradPlus ads SDK open API (not served): loads nothing, shows nothing, reports no fill.
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.NoFill;

/** The banner's place in a layout; it stays empty. */
public class TPBanner extends FrameLayout {
    private BannerAdListener adListener;
    private LoadAdEveryLayerListener allAdLoadListener;
    private String adUnitId;
    private final Mgr mgr = new Mgr();

    public TPBanner(Context context) {
        super(context);
    }

    public TPBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(BannerAdListener listener) {
        this.adListener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        this.allAdLoadListener = listener;
    }

    public void loadAd(String adUnitId) {
        this.adUnitId = adUnitId;
        mgr.loadAd(0);
    }

    public Mgr getMgr() {
        return mgr;
    }

    public class Mgr {
        /** Loads again (the reload type only says why): no fill, as every load. */
        public void loadAd(int reloadType) {
            NoFill.report(adUnitId, allAdLoadListener, error -> {
                if (adListener != null) {
                    adListener.onAdLoadFailed(error);
                }
            });
        }
    }
}
