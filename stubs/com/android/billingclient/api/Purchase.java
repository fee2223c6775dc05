/*
 * Stand-in for Google Play Billing Library 1.x: com.android.billingclient.api.Purchase.
 * A purchase read from its Play JSON (keys productId, orderId, purchaseToken, purchaseTime).
 * Only test code creates purchases: the stand-in client owns none.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getOrderId() {
        return mParsedJson.optString("orderId");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    public long getPurchaseTime() {
        return mParsedJson.optLong("purchaseTime");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }

    /** The answer of BillingClient.queryPurchases: a response code and the owned purchases. */
    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchaseList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            mResponseCode = responseCode;
            mPurchaseList = purchasesList;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        /** null when the response code is not OK. */
        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
