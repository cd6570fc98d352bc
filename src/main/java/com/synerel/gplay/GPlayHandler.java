/*
 * Implements IGPlay by forwarding calls to one SkuBilling instance. In a purchase, orderInAppById
 * saves the callback and order info, then gets the ProductDetails from the order info or by
 * querying the product id. orderSub then starts the purchase flow. On success it stores the sku
 * and order id on the order info, records the product in VipManager as a subscription or an in-app
 * item, and reports to the saved callback. recycle clears the callback and stops any later query
 * result from starting a purchase.
 */
package com.synerel.gplay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.synerel.VipManager;
import com.synerel.listener.IGPlay;
import com.synerel.listener.IGPlayListener;
import com.synerel.listener.IGPlaySupport;
import com.synerel.listener.IOrderCallBack;
import com.synerel.listener.IQuerySubCallBack;
import com.synerel.model.IOrderInfo;
import com.synerel.utils.LogUtil;

public class GPlayHandler implements IGPlay {
    private String TAG = "GPlayHandler";
    private final SkuBilling mSkuBilling;
    private FragmentActivity mActivity;
    /**
     * Each orderInAppById call overwrites this field and mIOrderInfo. Only the most recent order
     * is reported, and its info is the one updated.
     */
    private IOrderCallBack mIOrderCallBack;
    private IOrderInfo mIOrderInfo;
    /**
     * Set only by recycle. It is checked before any purchase flow starts, so a details query that
     * returns after recycle does not open billing.
     */
    private boolean isRecycled = false;

    public GPlayHandler(FragmentActivity activity) {
        mActivity = activity;
        mSkuBilling = new SkuBilling(activity);
    }

    @Override
    public void init(IGPlayListener checkcallback) {
        mSkuBilling.startConnection(checkcallback);
    }

    @Override
    public void queryPurchasesInApp(Callback cb) {
        mSkuBilling.queryPurchasesInApp(cb);
    }


    @Override
    public void queryPurchasesSubs(Callback cb) {
        mSkuBilling.queryPurchasesSubs(cb);
    }

    @Override
    public boolean queryPurchaseHistoryAsyncSubs(PurchaseHistoryResponseListener listener) {
        return mSkuBilling.queryPurchaseHistoryAsyncSubs(listener);
    }

    @Override
    public void isFeatureSupported(IGPlaySupport gPlaySupport) {
        mSkuBilling.isFeatureSupported(gPlaySupport);
    }

    @Override
    public void orderInAppById(final IOrderInfo orderInfo, final IOrderCallBack orderCallBack) {
        mIOrderCallBack = orderCallBack;
        mIOrderInfo = orderInfo;
        LogUtil.i(TAG, "orderInAppById: " + orderInfo.getSkuId() + " details:" + orderInfo.getSkuDetails());
        if (orderInfo.getSkuDetails() != null) {
            if (!isRecycled) {
                final ProductDetails skuDetails = orderInfo.getSkuDetails();
                orderSub(skuDetails);
            }
        } else {
            mSkuBilling.queryByIdInApp(orderInfo.getSkuId(), new ISkuDeatilsCallBack() {
                @Override
                public void onSkuDetails(ProductDetails skuDetails) {
                    // The details are cached on the order info, so ordering the same info again
                    // skips the query.
                    orderInfo.setSkuDetails(skuDetails);
                    if (!isRecycled) {
                        orderSub(skuDetails);
                    }
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    // This uses the orderCallBack parameter, not the field, so a failed query is
                    // still reported after recycle has cleared mIOrderCallBack.
                    orderCallBack.onFailed(errorCode, msg);

                }
            });

        }
    }

    /**
     * Used for in-app orders as well as subscriptions. The product id decides which one VipManager
     * records.
     */
    private void orderSub(final ProductDetails skuDetails) {
        mSkuBilling.orderSub(mActivity, skuDetails, new IOrderCallBack() {
            @Override
            public void onFailed(int errorCode, String msg) {
                onOrderSubFailed(errorCode, msg);
            }

            @Override
            public void onSuccess(String orderId) {

                String productId = skuDetails.getProductId();
                mIOrderInfo.setSku(productId, orderId);
                // Only these two ids are recorded as subscriptions. For example,
                // "pid_vlever_1_year" goes to addSub, and any other id goes to addInApp.
                if (TextUtils.equals(productId, "pid_vlever_1_month") || TextUtils.equals(productId, "pid_vlever_1_year")) {
                    VipManager.getInstance().addSub(productId);
                } else {
                    VipManager.getInstance().addInApp(productId);
                }
                onOrderSubSuccess(orderId);
            }
        });
    }


    /**
     * The null check covers orders that finish after recycle has cleared the callback.
     */
    private void onOrderSubFailed(int errorCode, String msg) {
        if (mIOrderCallBack != null) {
            mIOrderCallBack.onFailed(errorCode, msg);
        }
    }

    private void onOrderSubSuccess(String m) {
        if (mIOrderCallBack != null) {
            mIOrderCallBack.onSuccess(m);
        }
    }


    @Override
    public void querySubList(IQuerySubCallBack listener) {
        mSkuBilling.queryList(listener);
    }

    @Override
    public void queryInAppList(String sku, ISkuDeatilsCallBack listener) {
        mSkuBilling.queryByIdInApp(sku, listener);
    }

    @Override
    public void recycle() {
        mIOrderCallBack = null;
        isRecycled = true;
        mSkuBilling.recycle();
    }

}
