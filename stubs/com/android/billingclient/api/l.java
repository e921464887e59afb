// Stand-in for Play Billing's SkuDetails (packed short name l), read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class l {
    private final JSONObject json;

    public l(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public long a() {
        return json.optLong("introductoryPriceAmountMicros");
    }

    public long b() {
        return json.optLong("price_amount_micros");
    }

    public String c() {
        return json.optString("description");
    }

    public String e() {
        return json.optString("price");
    }

    public String f() {
        return json.optString("price_currency_code");
    }

    public String g() {
        return json.optString("productId");
    }

    public String h() {
        return json.optString("title");
    }
}
