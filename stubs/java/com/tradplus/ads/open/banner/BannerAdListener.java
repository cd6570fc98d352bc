// Stand-in for the TradPlus ads SDK open API (not served): loads nothing, shows nothing, reports no fill.
package com.tradplus.ads.open.banner;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/** Callers override the events they want. */
public abstract class BannerAdListener {
    public void onAdLoaded(TPAdInfo info) {
    }

    public void onAdLoadFailed(TPAdError error) {
    }

    public void onAdClosed(TPAdInfo info) {
    }
}
