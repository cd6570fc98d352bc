// Stand-in for the Play billing client (com.android.billingclient:billing, not served).
// The store here sells nothing: setup succeeds, product and purchase queries answer with empty
// lists, and a billing flow ends unpaid. Only a test's own call (setPurchasesForTest,
// setProductsForTest) puts purchases or products into it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /**
     * These static stores are shared by every client instance in the process, so one test's data
     * stays until it is cleared.
     */
    private static final Map<String, List<Purchase>> sPurchases = new HashMap<>();
    private static final List<ProductDetails> sProducts = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** For tests only: the purchases the store holds for one product type (null clears them). */
    public static synchronized void setPurchasesForTest(String productType, List<Purchase> purchases) {
        if (purchases == null) {
            sPurchases.remove(productType);
        } else {
            sPurchases.put(productType, new ArrayList<>(purchases));
        }
    }

    /** For tests only: the products the store lists (null clears them). */
    public static synchronized void setProductsForTest(List<ProductDetails> products) {
        sProducts.clear();
        if (products != null) {
            sProducts.addAll(products);
        }
    }

    /**
     * The context is ignored here, whereas the library's builder rejects a missing context when
     * built.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> list = sPurchases.get(productType);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private BillingResult checkConnected() {
        return connected ? null : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    public boolean isReady() {
        return connected;
    }

    /**
     * Connects at once and always posts OK to the main looper. The library instead binds to the
     * Play Store service.
     */
    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        handler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * Answers OK for any feature name while connected, whereas the library reports what the
     * installed Play Store supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        BillingResult disconnected = checkConnected();
        return disconnected != null ? disconnected : result(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult disconnected = checkConnected();
        List<ProductDetails> found = new ArrayList<>();
        if (disconnected == null) {
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    for (ProductDetails details : sProducts) {
                        if (details.getProductId().equals(product.productId)
                                && details.getProductType().equals(product.productType)) {
                            found.add(details);
                        }
                    }
                }
            }
        }
        BillingResult answer = disconnected != null ? disconnected : result(BillingResponseCode.OK, "");
        handler.post(() -> listener.onProductDetailsResponse(answer, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult disconnected = checkConnected();
        List<Purchase> list = disconnected != null ? new ArrayList<>() : purchases(params.productType);
        BillingResult answer = disconnected != null ? disconnected : result(BillingResponseCode.OK, "");
        handler.post(() -> listener.onQueryPurchasesResponse(answer, list));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        BillingResult disconnected = checkConnected();
        if (disconnected != null) {
            handler.post(() -> listener.onPurchaseHistoryResponse(disconnected, null));
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases(params.productType)) {
            try {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        handler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }

    /** No purchase can be made here: the flow ends unpaid, reported to the purchases listener too. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult disconnected = checkConnected();
        BillingResult answer = disconnected != null ? disconnected
                : result(BillingResponseCode.BILLING_UNAVAILABLE, "No purchase can be made on this device.");
        if (purchasesUpdatedListener != null) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(answer, null));
        }
        return answer;
    }

    /**
     * The acknowledgement is only local: the matching purchase's JSON in the shared static store
     * gets acknowledged set to true, so later queries from any client see it. A token that matches
     * nothing gets ITEM_NOT_OWNED.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult answer = checkConnected();
        if (answer == null) {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token.");
            synchronized (BillingClient.class) {
                for (List<Purchase> list : sPurchases.values()) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                            try {
                                purchase.json.put("acknowledged", true);
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                            answer = result(BillingResponseCode.OK, "");
                        }
                    }
                }
            }
        }
        BillingResult done = answer;
        handler.post(() -> listener.onAcknowledgePurchaseResponse(done));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op, and build does not require it, whereas the library's builder throws if pending
         * purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
