/*
 * Stand-in for Google Play Billing Library 1.x: com.android.billingclient.api.BillingFlowParams.
 * What to buy: the SKU and its product type.
 */
package com.android.billingclient.api;

/**
 * build() returns the builder's one params object unchecked; later setter calls still change it.
 */
public class BillingFlowParams {
    private String mSku;
    private String mSkuType;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
