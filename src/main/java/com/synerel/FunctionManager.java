/*
 * Connects the Play Billing library and loads purchase state after billing setup succeeds.
 * updateToken wraps the activity in a GPlayHandler and initialises it. On a successful setup, it
 * queries current subscription and in-app purchases and passes each list to VipManager. It then
 * queries subscription history into a list that getPurchaseHistoryAsyncSubs returns. updateToken
 * must run before the private queries, because they call through igPlay, which stays null until
 * then.
 */
package com.synerel;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.synerel.gplay.GPlayHandler;
import com.synerel.listener.IGPlay;
import com.synerel.listener.IGPlayListener;
import com.synerel.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FunctionManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands a half-built object to
     * another thread.
     */
    private static volatile FunctionManager instance;
    /**
     * Replaced on every updateToken call and null before the first one.
     */
    private IGPlay igPlay;
    private final String TAG = FunctionManager.class.getSimpleName();
    /**
     * Callers get this same list object, and it is refilled in place, so a reference they hold
     * sees later query results.
     */
    private List<PurchaseHistoryRecord> mHistoryRecords = new ArrayList<>();


    private FunctionManager() {
    }

    /**
     * 订阅历史记录
     */
    private void doPrepared() {
        // Failed queries and OK results with a null list leave the previous records untouched;
        // only an OK result with a list replaces them.
        igPlay.queryPurchaseHistoryAsyncSubs((billingResult, purchaseHistoryRecords) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchaseHistoryRecords != null) {
                    int size = purchaseHistoryRecords.size();
                    // Clearing before copying stops a repeated query from duplicating records.
                    mHistoryRecords.clear();
                    for (int i = 0; i < size; i++) {
                        PurchaseHistoryRecord purchaseHistoryRecord = purchaseHistoryRecords.get(i);
                        mHistoryRecords.add(purchaseHistoryRecord);
                        LogUtil.i(TAG, "queryPurchaseHistoryAsyncSubs: " + i + "/" + size + " >" + purchaseHistoryRecord);
                    }
                }
            } else {
                Log.e(TAG, "queryPurchaseHistoryAsyncSubs: " + responseCode + " >" + billingResult.getDebugMessage());
            }
        });

    }

    /**
     * The two queries are independent, and each result replaces only its own VipManager list.
     */
    private void doSubData() {
        igPlay.queryPurchasesSubs(purchaseList -> {
            VipManager.getInstance().initSub(purchaseList);
        });
        igPlay.queryPurchasesInApp(purchaseList -> {
            VipManager.getInstance().initInApp(purchaseList);
        });
    }

    public static FunctionManager getInstance() {
        if (instance == null) {
            synchronized (FunctionManager.class) {
                if (instance == null) {
                    instance = new FunctionManager();
                }
            }
        }

        return instance;
    }

    public List<PurchaseHistoryRecord> getPurchaseHistoryAsyncSubs() {
        return mHistoryRecords;
    }

    public void updateToken(FragmentActivity activity) {
        igPlay = new GPlayHandler(activity);
        igPlay.init(new IGPlayListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Failed setup and disconnects do nothing, so the VIP lists keep whatever they
                // already held.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //订阅数据
                    LogUtil.i(TAG, "onBillingSetupFinished: xxxxxxxxxxxxxxxxxxxx");
                    // Current purchases are requested first, then subscription history; neither
                    // waits for the other's result.
                    doSubData();
                    LogUtil.i(TAG, "onBillingSetupFinished: ------------------------>");
                    doPrepared();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
