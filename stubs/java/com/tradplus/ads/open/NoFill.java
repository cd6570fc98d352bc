// Stand-in for the TradPlus ads SDK open API (not served): loads nothing, shows nothing, reports no fill.
package com.tradplus.ads.open;

import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/** What every load does here: starts, finds no ad in any layer, and ends without one. */
public final class NoFill {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    /** Reports the load to the layer listener, then hands the no-fill error to onFailed. */
    public static void report(String adUnitId, LoadAdEveryLayerListener layers, Failed onFailed) {
        HANDLER.post(() -> {
            TPAdInfo info = new TPAdInfo(adUnitId);
            TPAdError error = TPAdError.noFill();
            if (layers != null) {
                layers.onAdStartLoad(adUnitId);
                layers.oneLayerLoadFailed(error, info);
            }
            if (onFailed != null) {
                onFailed.onFailed(error);
            }
            if (layers != null) {
                layers.onAdAllLoaded(false);
            }
        });
    }

    public interface Failed {
        void onFailed(TPAdError error);
    }
}
