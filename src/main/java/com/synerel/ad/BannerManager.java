/*
 * Prepares a TPBanner and starts loading it for a placement, wiring an optional BannerListener to
 * the close and all-loaded events. The two shorter overloads pass a null listener to the
 * three-argument version, and the one-argument form also supplies a fixed placement ID. Nothing is
 * attached or loaded when the banner is null, the user is VIP according to AppConfig, or the
 * placement is empty.
 */
package com.synerel.ad;

import android.text.TextUtils;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;
import com.synerel.AppConfig;
import com.synerel.utils.LogUtil;

public class BannerManager {

    /**
     * Log tag shared by every callback below.
     */
    private static final String TAG = "BannerHandler";


    public static void initBanner(TPBanner tpBanner) {
        initBanner(tpBanner, null, "YOUR_BANNER_AD_UNIT_ID");
    }

    public static void initBanner(TPBanner tpBanner, String placementId) {
        initBanner(tpBanner, null, placementId);
    }

    public static void initBanner(TPBanner tpBanner, BannerListener listener, String placementId) {
        // If any check fails, the call returns silently without touching the banner, so a VIP user
        // gets no banner listeners at all.
        if (tpBanner != null && !AppConfig.isVip() && !TextUtils.isEmpty(placementId)) {
            tpBanner.setAdListener(new BannerAdListener() {
                @Override
                public void onAdClosed(TPAdInfo tpAdInfo) {
                    super.onAdClosed(tpAdInfo);
                    LogUtil.i(TAG, "onAdClosed: " + tpAdInfo);
                    // The listener is null when called through either shorter overload, so each
                    // forward is guarded.
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }
            });

            tpBanner.setAllAdLoadListener(new LoadAdEveryLayerListener() {
                @Override
                public void onAdAllLoaded(boolean b) {
                    if (listener != null) {
                        listener.prepared();
                    }
                }

                @Override
                public void onAdIsLoading(String s) {
                    LogUtil.i(TAG, "onAdIsLoading:" + s);
                }

                @Override
                public void onAdStartLoad(String s) {
                    LogUtil.i(TAG, "onAdStartLoad: " + s);
                }

                @Override
                public void oneLayerLoadStart(TPAdInfo tpAdInfo) {

                }

                @Override
                public void oneLayerLoaded(TPAdInfo tpAdInfo) {
                    LogUtil.i(TAG, "oneLayerLoaded: " + tpAdInfo);
                }

                @Override
                public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                    Log.w(TAG, "oneLayerLoadFailed: " + tpAdError + " info:" + tpAdInfo);
                }

                @Override
                public void onBiddingStart(TPAdInfo tpAdInfo) {
                }

                @Override
                public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                    LogUtil.i(TAG, "onBiddingEnd: " + tpAdInfo + " >" + tpAdError);
                }
            });
            // Listeners are set before loading so that callbacks fired during the load reach them.
            tpBanner.loadAd(placementId);
        }
    }
}
