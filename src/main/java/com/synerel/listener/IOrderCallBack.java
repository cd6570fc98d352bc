/*
 * Reports an order outcome: a purchase token on success, else code and message.
 */
package com.synerel.listener;

public interface IOrderCallBack {
    void onSuccess(String purchaseToken);

    void onFailed(int code, String msg);
}
