// Stand-in for Play Billing's BillingClientStateListener (packed short name d).
package com.android.billingclient.api;

public interface d {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(f billingResult);
}
