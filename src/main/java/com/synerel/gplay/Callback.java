package com.synerel.gplay;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives the purchases a query found, or null when the query failed.
 */
public interface Callback {
    void onList(List<Purchase> purchaseList);
}
