// Stand-in for the Play billing client (com.android.billingclient:billing, not served).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the store's catalogue, read from its JSON: "productId", "type", "title",
 * "oneTimePurchaseOfferDetails" {"formattedPrice"} and "subscriptionOfferDetails" [{"offerIdToken",
 * "pricingPhases": [{"formattedPrice", "billingPeriod", "billingCycleCount", "recurrenceMode"}]}].
 */
public final class ProductDetails {
    private final String originalJson;
    private final JSONObject json;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    public ProductDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
        JSONObject one = json.optJSONObject("oneTimePurchaseOfferDetails");
        oneTime = one == null ? null : new OneTimePurchaseOfferDetails(one);
        JSONArray subs = json.optJSONArray("subscriptionOfferDetails");
        if (subs == null) {
            offers = null;
        } else {
            offers = new ArrayList<>();
            for (int i = 0; i < subs.length(); i++) {
                offers.add(new SubscriptionOfferDetails(subs.getJSONObject(i)));
            }
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + originalJson + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(JSONObject json) {
            formattedPrice = json.optString("formattedPrice");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            offerToken = json.optString("offerIdToken");
            List<PricingPhase> phases = new ArrayList<>();
            JSONArray array = json.optJSONArray("pricingPhases");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    phases.add(new PricingPhase(array.getJSONObject(i)));
                }
            }
            pricingPhases = new PricingPhases(phases);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) {
            this.list = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final String billingPeriod;
        private final int billingCycleCount;
        private final int recurrenceMode;

        PricingPhase(JSONObject json) {
            formattedPrice = json.optString("formattedPrice");
            billingPeriod = json.optString("billingPeriod");
            billingCycleCount = json.optInt("billingCycleCount");
            recurrenceMode = json.optInt("recurrenceMode");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public int getBillingCycleCount() {
            return billingCycleCount;
        }

        public int getRecurrenceMode() {
            return recurrenceMode;
        }
    }
}
