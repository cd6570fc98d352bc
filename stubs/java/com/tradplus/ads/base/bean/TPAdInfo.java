// Stand-in for the TradPlus ads SDK open API (not served): loads nothing, shows nothing, reports no fill.
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String tpAdUnitId;

    public TPAdInfo(String tpAdUnitId) {
        this.tpAdUnitId = tpAdUnitId;
    }

    @Override
    public String toString() {
        return "TPAdInfo{tpAdUnitId='" + tpAdUnitId + "'}";
    }
}
