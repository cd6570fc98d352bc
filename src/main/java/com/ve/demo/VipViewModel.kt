/*
 * Drives a billing screen by wrapping an IGPlay handler and turning its callbacks into LiveData
 * that the activity observes. init must run first. It creates the handler, and once setup reports
 * OK, checkSupport starts the subscription product query, the current-purchase queries and the
 * one-time product query, each posting its own result. buyImp looks up a cached ProductDetails
 * from those results, builds an IOrderInfo and reports success or the failure code. The history
 * queries feed restore and enableItemFree, and onCleared releases the handler only if init ran.
 */
package com.ve.demo

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.dalrira.R
import com.alvaza.base.lib.utils.LogUtil
import com.synerel.VipManager
import com.synerel.gplay.GPlayHandler
import com.synerel.gplay.ISkuDeatilsCallBack
import com.synerel.listener.IGPlay
import com.synerel.listener.IGPlayListener
import com.synerel.listener.IOrderCallBack
import com.synerel.listener.IQuerySubCallBack
import com.synerel.model.IOrderInfo
import com.synerel.model.KV
import com.synerel.utils.EventUtils

class VipViewModel : ViewModel() {

    val TAG = "VipViewModel"

    private lateinit var mGPlay: IGPlay

    /**
     * Carries a string resource id telling the user what to fix, or 0 when the feature check
     * returned a code it does not handle.
     */
    val mLiveGPlayError = MutableLiveData<Int>()

    val mLiveGPlayDisconnected = MutableLiveData<Void>()

    private var mOrderInfo: IOrderInfo? = null
    /**
     * Holds the one-time product details posted by queryForever; getTargetSku checks it before the
     * subscription list.
     */
    var mLiveInApp = MutableLiveData<ProductDetails?>()

    val mLiveFeature = MutableLiveData<Void>()

    val mLiveListProductDetails = MutableLiveData<List<ProductDetails>?>()

    /**
     * Posted once per purchased product id, so one purchase check can deliver several ids in a
     * row.
     */
    val mLivePurchasedSkuId = MutableLiveData<String>()

    val mLiveOrderSuccess = MutableLiveData<Void>()

    val mLiveOrderFailed = MutableLiveData<Int>()

    val mLiveListHistoryRecord = MutableLiveData<List<PurchaseHistoryRecord>?>()

    lateinit var context: Context

