/*
 * Part of the stand-in for Google Play Billing Library 1.x (com.android.billingclient.api): the
 * client that BillingClient.Builder.build() returns. It plays a store that sells nothing:
 * - startConnection succeeds (OK) unless endConnection was called before (then DEVELOPER_ERROR);
 * - every other call made while not connected answers SERVICE_DISCONNECTED;
 * - queryPurchases: OK and an empty list (nothing is owned);
 * - launchBillingFlow: DEVELOPER_ERROR without an SKU; otherwise the flow "starts" (OK) and ends
 *   with onPurchasesUpdated(ITEM_UNAVAILABLE, null);
 * - consumeAsync: DEVELOPER_ERROR for an empty token, ITEM_NOT_OWNED for any other;
 * - querySkuDetailsAsync: DEVELOPER_ERROR without SKUs, otherwise ITEM_UNAVAILABLE; the list is
 *   always empty (the store knows no product and invents no price).
 * Listener answers are posted to the main looper, never delivered inside the call.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

class UnpaidBillingClient extends BillingClient {
    private final Handler mHandler;
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private boolean mReady;
    private boolean mClosed;

    UnpaidBillingClient(Context context, PurchasesUpdatedListener listener) {
        mHandler = new Handler(context.getMainLooper());
        mPurchasesUpdatedListener = listener;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClosed) {
                    listener.onBillingSetupFinished(BillingResponse.DEVELOPER_ERROR);
                    return;
                }
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    @Override
    public void endConnection() {
        mReady = false;
        mClosed = true;
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (params == null || TextUtils.isEmpty(params.getSku())) {
            return BillingResponse.DEVELOPER_ERROR;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPurchasesUpdatedListener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null);
            }
        });
        return BillingResponse.OK;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }

    @Override
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code;
        if (!mReady) {
            code = BillingResponse.SERVICE_DISCONNECTED;
        } else if (TextUtils.isEmpty(purchaseToken)) {
            code = BillingResponse.DEVELOPER_ERROR;
        } else {
            code = BillingResponse.ITEM_NOT_OWNED;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code;
        if (!mReady) {
            code = BillingResponse.SERVICE_DISCONNECTED;
        } else if (params == null || params.getSkusList() == null || params.getSkusList().isEmpty()) {
            code = BillingResponse.DEVELOPER_ERROR;
        } else {
            code = BillingResponse.ITEM_UNAVAILABLE;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(code, new ArrayList<SkuDetails>());
            }
        });
    }
}
