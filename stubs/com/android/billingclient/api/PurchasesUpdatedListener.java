/*
 * Stand-in for Google Play Billing Library 1.x:
 * com.android.billingclient.api.PurchasesUpdatedListener. Gets the outcome of a purchase flow.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null unless responseCode is OK. */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
