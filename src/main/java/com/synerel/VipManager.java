/*
 * Tracks the product IDs of owned subscriptions and in-app items in two lists, and treats the user
 * as VIP when either list is non-empty. initSub and initInApp rebuild the lists from billing
 * Purchase objects, and the add methods append single IDs. Both kinds of call write the changed
 * list to AppConfiguration. restore reloads saved lists without writing them back, and recycle
 * only empties memory. There is no locking, so callers share the lists on whatever threads they
 * use.
 */
package com.synerel;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.synerel.utils.AppConfiguration;
import com.synerel.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VipManager {
    /**
     * Created lazily by double-checked locking; volatile keeps the published instance fully built.
     */
    private static volatile VipManager mInstance;
    private List<String> mSubList = new ArrayList<>();
    private List<String> mInAppList = new ArrayList<>();
    private final String TAG = VipManager.class.getSimpleName();


    public static VipManager getInstance() {
        if (mInstance == null) {
            synchronized (VipManager.class) {
                if (mInstance == null) {
                    mInstance = new VipManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * TextUtils.isEmpty is true for null as well as "", so both are ignored; duplicates are
     * skipped, and storage is written only when the list actually grows.
     */
    public void addInApp(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            if (!mInAppList.contains(productId)) {
                mInAppList.add(productId);
                AppConfiguration.updateInAppList(mInAppList);
            }
        }
    }

    public void addSub(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            if (!mSubList.contains(productId)) {
                mSubList.add(productId);
                AppConfiguration.updateSubList(mSubList);
            }
        }
    }

    /**
     * Exact string match against the in-app list as it is now, whether it was built by initInApp,
     * addInApp or restore.
     */
    public boolean containsInApp(String productId){
        return  mInAppList.contains(productId);
    }

    /**
     * A null list gives a new empty list. Otherwise, only PURCHASED entries count, and each
     * contributes just its first SKU. For example, A (PURCHASED, skus [x, y]) and B (PENDING, [z])
     * give [x].
     */
    public void initInApp(List<Purchase> purchaseList) {
        LogUtil.i(TAG, "init: inAppList>" + purchaseList);
        if (purchaseList == null) {
            mInAppList = new ArrayList<>();
        } else {
            mInAppList.clear();
            for (Purchase purchase : purchaseList) {
                int purchaseState = purchase.getPurchaseState();
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    List<String> skus = purchase.getSkus();
                    if (skus.size() > 0) {
                        mInAppList.add(skus.get(0));
                    }
                }
            }
        }
        // Runs even when the result is empty, so a lost purchase is also cleared from storage.
        AppConfiguration.updateInAppList(mInAppList);
    }

    /**
     * Same rules as initInApp, applied to subscription purchases and the subscription list.
     */
    public void initSub(List<Purchase> purchaseList) {
        LogUtil.i(TAG, "init: subList>" + purchaseList);
        if (purchaseList == null) {
            mSubList = new ArrayList<>();
        } else {
            mSubList.clear();
            for (Purchase purchase : purchaseList) {
                int purchaseState = purchase.getPurchaseState();
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    List<String> skus = purchase.getSkus();
                    if (skus.size() > 0) {
                        mSubList.add(skus.get(0));
                    }
                }
            }
        }
        AppConfiguration.updateSubList(mSubList);
    }

    /**
     * One entry in either list is enough. For example, no subscriptions and an in-app list of
     * ["x"] returns true.
     */
    public boolean isVip() {
        if (mSubList != null && mSubList.size() > 0) {
            return true;
        }

        if (mInAppList != null && mInAppList.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Memory only: AppConfiguration still holds the old lists until the next init or add call.
     */
    public void recycle() {
        mSubList.clear();
        mInAppList.clear();
    }

    /**
     * Elements are copied into the manager's own lists, so later changes to the given lists don't
     * reach it; nothing is written back to AppConfiguration.
     */
    public void restore(Context context, List<String> subList, List<String> inAppList) {
        if (subList == null) {
            mSubList = new ArrayList<>();
        } else {
            mSubList.clear();
            int size = subList.size();
            for (int i = 0; i < size; i++) {
                mSubList.add(subList.get(i));
            }
        }

        if (inAppList == null) {
            mInAppList = new ArrayList<>();
        } else {
            mInAppList.clear();
            int size = inAppList.size();
            for (int i = 0; i < size; i++) {
                mInAppList.add(inAppList.get(i));
            }
        }
    }
}
