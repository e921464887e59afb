// Stand-in for Play Billing's BillingFlowParams (packed short name e) and its
// SubscriptionUpdateParams (b_2).
package com.android.billingclient.api;

public final class e {
    final l skuDetails;
    final b_2 subscriptionUpdate;

    private e(l skuDetails, b_2 subscriptionUpdate) {
        this.skuDetails = skuDetails;
        this.subscriptionUpdate = subscriptionUpdate;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private l skuDetails;
        private b_2 subscriptionUpdate;

        public Builder a(l skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder a(b_2 subscriptionUpdate) {
            this.subscriptionUpdate = subscriptionUpdate;
            return this;
        }

        public e a() {
            return new e(skuDetails, subscriptionUpdate);
        }
    }

    public static final class b_2 {
        final String oldPurchase;
        final int replacementMode;

        private b_2(String oldPurchase, int replacementMode) {
            this.oldPurchase = oldPurchase;
            this.replacementMode = replacementMode;
        }

        public static Builder b() {
            return new Builder();
        }

        public static final class Builder {
            private String oldPurchase;
            private int replacementMode;

            public Builder a(String oldPurchase) {
                this.oldPurchase = oldPurchase;
                return this;
            }

            public Builder a(int replacementMode) {
                this.replacementMode = replacementMode;
                return this;
            }

            public b_2 a() {
                return new b_2(oldPurchase, replacementMode);
            }
        }
    }
}
