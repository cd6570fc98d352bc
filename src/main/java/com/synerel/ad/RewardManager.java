/*
 * Keeps one rewarded-video ad and exposes it through IAd. preLoad builds and loads a TPReward
 * unless the user is VIP or a ready ad already exists. show displays it and stores the listener to
 * call afterwards. A per-ad flag records whether a reward was granted. On close, the ad is dropped
 * and the listener called only when that flag is set and a listener exists, so the listener works
 * as a reward callback rather than a plain close notice.
 */
package com.synerel.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;
import com.synerel.AppConfig;
import com.synerel.utils.LogUtil;

public class RewardManager implements IAd {
    /**
     * Created lazily on the first getInstance call, then reused.
     */
    private static RewardManager mInstance;

    private TPReward mTpReward;
    /**
     * Set by show and read in onAdClosed.
     */
    private AdListener mAdListener;

    public static RewardManager getInstance() {
        if (mInstance == null) {
            mInstance = newInstance();
        }

        return mInstance;
    }

    /**
     * Returns a separate object, not stored by getInstance, with its own ad and listener.
     */
    public static RewardManager newInstance() {
        return new RewardManager();
    }

    /**
     * False before any preLoad, because mTpReward is null; after a close it depends on whether the
     * reference was dropped.
     */
    @Override
    public boolean isReady() {
        if (mTpReward != null) {
            return mTpReward.isReady();
        }

        return false;
    }

    @Override
    public void preLoad(Context context) {

        //检测是否VIP,检测数据是否有效
        if (AppConfig.isVip() || TextUtils.isEmpty("YOUR_REWARD_AD_UNIT_ID")) {
            return;
        }

        // A ready ad is kept. One that is still loading or failed falls through and is replaced.
        if (mTpReward != null) {
            if (mTpReward.isReady()) {
                return;
            }

        }

        mTpReward = new TPReward(context, "YOUR_REWARD_AD_UNIT_ID");
        mTpReward.setAdListener(new RewardAdListener() {
            String TAG = RewardAdListener.class.getSimpleName();
            // Belongs to this listener instance, so each new TPReward starts at false until
            // onAdReward sets it.
            boolean bIsReward = false;

            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                LogUtil.i(TAG, "onAdLoaded: " + tpAdInfo);
            }

            @Override
            public void onAdFailed(TPAdError tpAdError) {
                Log.w(TAG, "onAdFailed: " + tpAdError);
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                LogUtil.i(TAG, "onAdImpression: " + tpAdInfo);
            }

            @Override
            public void onAdReward(TPAdInfo tpAdInfo) {
                LogUtil.i(TAG, "onAdReward: " + tpAdInfo);
                bIsReward = true;
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                LogUtil.i(TAG, "onAdClicked: " + tpAdInfo);
            }

            @Override
            public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                Log.e(TAG, "onAdVideoError: " + tpAdInfo + " >" + tpAdError);
            }

            @Override
            public void onAdVideoStart(TPAdInfo tpAdInfo) {
                LogUtil.i(TAG, "onAdVideoStart: " + tpAdInfo);
            }

            @Override
            public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                LogUtil.i(TAG, "onAdVideoEnd: " + tpAdInfo);
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                LogUtil.i(TAG, "onAdClosed: " + bIsReward + " " + tpAdInfo);
                // If the user closes before a reward, nothing happens: mTpReward stays set, and
                // the listener is not called. If rewarded with no listener, the reference is also
                // kept.
                if (bIsReward && mAdListener != null) {
                    // Clearing it lets the next preLoad create a fresh ad instead of reusing the
                    // shown one.
                    mTpReward = null;
                    mAdListener.onAdClosed();
                }
            }
        });

        mTpReward.setAllAdLoadListener(new LoadAdEveryLayerListener() {
            // Tag for load-progress logging, separate from the ad listener's tag.
            String TAG = LoadAdEveryLayerListener.class.getSimpleName();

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
                LogUtil.i(TAG, "onAdStartLoad: " + s);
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
                Log.w(TAG, "oneLayerLoadFailed: " + tpAdError + " " + tpAdInfo);
            }

            @Override
            public void onBiddingStart(TPAdInfo tpAdInfo) {
                LogUtil.i(TAG, "onBiddingStart: " + tpAdInfo);
            }

            @Override
            public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                Log.e(TAG, "onBiddingEnd: " + tpAdInfo + " >" + tpAdError);
            }
        });

        // Listeners are attached first so that every load callback is logged.
        mTpReward.loadAd();
    }

    @Override
    public void show(Activity activity, AdListener listener) {
        // Stored even when no ad exists; a close on a later ad will use it.
        this.mAdListener = listener;
        if (mTpReward != null) {
            // With no ad, nothing is shown and the listener is never called.
            mTpReward.showAd(activity,null);
        }
    }
}
