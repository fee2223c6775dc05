package custom;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the store details of the config's SKU ids (JSONArray_, plain id strings) and caches
 * them through BoilerplateMain.setSkuDetails. Only an OK answer is stored, even an empty one; a
 * failed query keeps the earlier cache. The billing client is closed after the answer.
 */
public class PurchaseUpdatedListenerJava implements PurchasesUpdatedListener {

    public Activity Activity_ = null;
    public JSONArray JSONArray_ = null;
    // Built by getData() when still null.
    private BillingClient mBillingClient = null;

    public PurchaseUpdatedListenerJava() {
    }

    /**
     * Does nothing without an Activity or without a non-empty id. The answer arrives later, on
     * the billing client's callback thread.
     */
    public void getData() {
        final List<String> skuList = new ArrayList<>();
        if (JSONArray_ != null) {
            for (int i = 0; i < JSONArray_.length(); i++) {
                String sku = JSONArray_.optString(i, "");
                if (!TextUtils.isEmpty(sku)) {
                    skuList.add(sku);
                }
            }
        }
        CfgIsdk.LogCfgIsdk("PurchaseUpdatedListenerJava getData skuList " + skuList);
        if (Activity_ == null || skuList.isEmpty()) {
            return;
        }

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(Activity_).setListener(this).build();
        }
        if (mBillingClient.isReady()) {
            querySkuDetails(skuList);
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                CfgIsdk.LogCfgIsdk("PurchaseUpdatedListenerJava onBillingSetupFinished " + responseCode);
                if (responseCode == BillingClient.BillingResponse.OK) {
                    querySkuDetails(skuList);
                } else {
                    mBillingClient.endConnection();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CfgIsdk.LogCfgIsdk("PurchaseUpdatedListenerJava onBillingServiceDisconnected");
            }
        });
    }

    private void querySkuDetails(List<String> skuList) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                CfgIsdk.LogCfgIsdk("PurchaseUpdatedListenerJava onSkuDetailsResponse " + responseCode);
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    new BoilerplateMain().setSkuDetails(skuDetailsList, Activity_);
                }
                mBillingClient.endConnection();
            }
        });
    }

    /** This class launches no purchase flow, so there is nothing to handle here. */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        CfgIsdk.LogCfgIsdk("PurchaseUpdatedListenerJava onPurchasesUpdated " + responseCode);
    }
}
