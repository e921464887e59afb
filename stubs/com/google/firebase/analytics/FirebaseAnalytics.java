// Stand-in for Firebase Analytics: nothing is reported; each call is logged under TAG.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Each call is logged under TAG instead of being sent, with bundles written as sorted key=value
 * text.
 */
public class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setDefaultEventParameters(Bundle parameters) {
        Log.i(TAG, "defaultEventParameters " + text(parameters));
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "userProperty " + name + "=" + value);
    }

    public void logEvent(String name, Bundle parameters) {
        Log.i(TAG, "event " + name + " " + text(parameters));
    }

    private static String text(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        // Sorting the keys keeps the logged order stable.
        for (String key : new java.util.TreeSet<>(bundle.keySet())) {
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String PRICE = "price";
    }
}
