// Stand-in for the TradPlus ads SDK open API (not served): loads nothing, shows nothing, reports no fill.
package com.tradplus.ads.open;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface LoadAdEveryLayerListener {
    void onAdAllLoaded(boolean success);

    void onAdIsLoading(String adUnitId);

    void onAdStartLoad(String adUnitId);

    void oneLayerLoadStart(TPAdInfo info);

    void oneLayerLoaded(TPAdInfo info);

    void oneLayerLoadFailed(TPAdError error, TPAdInfo info);

    void onBiddingStart(TPAdInfo info);

    void onBiddingEnd(TPAdInfo info, TPAdError error);
}
