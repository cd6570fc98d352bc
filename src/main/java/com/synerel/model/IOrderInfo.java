package com.synerel.model;

import com.android.billingclient.api.SkuDetails;

public class IOrderInfo {
    private SkuDetails mSkuDetails;
    private String skuId;
    private String purchaseToken;

    public enum Type{
        sub,
        inApp,
        trySub
    }

    private Type mType;

    public IOrderInfo(SkuDetails details) {
        mSkuDetails = details;
    }

    public SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setSku(String sku, String purchaseToken) {
        this.skuId = sku;
        this.purchaseToken = purchaseToken;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public boolean isSub(){
        return mType == Type.sub;
    }
    public boolean isInAp(){
        return mType == Type.inApp;
    }
    public boolean isTrySub(){
        return mType == Type.trySub;
    }

    @Override
    public String toString() {
        return "IOrderInfo{" +
                "mSkuDetails=" + mSkuDetails +
                ", skuId='" + skuId + '\'' +
                ", mType=" + mType +
                '}';
    }
}
