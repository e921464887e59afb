// Stand-in for Play Billing's BillingFlowParams and its SubscriptionUpdateParams.
package com.android.billingclient.api;

public final class BillingFlowParams {
    final SkuDetails skuDetails;
    final SubscriptionUpdateParams subscriptionUpdate;

    private BillingFlowParams(SkuDetails skuDetails, SubscriptionUpdateParams subscriptionUpdate) {
        this.skuDetails = skuDetails;
        this.subscriptionUpdate = subscriptionUpdate;
    }

    public interface ProrationMode {
        int DEFERRED = 4;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private SubscriptionUpdateParams subscriptionUpdate;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdate) {
            this.subscriptionUpdate = subscriptionUpdate;
            return this;
        }

        /**
         * Builds even with no SkuDetails set, which Play Billing's builder rejects.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, subscriptionUpdate);
        }
    }

    public static final class SubscriptionUpdateParams {
        final String oldPurchase;
        final int replacementMode;

        private SubscriptionUpdateParams(String oldPurchase, int replacementMode) {
            this.oldPurchase = oldPurchase;
            this.replacementMode = replacementMode;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String oldPurchase;
            private int replacementMode;

            public Builder setOldSkuPurchaseToken(String oldPurchase) {
                this.oldPurchase = oldPurchase;
                return this;
            }

            public Builder setReplaceSkusProrationMode(int replacementMode) {
                this.replacementMode = replacementMode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams(oldPurchase, replacementMode);
            }
        }
    }
}
