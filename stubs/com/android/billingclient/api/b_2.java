// Stand-in for Play Billing's BillingClient (packed short name b_2). The store is not rebuilt: it
// connects, answers on the main thread, and holds nothing: no product is listed, no purchase is
// held, and a purchase flow ends with nothing bought (user canceled). Only a test's own call to
// setProducts, setPurchases or setPurchaseAnswer gives it anything else.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class b_2 {
    public static final String TAG = "BillingClient";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    private static List<l> products = new ArrayList<>();
    private static List<i> purchases = new ArrayList<>();
    private static f purchaseAnswer = new f(USER_CANCELED);
    private static List<i> purchaseAnswerPurchases;

    private final n purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private b_2(n purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static void setProducts(List<l> listed) {
        products = new ArrayList<>(listed);
    }

    public static void setPurchases(List<i> held) {
        purchases = new ArrayList<>(held);
    }

    public static void setPurchaseAnswer(int responseCode, List<i> bought) {
        purchaseAnswer = new f(responseCode);
        purchaseAnswerPurchases = bought;
    }

    public static Builder a(Context context) {
        return new Builder();
    }

    public void a(d listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new f(OK)));
    }

    public void a(String skuType, j listener) {
        List<i> held = new ArrayList<>(purchases);
        mainHandler.post(() -> listener.a(new f(OK), held));
    }

    public void a(m params, k listener) {
        List<l> listed = new ArrayList<>();
        for (l product : products) {
            if (params.skus.contains(product.g())) {
                listed.add(product);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new f(OK), listed));
    }

    public f a(Activity activity, e params) {
        Log.i(TAG, "launchBillingFlow " + (params.skuDetails == null ? null : params.skuDetails.g())
                + (params.subscriptionUpdate == null ? "" : " replacing " + params.subscriptionUpdate.oldPurchase + " mode " + params.subscriptionUpdate.replacementMode));
        f answer = purchaseAnswer;
        List<i> bought = purchaseAnswerPurchases;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(answer, bought));
        return new f(OK);
    }

    public static final class Builder {
        private n listener;

        public Builder a() {
            return this;
        }

        public Builder a(n listener) {
            this.listener = listener;
            return this;
        }

        public b_2 b() {
            return new b_2(listener);
        }
    }
}
