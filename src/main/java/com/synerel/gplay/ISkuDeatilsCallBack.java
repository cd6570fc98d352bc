/*
 * Receives either one product's details or a failure code with message.
 */
package com.synerel.gplay;

import com.android.billingclient.api.ProductDetails;

public interface ISkuDeatilsCallBack {
    void onSkuDetails(ProductDetails details);

    void onFailed(int code, String msg);
}
