package com.synerel.listener;

import com.android.billingclient.api.BillingResult;

public interface IGPlayListener {
    //谷歌登陆成功
    void onLoginSuccess();

    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();

}
