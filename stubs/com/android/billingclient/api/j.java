// Stand-in for Play Billing's PurchasesResponseListener (packed short name j).
package com.android.billingclient.api;

import java.util.List;

public interface j {
    void a(f billingResult, List<i> purchases);
}
