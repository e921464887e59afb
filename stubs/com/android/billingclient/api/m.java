// Stand-in for Play Billing's SkuDetailsParams (packed short name m).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class m {
    final String type;
    final List<String> skus;

    private m(String type, List<String> skus) {
        this.type = type;
        this.skus = skus;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String type;
        private List<String> skus = new ArrayList<>();

        public Builder a(String type) {
            this.type = type;
            return this;
        }

        public Builder a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public m a() {
            return new m(type, skus);
        }
    }
}
