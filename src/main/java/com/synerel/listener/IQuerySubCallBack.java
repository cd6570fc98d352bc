package com.synerel.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface IQuerySubCallBack {
    void onSuccess(List<SkuDetails> skuDetails);
}
