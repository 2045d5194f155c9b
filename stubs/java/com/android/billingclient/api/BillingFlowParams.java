// Plain stand-in for Google Play Billing 3.x (billing is not rebuilt): it answers unpaid unless a test has set the next purchase paid.
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;
    final String accountId;
    final String profileId;

    private BillingFlowParams(SkuDetails skuDetails, String accountId, String profileId) {
        this.skuDetails = skuDetails;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String accountId;
        private String profileId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        /**
         * In this stub, build accepts a missing SkuDetails, while Play Billing's builder throws
         * IllegalArgumentException.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, accountId, profileId);
        }
    }
}
