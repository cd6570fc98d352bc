/*
 * Carries a list of store products between Android components as Parcelables. SkuList parcels its
 * list as a typed list, and each SkuInfo writes and reads its four strings in one fixed order. A
 * SkuInfo is first built from a Play Billing ProductDetails. One-time products take their
 * formatted price directly. Subscriptions scan every pricing phase of every offer for the billing
 * period that matches their product id.
 */
package com.ve.demo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.android.billingclient.api.ProductDetails;
import com.synerel.utils.LogUtil;

import java.util.List;

@Keep
public class SkuList implements Parcelable {
    private List<SkuInfo> mList;
    public SkuList(List<SkuInfo> mList) {
        this.mList = mList;
    }

    public List<SkuInfo>getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "SkuList{" +
                "mList=" + mList +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written through SkuInfo.writeToParcel and read back by the protected
        // constructor through SkuInfo.CREATOR.
        dest.writeTypedList(this.mList);
    }

    public int describeContents() {
        return 0;
    }

    protected SkuList(Parcel in) {
        this.mList = in.createTypedArrayList(SkuInfo.CREATOR);
    }

    @Keep
    public static final Parcelable.Creator<SkuList> CREATOR = new Parcelable.Creator<SkuList>() {
        public SkuList createFromParcel(Parcel source) {
            return new SkuList(source);
        }

        public SkuList[] newArray(int size) {
            return new SkuList[size];
        }
    };

    @Keep
    public static class SkuInfo implements Parcelable {
        private String sku;
        private String title;
        private String originalPrice;
        private String description;

        /**
         * Reads in the order writeToParcel writes: sku, title, description, then price. Swapping
         * any two would shift every later field.
         */
        protected SkuInfo(Parcel in) {
            sku = in.readString();
            title = in.readString();
            description = in.readString();
            originalPrice = in.readString();
        }
        private static final String TAG = "SkuInfo";

        public String getDescription() {
            return description;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getSku() {
            return sku;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "SkuInfo{" +
                    "sku='" + sku + '\'' +
                    ", title='" + title + '\'' +
                    ", originalPrice='" + originalPrice + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sku);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(originalPrice);
        }

        public SkuInfo(ProductDetails res) {
            this.sku = res.getProductId();
            String redTitle = res.getTitle();
            this.title =redTitle;
            ProductDetails.OneTimePurchaseOfferDetails pod = res.getOneTimePurchaseOfferDetails();
            LogUtil.i(TAG, "SkuInfo: 内购商品: " + redTitle + " "+ pod );
            // A non-null one-time offer marks a non-subscription product, so its formatted price
            // is used as is.
            if(pod != null){
                this.originalPrice = pod.getFormattedPrice();
            }else {
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = res.getSubscriptionOfferDetails();
                LogUtil.i(TAG, "SkuInfo:  订阅优惠列表: " + redTitle + " "+ subscriptionOfferDetails );
                // If there is neither a one-time offer nor any subscription offer, originalPrice
                // stays null.
                if(subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0){
                    int size = subscriptionOfferDetails.size();
                    String billingPeriod="";
                    // Every offer and every phase is visited, so the last matching phase wins. For
                    // example, if a trial phase comes before a P1M phase, the P1M price is kept.
                    for (int i = 0; i < size; i++) {
                        ProductDetails.SubscriptionOfferDetails os = subscriptionOfferDetails.get(i);
                        // The offer token, billing cycle count and recurrence mode are read only
                        // for the log line.
                        String offerToken = os.getOfferToken();
                        List<ProductDetails.PricingPhase> pricingPhaseList = os.getPricingPhases().getPricingPhaseList();
                        for (int j = 0; j < pricingPhaseList.size(); j++) {
                            ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(j);
                            billingPeriod = pricingPhase.getBillingPeriod();
                            LogUtil.i(TAG, "SkuInfo: " + i +"/"+ size + " j:" + j +"/"+ pricingPhaseList.size() + " " + sku + " billingPeriod:" + billingPeriod + " getBillingCycleCount:" + pricingPhase.getBillingCycleCount() + " " + pricingPhase.getRecurrenceMode() + " phase:" +   pricingPhase.getFormattedPrice() + " offerToken:" + offerToken );
                            // Only the two hard-coded product ids get a subscription price, and
                            // any other id keeps a null price. Billing periods are ISO 8601
                            // durations, so P1M is one month and P1Y is one year.
                            if(TextUtils.equals(sku, "pid_vlever_1_month")){
                                if(TextUtils.equals(billingPeriod, "P1M")){
                                    this.originalPrice = pricingPhase.getFormattedPrice();
                                }
                            } else if(TextUtils.equals(sku, "pid_vlever_1_year")){
                                if(TextUtils.equals(billingPeriod, "P1Y")){
                                    this.originalPrice = pricingPhase.getFormattedPrice();
                                }
                            }
                        }
                    }
                }
            }
        }

        @Keep
        public static final Creator<SkuInfo> CREATOR = new Creator<SkuInfo>() {
            @Override
            public SkuInfo createFromParcel(Parcel in) {
                return new SkuInfo(in);
            }

            @Override
            public SkuInfo[] newArray(int size) {
                return new SkuInfo[size];
            }
        };
    }
}
