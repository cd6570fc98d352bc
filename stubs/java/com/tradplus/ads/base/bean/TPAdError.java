// Stand-in for the TradPlus ads SDK open API (not served): loads nothing, shows nothing, reports no fill.
package com.tradplus.ads.base.bean;

public class TPAdError {
    public static final int NO_FILL = 12;

    private final int errorCode;
    private final String errorMsg;

    public TPAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public static TPAdError noFill() {
        return new TPAdError(NO_FILL, "no fill");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "TPAdError{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
