// Stand-in for Play Billing's BillingClient. The store is not rebuilt: it connects, answers on the
// main thread, and holds nothing: no product is listed, no purchase is held, and a purchase flow
// ends with nothing bought (user canceled). Only a test's own call to setProducts, setPurchases or
// setPurchaseAnswer gives it anything else.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public static final String TAG = "BillingClient";

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static List<SkuDetails> products = new ArrayList<>();
    private static List<Purchase> purchases = new ArrayList<>();
    private static BillingResult purchaseAnswer = new BillingResult(BillingResponseCode.USER_CANCELED);
    private static List<Purchase> purchaseAnswerPurchases;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static void setProducts(List<SkuDetails> listed) {
        products = new ArrayList<>(listed);
    }

    public static void setPurchases(List<Purchase> held) {
        purchases = new ArrayList<>(held);
    }

    public static void setPurchaseAnswer(int responseCode, List<Purchase> bought) {
        purchaseAnswer = new BillingResult(responseCode);
        purchaseAnswerPurchases = bought;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * The product type is ignored, so every held purchase is returned; Play Billing returns only
     * purchases of that type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> held = new ArrayList<>(purchases);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), held));
    }

    /**
     * The type in params is ignored, unlike Play Billing, which lists only products of that type.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> listed = new ArrayList<>();
        for (SkuDetails product : products) {
            if (params.skus.contains(product.getSku())) {
                listed.add(product);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), listed));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + (params.skuDetails == null ? null : params.skuDetails.getSku())
                + (params.subscriptionUpdate == null ? "" : " replacing " + params.subscriptionUpdate.oldPurchase + " mode " + params.subscriptionUpdate.replacementMode));
        BillingResult answer = purchaseAnswer;
        List<Purchase> bought = purchaseAnswerPurchases;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(answer, bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener, or with pending purchases never enabled; Play Billing's
         * build() throws in those cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
