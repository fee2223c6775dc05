package com.garvitia.android.manager.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.garvitia.android.common.ILog;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing for top-ups. The first getInstance connects; once connected it reports
 * onBillingClientSetupFinished and then the owned in-app purchases through onPurchasesUpdated.
 * Requests made while the client is not ready wait for the connection and run in order once it
 * is up; if connecting fails, each waiting request is answered with that failure code. All
 * answers reach the listener on the thread the billing client calls back on (the main thread).
 */
public class GoogleWalletManager implements PurchasesUpdatedListener {
    private final String TAG = "Indo.GWM";

    private static GoogleWalletManager mSingletonInstance;
    private BillingClient mBillingClient;
    private GoogleWalletManagerListener mListener;
    private Activity mActivity;
    private boolean mIsConnecting = false;
    private final List<BillingRequest> mPendingRequests = new ArrayList<>();

    public interface GoogleWalletManagerListener {
        void onConsumeFinished(String purchaseToken, int result);

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);

        void onBillingClientSetupFinished();
    }

    /** A billing call that may have to wait for the connection. */
    private interface BillingRequest {
        void run();

        /** The connection could not be made; answer the caller with responseCode. */
        void fail(int responseCode);
    }

    private GoogleWalletManager(Activity aActivity, GoogleWalletManagerListener aListener) {
        mActivity = aActivity;
        mListener = aListener;
        mBillingClient = BillingClient.newBuilder(aActivity).setListener(this).build();

        executeServiceRequest(new BillingRequest() {
            @Override
            public void run() {
                ILog.d(TAG, "Setup successful. Querying inventory.");
                mListener.onBillingClientSetupFinished();
                queryPurchases();
            }

            @Override
            public void fail(int responseCode) {
                // Still answered, so a caller waiting for the owned purchases is not left waiting.
                mListener.onPurchasesUpdated(responseCode, null);
            }
        });
    }

    /** Only the first call creates the instance; later calls return it and ignore their arguments. */
    public static GoogleWalletManager getInstance(Activity aActivity, GoogleWalletManagerListener aListener) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new GoogleWalletManager(aActivity, aListener);
        }
        return mSingletonInstance;
    }

    /** The outcome arrives through onPurchasesUpdated. */
    public void initiatePurchaseFlow(final String sku) {
        executeServiceRequest(new BillingRequest() {
            @Override
            public void run() {
                ILog.d(TAG, "Launching in-app purchase flow for " + sku);
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(sku)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                int responseCode = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                if (responseCode != BillingClient.BillingResponse.OK) {
                    // Nothing was launched, so the client will not report an outcome itself.
                    mListener.onPurchasesUpdated(responseCode, null);
                }
            }

            @Override
            public void fail(int responseCode) {
                mListener.onPurchasesUpdated(responseCode, null);
            }
        });
    }

    /** The outcome arrives through onConsumeFinished; an empty token is passed on as it is. */
    public void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new BillingRequest() {
            @Override
            public void run() {
                ILog.d(TAG, "Consuming purchase token: " + purchaseToken);
                mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String token) {
                        mListener.onConsumeFinished(token, responseCode);
                    }
                });
            }

            @Override
            public void fail(int responseCode) {
                mListener.onConsumeFinished(purchaseToken, responseCode);
            }
        });
    }

    private void queryPurchases() {
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        ILog.d(TAG, "Query purchases result: " + purchasesResult.getResponseCode());
        mListener.onPurchasesUpdated(purchasesResult.getResponseCode(), purchasesResult.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        ILog.d(TAG, "onPurchasesUpdated: " + responseCode);
        mListener.onPurchasesUpdated(responseCode, purchases);
    }

    private void executeServiceRequest(BillingRequest request) {
        if (mBillingClient.isReady()) {
            request.run();
        } else {
            mPendingRequests.add(request);
            startServiceConnection();
        }
    }

    private void startServiceConnection() {
        if (mIsConnecting) {
            return;
        }
        mIsConnecting = true;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                ILog.d(TAG, "Setup finished. Response code: " + responseCode);
                mIsConnecting = false;
                List<BillingRequest> requests = new ArrayList<>(mPendingRequests);
                mPendingRequests.clear();
                for (BillingRequest request : requests) {
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        request.run();
                    } else {
                        request.fail(responseCode);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request connects again.
                ILog.d(TAG, "Billing service disconnected");
                mIsConnecting = false;
            }
        });
    }
}
