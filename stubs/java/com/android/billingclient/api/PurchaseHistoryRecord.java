// Stand-in for the Play billing client (com.android.billingclient:billing, not served).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** One entry of the purchase history, read from the purchase's JSON. */
public class PurchaseHistoryRecord {
    private final String originalJson;
    private final JSONObject json;

    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public List<String> getSkus() {
        return Purchase.productIds(json);
    }

    public List<String> getProducts() {
        return Purchase.productIds(json);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + originalJson;
    }
}
