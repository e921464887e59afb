// Stand-in for the Sensors analytics SDK's auto-track hooks: they track nothing.
package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
    }

    public static void trackDialog(DialogInterface dialog, int which) {
    }

    public static void loadUrl2(WebView webView, String url) {
    }

    public static void loadDataWithBaseURL2(WebView webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    }
}
