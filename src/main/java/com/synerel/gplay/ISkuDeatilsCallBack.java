package com.synerel.gplay;

import com.android.billingclient.api.SkuDetails;

public interface ISkuDeatilsCallBack {
    void onSkuDetails(SkuDetails details);

    void onFailed(int code, String msg);
}