    /**
     * Must be called before any other method that uses mGPlay, which is lateinit and throws if
     * read before assignment. Only the OK and BILLING_UNAVAILABLE setup results get a reaction;
     * any other code is ignored.
     */
    fun init(context: VipActivity) {
        this.context = context
        mGPlay = GPlayHandler(context)
        mGPlay.init(object : IGPlayListener {
            override fun onBillingServiceDisconnected() {
                mLiveGPlayDisconnected.postValue(null)
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        checkSupport()
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        mLiveGPlayError.postValue(R.string.goto_setting_google)
                    }
                    else -> {}
                }
            }

        })
    }


    private val mIQuerySubCallBack =
        IQuerySubCallBack { subList ->
            LogUtil.i(TAG, "IQuerySubCallBack: $subList")
            mLiveListProductDetails.postValue(subList)
        }

    /**
     * The OK branch fires its queries without waiting on any of them, so their LiveData updates
     * can arrive in any order.
     */
    private fun checkSupport() {
        mGPlay.isFeatureSupported {
            when (it) {
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    mLiveGPlayError.postValue(R.string.gl_too_low)
                }
                BillingClient.BillingResponseCode.OK -> {
                    mGPlay.querySubList(mIQuerySubCallBack)
                    checkSubedUI()
                    queryForever()
                    mLiveFeature.postValue(null)
                }
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                    mLiveGPlayError.postValue(R.string.goto_setting_google)
                }
                else -> {
                    Log.e(TAG, "isFeatureSupported:$it")
                    mLiveGPlayError.postValue(0)
                }
            }
        }
    }


    /**
     * Returns null for a null or empty id. For example, when the cached one-time product's
     * productId equals skuId, that object is returned without scanning the subscription list.
     */
    private fun getTargetSku(skuId: String?): ProductDetails? {
        if (TextUtils.isEmpty(skuId)) {
            return null
        }
        // value is the last value dispatched on the main thread, so results posted with postValue
        // but not yet delivered are not seen here.
        mLiveInApp.value?.run {
            if (TextUtils.equals(productId, skuId))
                return this
        }
        mLiveListProductDetails.value?.run {
            forEach {
                if (it.productId == skuId) return it
            }
        }
        return null
    }

    private fun queryForever() {
        mGPlay.queryInAppList("vip_vlever_forever", object : ISkuDeatilsCallBack {
            override fun onFailed(code: Int, msg: String) {
                Log.e(TAG, "onFailed: $code>$msg")
            }

            override fun onSkuDetails(skuDetails: ProductDetails?) {
                Log.e(TAG, "queryForever: $skuDetails")
                mLiveInApp.postValue(skuDetails)
            }
        })
    }

    /**
     * The isInitialized check lets a ViewModel that is cleared before init finish without touching
     * mGPlay.
     */
    override fun onCleared() {
        super.onCleared()
        if (this::mGPlay.isInitialized) mGPlay.recycle()
    }

    /**
     * A null product list means the subscription query has not delivered yet, and that case is
     * reported through the disconnected LiveData instead of placing an order.
     */
    fun buyImp(skuId: String?) {
        if (mLiveListProductDetails.value == null) {
            mLiveGPlayDisconnected.postValue(null)
            return
        }
        // Cleared first so a failed lookup does not leave the order from an earlier call in place.
        mOrderInfo = null
        val skuDetail = getTargetSku(skuId) ?: run {
            Log.e(TAG, "buyImp: unknow...")
            return
        }
        mOrderInfo = IOrderInfo(skuDetail)
        mOrderInfo?.skuId = skuId
        // Only this literal id is ordered as an in-app product; every other id is ordered as a
        // subscription.
        mOrderInfo?.type = if (skuId == "vip_vlever_forever") IOrderInfo.Type.inApp else IOrderInfo.Type.sub
        EventUtils.onEvent(context, "SubscriptionVip", KV("skuId", skuId))
        mGPlay.orderInAppById(mOrderInfo, object : IOrderCallBack {
            override fun onSuccess(token: String) {
                // The success event and the purchased id are posted only for a non-null skuId,
                // while mLiveOrderSuccess fires in both cases.
                skuId?.run {
                    EventUtils.onEvent(
                        context, "SubscriptionVipSuccess",
                        KV("skuId", skuId),
                        KV("token", token)
                    )
                    mLivePurchasedSkuId.postValue(skuId)
                }
                mLiveOrderSuccess.postValue(null)
            }

            override fun onFailed(resultCode: Int, msg: String) {
                Log.e(TAG, "onFailed: $resultCode  msg:$msg")
                mLiveOrderFailed.postValue(resultCode)
            }
        })
    }


    /**
     * The subscription and in-app queries run independently. Each posts ids only for purchases in
     * PURCHASED state, but VipManager receives the whole non-null list, including purchases in
     * other states.
     */
    fun checkSubedUI() {
        mGPlay.queryPurchasesSubs { subAllProduct ->
            subAllProduct?.run {
                forEach {
                    if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        it.products.forEach { skuId -> mLivePurchasedSkuId.postValue(skuId) }
                    }
                }
                VipManager.getInstance().initSub(this)
            }
        }
        mGPlay.queryPurchasesInApp { inAppAllProduct ->
            inAppAllProduct?.run {
                forEach {
                    if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        it.products.forEach { skuId -> mLivePurchasedSkuId.postValue(skuId) }
                    }
                }
                VipManager.getInstance().initInApp(this)
            }
        }
    }

    /**
     * Returns what the handler returns for starting the query; the records go to the caller's
     * listener, not to mLiveListHistoryRecord.
     */
    fun onRestore(listener: PurchaseHistoryResponseListener): Boolean {
        return mGPlay.queryPurchaseHistoryAsyncSubs(listener)
    }

    /**
     * A non-OK result posts nothing, so observers keep the previous history value.
     */
    fun queryPurchaseHistoryAsyncSubs() {
        mGPlay.queryPurchaseHistoryAsyncSubs { billingResult, purchasesHistoryList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                mLiveListHistoryRecord.postValue(purchasesHistoryList)
            }
        }
    }

    /**
     * A null history list skips the history check. Otherwise the method returns true only when the
     * sku is in the cached subscription list with at least two offer details; for example, two
     * entries give true and one gives false.
     */
    fun enableItemFree(purchasesHistoryList: List<PurchaseHistoryRecord>?, sku: String): Boolean {
        // No free offer once the sku is in the purchase history
        purchasesHistoryList?.run {
            forEach {
                if (it.skus.contains(sku)) {
                    return false
                }
            }
        }
        // Returns false while the subscription product details have not arrived.
        mLiveListProductDetails.value?.run {
            forEach {
                if (TextUtils.equals(it.productId, sku)) {
                    if (it.subscriptionOfferDetails!!.size >= 2)
                        return true
                }
            }
        }
        return false
    }
}
