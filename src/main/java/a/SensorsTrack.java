/*
 * Forwards analytics calls to the Sensors Data SDK singleton, which is obtained from the
 * application context that AppCfg stores in onCreate. Callers pass JSON as text, and it is parsed
 * here. Malformed JSON is logged as a warning and that call sends nothing.
 */
package a;

import android.text.TextUtils;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.cocos2dx.javascript.AppCfg;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策埋点
 */
public class SensorsTrack {
    private static final String TAG = "SensorsTrack";

    public static String getAnonymousId() {
        return SensorsDataAPI.sharedInstance(AppCfg.getAppContext()).getAnonymousId();
    }

    /**
     * 用户属性
     */
    public static void profileSet(String jsonData) {
        try {
            SensorsDataAPI.sharedInstance(AppCfg.getAppContext()).profileSet(new JSONObject(jsonData));
        } catch (JSONException ex) {
            Log.w(TAG, "profileSet: bad json " + jsonData);
        }
    }

    /**
     * 事件
     */
    public static void track(String eventName, String jsonData) {
        try {
            // A null or empty jsonData tracks the event with no properties, so it never reaches
            // the parser.
            SensorsDataAPI.sharedInstance(AppCfg.getAppContext()).track(eventName, TextUtils.isEmpty(jsonData) ? null : new JSONObject(jsonData));
        } catch (JSONException ex) {
            Log.w(TAG, "track: bad json " + jsonData);
        }
    }
}
