package com.synerel.listener;

public interface IOrderCallBack {
    void onSuccess(String sku, String purchaseToken);

    void onFailed(int code, String msg);
}
