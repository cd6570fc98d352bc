/*
 * Wraps a Google Play BillingClient to connect, look up subscription and in-app product details,
 * launch a purchase, list owned purchases and acknowledge completed ones. startConnection must run
 * first: it builds the client, and the other methods reach it through a null-safe call, so before
 * that they do nothing. Completed purchases, whether they come from the purchase-updated listener
 * or from queryPurchases, go through acknowledgePurchase. Its result is reported to the
 * mIOrderCallBack that orderSub stored. Once recycle sets isRecycled, callbacks still log but stop
 * calling into the caller's listeners.
 */
package com.synerel.gplay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.synerel.listener.IGPlayListener
import com.synerel.listener.IGPlaySupport
import com.synerel.listener.IOrderCallBack
import com.synerel.listener.IQuerySubCallBack
import com.synerel.utils.LogUtil

class SkuBilling(private var context: Context) {

    private val TAG = "SkuBilling"

    /**
     * Null until startConnection builds it. After that, each call made through it is skipped
     * silently if it is still null.
     */
    private var billingClient: BillingClient? = null

    /**
     * Checked at the top of each async callback before any caller listener runs. Nothing in this
     * class sets it back to false.
     */
    private var isRecycled = false

    companion object {
        /**
         * The month and year ids are treated as subscriptions by queryByIdInApp, queryList and
         * getSkuType. Any other id, VIP_FOREVER included, is classed as INAPP.
         */
        const val PID_MOUTH = "pid_vlever_1_month"
        const val PID_YEAR = "pid_vlever_1_year"
        const val VIP_FOREVER = "vip_vlever_forever"
    }

    /**
     * Holds the last product passed to orderSub. It is written only there.
     */
    var mBuyProductDetails: ProductDetails? = null
    /**
     * Receives the outcome of purchase updates and acknowledgements. orderSub replaces it, so only
     * the most recent order's callback is notified.
     */
    var mIOrderCallBack: IOrderCallBack? = null
    /**
     * Lookup set used by getSkuType, filled once in init with the two subscription ids.
     */
    private val subsSKUS = ArrayList<String>()

    init {
        subsSKUS.add(PID_MOUTH)
        subsSKUS.add(PID_YEAR)
    }

