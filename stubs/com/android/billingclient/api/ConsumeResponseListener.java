/*
 * Stand-in for Google Play Billing Library 1.x:
 * com.android.billingclient.api.ConsumeResponseListener. Gets the outcome of consumeAsync.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
