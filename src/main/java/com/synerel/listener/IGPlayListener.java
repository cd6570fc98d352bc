/*
 * Receives the outcome of billing setup and notice of service disconnection.
 */
package com.synerel.listener;

import com.android.billingclient.api.BillingResult;

public interface IGPlayListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();

}
