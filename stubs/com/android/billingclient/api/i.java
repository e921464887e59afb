// Stand-in for Play Billing's Purchase (packed short name i), read from its original JSON.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class i {
    private final String originalJson;
    private final JSONObject json;

    public i(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    /**
     * Purchase state: 1 purchased, 2 pending.
     */
    public int a() {
        return json.optInt("purchaseState", 1);
    }

    public String b() {
        return originalJson;
    }

    public String c() {
        return json.optString("orderId");
    }

    public List<String> e() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int index = 0; ids != null && index < ids.length(); index++) {
            products.add(ids.optString(index));
        }
        return products;
    }

    public boolean f() {
        return json.optBoolean("acknowledged");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
