/*
 * Stand-in for Google Play Billing Library 1.x: com.android.billingclient.api.SkuDetailsParams.
 * Which products to describe: SKU ids and their product type.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * build() returns the builder's one params object; setSkusList copies the given list, so a null
 * list throws.
 */
public class SkuDetailsParams {
    private List<String> mSkusList;
    private String mSkuType;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return mSkusList;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
