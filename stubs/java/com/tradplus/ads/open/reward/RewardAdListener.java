// Stand-in for the TradPlus ads SDK open API (not served): loads nothing, shows nothing, reports no fill.
package com.tradplus.ads.open.reward;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface RewardAdListener {
    void onAdLoaded(TPAdInfo info);

    void onAdFailed(TPAdError error);

    void onAdImpression(TPAdInfo info);

    void onAdReward(TPAdInfo info);

    void onAdClicked(TPAdInfo info);

    void onAdVideoError(TPAdInfo info, TPAdError error);

    void onAdVideoStart(TPAdInfo info);

    void onAdVideoEnd(TPAdInfo info);

    void onAdClosed(TPAdInfo info);
}
