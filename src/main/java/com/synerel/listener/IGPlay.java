package com.synerel.listener;

import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.synerel.gplay.ISkuDeatilsCallBack;
import com.synerel.model.IOrderInfo;

import java.util.List;

public interface IGPlay {
    int ORDER_SUCCESS_BY_VIP = 200;
    int ORDER_SUCCESS_BY_BE_PAYED = 201;

    int LOGIN_FAILED_CODE = -200;
    int QUERY_SKUDETAILS_FAILED_CODE = -201;

    void init(IGPlayListener iGPlayInitListener);
    void querySubList(IQuerySubCallBack iQuerySubCallBack);
    void queryInAppList(String id,ISkuDeatilsCallBack iSkuDeatilsCallBack);
    List<Purchase> queryPurchasesSubs();
    List<Purchase> queryPurchasesInApp();
    boolean queryPurchaseHistoryAsyncSubs(PurchaseHistoryResponseListener listener);
    boolean queryPurchaseHistoryAsyncInApp(PurchaseHistoryResponseListener listener);
    public void orderInAppById(IOrderInfo orderInfo, IOrderCallBack iOrderCalBack);

    void recycle();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
