/*
 * Stand-in for Google Play Billing Library 1.x:
 * com.android.billingclient.api.BillingClientStateListener. Gets the outcome of startConnection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
