// Stand-in for the TradPlus ads SDK open API (not served): loads nothing, shows nothing, reports no fill.
package com.tradplus.ads.open.reward;

import android.app.Activity;
import android.content.Context;

import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.NoFill;

public class TPReward {
    private final String adUnitId;
    private RewardAdListener adListener;
    private LoadAdEveryLayerListener allAdLoadListener;

    public TPReward(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(RewardAdListener listener) {
        this.adListener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        this.allAdLoadListener = listener;
    }

    public void loadAd() {
        NoFill.report(adUnitId, allAdLoadListener, error -> {
            if (adListener != null) {
                adListener.onAdFailed(error);
            }
        });
    }

    /** No ad is ever loaded. */
    public boolean isReady() {
        return false;
    }

    public void showAd(Activity activity, String sceneId) {
        // Nothing is loaded, so nothing shows.
    }
}
