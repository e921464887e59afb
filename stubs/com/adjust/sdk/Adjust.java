// Stand-in for the Adjust attribution SDK: nothing is reported; the setup and each event are
// logged under TAG, events only after onCreate.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static final String TAG = "Adjust";
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "onCreate " + adjustConfig.appToken + " " + adjustConfig.environment + " " + adjustConfig.logLevel);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "trackEvent before onCreate");
            return;
        }
        Log.i(TAG, "trackEvent " + event.eventToken + (event.revenue == null ? "" : " " + event.revenue + " " + event.currency));
    }
}
