// Stand-in for Play Billing's PurchasesUpdatedListener (packed short name n).
package com.android.billingclient.api;

import java.util.List;

public interface n {
    void onPurchasesUpdated(f billingResult, List<i> purchases);
}
