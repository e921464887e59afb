// Stand-in for the Facebook SDK's AppEventsLogger (packed short name h_2): nothing is reported;
// each event is logged under TAG.
package com.facebook.a;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public final class h_2 {
    public static final String TAG = "FacebookAppEvents";

    public static h_2 a(Context context) {
        return new h_2();
    }

    public void a(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public void a(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
