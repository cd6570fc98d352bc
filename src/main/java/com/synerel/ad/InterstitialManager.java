/*
 * Keeps one interstitial ad for the whole app and exposes it through IAd. preLoad creates and
 * loads a TPInterstitial unless the user is VIP or a ready ad already exists. show then displays
 * it and stores the listener that is notified when the ad closes. Closing the ad drops the
 * reference, so isReady turns false and the next preLoad builds a new one. The expected order is
 * preLoad, then wait for isReady, then show, then preLoad again after the close.
 */
package com.synerel.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.synerel.AppConfig;
import com.synerel.utils.LogUtil;

public class InterstitialManager implements IAd {
    private static final String TAG = "TPInterstitialManager";

    /**
     * Created lazily on the first getInstance call, then reused.
     */
    private static InterstitialManager mInstance;
    private TPInterstitial mTpInterstitial;
    /**
     * Set by show and read when the ad closes; the latest show call wins.
     */
    private AdListener mAdListener;

    public static InterstitialManager getInstance() {
        if (mInstance == null) {
            mInstance = newInstance();
        }

        return mInstance;
    }

    /**
     * Returns a separate object that getInstance does not keep, with its own ad and listener.
     */
    public static InterstitialManager newInstance() {
        return new InterstitialManager();
    }


    /**
     * False before any preLoad and after a close, because mTpInterstitial is null then.
     */
    @Override
    public boolean isReady() {
        if (mTpInterstitial != null) {
            return mTpInterstitial.isReady();
        }

        return false;
    }

    @Override
    public void preLoad(Context context) {
        //检测是否VIP,检测数据是否有效
        if (AppConfig.isVip() || TextUtils.isEmpty("YOUR_INTERSTITIAL_AD_UNIT_ID")) {
            return;
        }

        // A ready ad is kept. One that is still loading or failed is replaced by a new object and
        // a fresh load.
        if (mTpInterstitial != null) {
            if (mTpInterstitial.isReady()) {
                return;
            }
        }

        if (!AppConfig.isVip()) {
            // The context is handed to the ad SDK for this ad object; a new one is built on each
            // non-skipped preLoad.
            mTpInterstitial = new TPInterstitial(context, "YOUR_INTERSTITIAL_AD_UNIT_ID");
            mTpInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(TPAdInfo tpAdInfo) {
                    LogUtil.i(TAG, "onAdLoaded: " + tpAdInfo);
                }

                @Override
                public void onAdFailed(TPAdError tpAdError) {
                    Log.e(TAG, "onAdFailed: " + tpAdError);
                }

                @Override
                public void onAdImpression(TPAdInfo tpAdInfo) {
                    Log.e(TAG, "onAdImpression: " + tpAdInfo);
                }

                @Override
                public void onAdClicked(TPAdInfo tpAdInfo) {
                    Log.e(TAG, "onAdClicked: " + tpAdInfo);
                }

                @Override
                public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                    Log.e(TAG, "onAdVideoError: " + tpAdInfo + " >" + tpAdError);
                }

                @Override
                public void onAdVideoStart(TPAdInfo tpAdInfo) {

                }

                @Override
                public void onAdVideoEnd(TPAdInfo tpAdInfo) {

                }

                @Override
                public void onAdClosed(TPAdInfo tpAdInfo) {
                    LogUtil.i(TAG, "onAdClosed: " + tpAdInfo);
                    // Dropping the shown ad makes isReady false and lets the next preLoad build a
                    // fresh one.
                    mTpInterstitial = null;
                    // Fires only when show supplied a listener.
                    if (mAdListener != null) {
                        mAdListener.onAdClosed();
                    }
                }
            });

            mTpInterstitial.setAllAdLoadListener(new LoadAdEveryLayerListener() {

                @Override
                public void onAdAllLoaded(boolean b) {
                    LogUtil.i(TAG, "onAdAllLoaded: " + b);
                }

                @Override
                public void onAdIsLoading(String s) {
                    LogUtil.i(TAG, "onAdIsLoading:" + s);
                }

                @Override
                public void onAdStartLoad(String s) {

                }

                @Override
                public void oneLayerLoadStart(TPAdInfo tpAdInfo) {
                    LogUtil.i(TAG, "oneLayerLoadStart: " + tpAdInfo);
                }

                @Override
                public void oneLayerLoaded(TPAdInfo tpAdInfo) {
                    LogUtil.i(TAG, "oneLayerLoaded: " + tpAdInfo);
                }

                @Override
                public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                    Log.e(TAG, "oneLayerLoadFailed: " + tpAdError + " " + tpAdInfo);
                }

                @Override
                public void onBiddingStart(TPAdInfo tpAdInfo) {
                    LogUtil.i(TAG, "onBiddingStart: " + tpAdInfo);
                }

                @Override
                public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                    LogUtil.i(TAG, "onBiddingEnd: " + tpAdInfo + " >" + tpAdError);
                }
            });
            // Loads with the unit ID given to the constructor; readiness is read later through
            // isReady.
            mTpInterstitial.loadAd();
        }
    }

    @Override
    public void show(Activity activity, AdListener listener) {
        // The listener is stored even when there is no ad to show, so it stays in place for a
        // later close.
        this.mAdListener = listener;
        if (mTpInterstitial != null) {
            // With no ad loaded, the call does nothing and the stored listener is not called.
            mTpInterstitial.showAd(activity, null);
        }
    }
}