    /**
     * 调用方建立链接
     */
    fun startConnection(igPlayListener: IGPlayListener) {
        // This listener is the purchases-updated listener. The library calls it after a flow
        // started by launchBillingFlow finishes.
        billingClient = BillingClient.newBuilder(context)
            .setListener { billingResult: BillingResult, list: MutableList<Purchase>? ->
                val code = billingResult.responseCode
                LogUtil.e(
                    TAG,
                    "startConnection:  " + code + " 结果：" + billingResult + " > 订单列表" + list
                )
                if (isRecycled) return@setListener
                // Success is not reported here. The caller hears about it only once
                // acknowledgePurchase completes. A PURCHASED item that is already acknowledged, or
                // a PENDING one, produces no callback at all.
                if (code == BillingClient.BillingResponseCode.OK && list != null) {
                    LogUtil.e(TAG, "onPurchasesUpdated:下单并支付成功")
                    if (list.isNotEmpty()) {
                        for (purchase: Purchase in list) {
                            LogUtil.e(TAG, "startConnection: 订单详情:$purchase")
                            val purchaseState = purchase.purchaseState
                            when (purchaseState) {
                                Purchase.PurchaseState.PENDING -> {//等待购买者付款，并获得购买的商品
                                    Log.e(
                                        TAG,
                                        "startConnection: 待处理的订单:" + purchase.originalJson
                                    )
                                }
                                Purchase.PurchaseState.PURCHASED -> {//完成购买、支付成功
                                    if (!purchase.isAcknowledged) {//订单是否确认
                                        val token = purchase.purchaseToken
                                        acknowledgePurchase(token)
                                    }
                                }
                            }
                        }
                    } else {
                        // An OK result with an empty list is only logged, so the caller gets
                        // neither onSuccess nor onFailed.
                        Log.e(TAG, "startConnection:订单列表null")
                    }
                } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.e(TAG, "startConnection:用户主动取消")
                    mIOrderCallBack?.onFailed(code, billingResult.debugMessage)
                } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {//商品已订阅
                    Log.e(TAG, "startConnection: 订阅失败：" + billingResult.debugMessage)
                    mIOrderCallBack?.onFailed(code, billingResult.debugMessage)
                } else {
                    Log.e(
                        TAG,
                        "startConnection:未知状态:" + billingResult.responseCode + " msg:" + billingResult.debugMessage
                    )
                    mIOrderCallBack?.onFailed(code, billingResult.debugMessage)
                }
            }
            .enablePendingPurchases()
            .build()
        // Connection is asynchronous. Setup results and disconnects are forwarded to
        // igPlayListener, and this class does not reconnect by itself.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.e(
                    TAG,
                    "onBillingSetupFinished: 初始化:" + billingResult.responseCode + " >" + billingResult.debugMessage
                )
                if (isRecycled) return
                igPlayListener.onBillingSetupFinished(billingResult)
            }

            override fun onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected: $this")
                if (isRecycled) return
                igPlayListener.onBillingServiceDisconnected()
            }

        })
    }

    /**
     * 下单
     */
    fun orderSub(activity: Activity, productDetails: ProductDetails, callBack: IOrderCallBack) {
        mBuyProductDetails = productDetails
        LogUtil.i(TAG, "orderSub: $productDetails")
        // Uses only the first offer. The offer token is null when the product has no subscription
        // offers, as with an in-app product, and the params are then built without a token.
        val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken
        val productDetailsParamsList = if (offerToken == null) {
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )
        } else {
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
            )
        }
        // Marks the price as personalized for the purchase screen.
        val billingFlowParams: BillingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setIsOfferPersonalized(true)
            .build()
        // The returned BillingResult only says whether the flow launched, and it is null when no
        // client exists. The purchase outcome arrives later through the listener set in
        // startConnection.
        val responseCode = billingClient?.launchBillingFlow(activity, billingFlowParams)
        Log.e(TAG, "orderSub: $responseCode")
        mIOrderCallBack = callBack
        // Response code 0 is BillingResponseCode.OK. Either way the result is only logged and
        // never passed to callBack.
        val result =
            if (responseCode != null && responseCode.responseCode == 0) "下单请求成功" else "下单请求失败"
        Log.e(TAG, "orderSub: $result")
    }

    /**
     * @param skuId 商品id
     * @param callback 商品详情回调
     */
    fun queryByIdInApp(skuId: String, callback: ISkuDeatilsCallBack) {
        LogUtil.i(TAG, "querySkuById:$skuId")
        // The type is chosen by id. "pid_vlever_1_year" gives SUBS, while "vip_vlever_forever" or
        // any unknown id gives INAPP.
        val skuType = if (TextUtils.equals(skuId, PID_MOUTH)
            || TextUtils.equals(skuId, PID_YEAR)) BillingClient.SkuType.SUBS
        else BillingClient.SkuType.INAPP

        val queryProduct = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(skuId)
            .setProductType(skuType)
            .build()

        val list = ArrayList<QueryProductDetailsParams.Product>()
        list.add(queryProduct)
        billingClient?.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder()
                .setProductList(list)
                .build()
        ) { result, skuDetailsList ->
            LogUtil.i(
                TAG,
                "queryByIdInApp: " + result.responseCode + " >" + result.debugMessage
            )
            if (isRecycled) return@queryProductDetailsAsync
            Log.e(
                TAG,
                "queryByIdInApp:  商品详情：$skuDetailsList skuId：$skuId skuType:$skuType"
            )
            // Only the first returned detail is passed on. Any failure, whatever the real response
            // code, is reported with the fixed code -201 and the library's debug message.
            if (result.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList.isNotEmpty()) {
                val skuDetails = skuDetailsList[0]
                Log.e(TAG, "queryByIdInApp:  商品详情：$skuDetails  skuDetails.sku:${skuDetails.productId}")
                callback.onSkuDetails(skuDetails)
            } else {
                Log.e(
                    TAG,
                    "queryByIdInApp: 商品详情失败：" + result.responseCode + " msg:" + result.debugMessage
                )
                callback.onFailed(-201, result.debugMessage)
            }
        }
    }

    /**
     * 获取商店订阅商品列表(月付、年付)
     */
    fun queryList( callBack: IQuerySubCallBack) {
        // Both subscriptions are requested in one query, so the reply can hold up to two
        // ProductDetails.
        val queryProductMounth = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PID_MOUTH)
            .setProductType(BillingClient.SkuType.SUBS)
            .build()

        val queryYearly = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PID_YEAR)
            .setProductType(BillingClient.SkuType.SUBS)
            .build()

        val list = ArrayList<QueryProductDetailsParams.Product>()
        list.add(queryProductMounth)
        list.add(queryYearly)
        billingClient?.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder()
                .setProductList(list)
                .build()
        ) { result: BillingResult, skuDetailsList: MutableList<ProductDetails> ->
            LogUtil.i(
                TAG,
                "queryList:   code:" + result.responseCode + " >" + result.debugMessage
            )
            if (isRecycled) return@queryProductDetailsAsync
            // Success hands over the whole list. Failure also calls onSuccess, but with null, so
            // the caller must treat null as the error signal.
            if (result.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList.isNotEmpty()) {
                for (s: ProductDetails in skuDetailsList) {
                    LogUtil.e(TAG, "queryList: $s")
                }
                callBack.onSuccess(skuDetailsList)
            } else {
                Log.e(
                    TAG,
                    "queryList: 查询订阅列表失败：" + result.responseCode + " msg:" + result.debugMessage
                )
                callBack.onSuccess(null)
            }
        }
    }

    /**
     * @param skuType   BillingClient.SkuType.SUBS：订阅   BillingClient.SkuType.INAPP：内购
     * @param callback 成功
     */
    private fun queryPurchases(skuType: String, callback: Callback) {
        // With no client the callback gets null.
        if (billingClient == null) {
            callback.onList(null)
        }
        Log.e(TAG, "queryPurchases 查询商品列表: $skuType")

        // On OK, each PURCHASED item that is not yet acknowledged is acknowledged. The full list,
        // pending items included, is then passed to callback. This callback has no isRecycled
        // check, and the acknowledgement results go to mIOrderCallBack, so restoring purchases can
        // fire the order callback.
        billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(skuType)
                .build()
        ) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase: Purchase in list) {
                    val purchaseState = purchase.purchaseState
                    LogUtil.i(TAG, "queryPurchases: 已订阅?：$purchaseState >$purchase")
                    when (purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> {
                            if (!purchase.isAcknowledged) {
                                val token = purchase.purchaseToken
                                acknowledgePurchase(token)
                            }
                        }
                        else -> {
                            Log.e(TAG, "未支付的订单:" + purchase.originalJson)
                        }
                    }
                }
                callback.onList(list)
            } else {
                callback.onList(null)
            }
        }
    }

    /**
     * Results go straight to the caller's listener. The method returns true even when the client
     * is null and no query was sent.
     */
    fun queryPurchaseHistoryAsyncSubs(listener: PurchaseHistoryResponseListener): Boolean {
        billingClient?.queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.SkuType.SUBS)
                .build(),
            listener
        )
        return true
    }

    //查询功能是否支持
    fun isFeatureSupported(igPlayListener: IGPlaySupport) {
        // The BillingResult is synchronous. Its code reaches igPlayListener only when a client
        // exists and the instance has not been recycled.
        val code = billingClient?.isFeatureSupported("fff")
        Log.e(
            TAG,
            "isFeatureSupported: " + code?.responseCode + " msg:" + code?.debugMessage
        )
        if (isRecycled || code == null) return
        igPlayListener.onClient(code.responseCode)
    }

    /**
     * 查询已购买的内购商品
     */
    fun queryPurchasesInApp(callback: Callback) {
        // Delegates with the INAPP type. Results and acknowledgement side effects follow
        // queryPurchases.
        queryPurchases(BillingClient.SkuType.INAPP, callback)
    }

    /**
     * Same as queryPurchasesInApp but for subscriptions.
     */
    fun queryPurchasesSubs(callback: Callback) {
        queryPurchases(BillingClient.SkuType.SUBS, callback)
    }

    /**
     * 处理确认购买结果
     */
    private inner class MyAcknowledgePurchaseResponseListener(private val token: String) :
        AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            Log.e(
                TAG,
                "onAcknowledgePurchaseResponse:" + billingResult.responseCode + " >msg:" + billingResult.debugMessage
            )
            if (isRecycled) return
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // A confirmed acknowledgement counts as the order's success, reported with the
                // purchase token.
                mIOrderCallBack?.onSuccess(token)
            } else {
                Log.e(
                    TAG,
                    "onAcknowledgePurchaseResponse:确认购买失败,responseCode:" + billingResult.responseCode + "" +
                            ",msg:" + billingResult.debugMessage
                )
                mIOrderCallBack?.onFailed(billingResult.responseCode, billingResult.debugMessage)
            }
        }
    }

    /**
     * Shared by the purchases-updated listener and queryPurchases. Each call creates its own
     * response listener bound to the token.
     */
    private fun acknowledgePurchase(purchaseToken: String) {
        if (billingClient == null) return
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        Log.e(TAG, "acknowledgePurchase:$params")
        billingClient?.acknowledgePurchase(params, MyAcknowledgePurchaseResponseListener(purchaseToken))
    }

    //判断订阅商品的类型
    fun getSkuType(sku: String): String? {
        // Returns SUBS only for the two ids added in init. Everything else, including unknown ids,
        // gets INAPP.
        return if (subsSKUS.contains(sku)) {
            BillingClient.SkuType.SUBS
        } else BillingClient.SkuType.INAPP
    }

    /**
     * Only silences future callbacks. The BillingClient connection is left as it is.
     */
    fun recycle() {
        isRecycled = true
    }
}
