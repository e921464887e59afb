// Stand-in for the Facebook SDK's AppEventsLogger: nothing is reported; each event is logged under
// TAG.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public final class AppEventsLogger {
    public static final String TAG = "FacebookAppEvents";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
