/*
 * Receives the list of product details returned by a query.
 */
package com.synerel.listener;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface IQuerySubCallBack {
    void onSuccess(List<ProductDetails> skuDetails);
}
