/*
 * Mutable holder for one order: the product details, its id, the purchase token and which kind of
 * order it is.
 */
package com.synerel.model;

import com.android.billingclient.api.ProductDetails;

public class IOrderInfo {
    private ProductDetails mSkuDetails;
    private String skuId;
    private String purchaseToken;

    public enum Type{
        sub,
        inApp,
        trySub
    }

    /**
     * Stays null until setType is called, so isSub, isInAp and isTrySub all return false before
     * then.
     */
    private Type mType;

    public IOrderInfo(ProductDetails details) {
        mSkuDetails = details;
    }

    public ProductDetails getSkuDetails() {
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

    /**
     * Sets id and token together; setSkuId alone leaves any earlier token in place.
     */
    public void setSku(String sku, String purchaseToken) {
        this.skuId = sku;
        this.purchaseToken = purchaseToken;
    }

    public void setSkuDetails(ProductDetails skuDetails) {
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
        // Lists details, id and type but leaves out the purchase token.
        return "IOrderInfo{" +
                "mSkuDetails=" + mSkuDetails +
                ", skuId='" + skuId + '\'' +
                ", mType=" + mType +
                '}';
    }
}
