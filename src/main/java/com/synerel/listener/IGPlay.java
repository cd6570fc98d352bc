/*
 * Contract for a billing layer that covers connection setup through init, product and purchase
 * queries reported through callbacks, ordering one product, and release through recycle.
 */
package com.synerel.listener;

import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.synerel.gplay.Callback;
import com.synerel.gplay.ISkuDeatilsCallBack;
import com.synerel.model.IOrderInfo;

public interface IGPlay {
    /**
     * Success codes are positive and failure codes negative, so callers can tell them apart by
     * sign.
     */
    int ORDER_SUCCESS_BY_VIP = 200;
    int ORDER_SUCCESS_BY_BE_PAYED = 201;

    int LOGIN_FAILED_CODE = -200;
    int QUERY_SKUDETAILS_FAILED_CODE = -201;

    void init(IGPlayListener iGPlayInitListener);
    void querySubList(IQuerySubCallBack iQuerySubCallBack);
    void queryInAppList(String id,ISkuDeatilsCallBack iSkuDeatilsCallBack);
    void queryPurchasesSubs(Callback cb);
    void queryPurchasesInApp(Callback cb);
    boolean queryPurchaseHistoryAsyncSubs(PurchaseHistoryResponseListener listener);
    void isFeatureSupported(IGPlaySupport gPlaySupport);
    public void orderInAppById(IOrderInfo orderInfo, IOrderCallBack iOrderCalBack);

    void recycle();
}
