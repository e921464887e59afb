// Stand-in for Play Billing's BillingResult (packed short name f): a response code.
package com.android.billingclient.api;

public final class f {
    private final int responseCode;

    public f(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode;
    }
}
