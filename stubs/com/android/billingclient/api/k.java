// Stand-in for Play Billing's SkuDetailsResponseListener (packed short name k).
package com.android.billingclient.api;

import java.util.List;

public interface k {
    void onSkuDetailsResponse(f billingResult, List<l> skuDetailsList);
}
