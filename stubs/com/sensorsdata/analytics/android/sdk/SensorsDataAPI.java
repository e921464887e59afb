// Stand-in for the Sensors analytics SDK: nothing is reported; the anonymous id is kept in
// preferences across runs, and profile and events are logged under TAG.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

public class SensorsDataAPI {
    public static final String TAG = "SA.SensorsDataAPI";
    private final SharedPreferences preferences;

    private SensorsDataAPI(Context context) {
        preferences = context.getSharedPreferences("com.sensorsdata.analytics.android.sdk", Context.MODE_PRIVATE);
    }

    public static SensorsDataAPI sharedInstance(Context context) {
        return new SensorsDataAPI(context.getApplicationContext());
    }

    public String getAnonymousId() {
        String id = preferences.getString("anonymous_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("anonymous_id", id).commit();
        }
        return id;
    }

    public void profileSet(JSONObject properties) {
        Log.i(TAG, "profileSet " + properties);
    }

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }
}
