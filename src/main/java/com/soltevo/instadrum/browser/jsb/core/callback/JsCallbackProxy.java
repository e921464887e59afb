/*
 * Receives messages the page sends as JSON strings and dispatches them to a JsCallback.
 * native_callback reads the type field and lets filterByType offer the raw text to the filter
 * method that the JsCallback interface declares for that type. If the message is not intercepted,
 * it looks up a JsCallback method by the name the message carries and passes it the obj field. All
 * lookup is reflective on the JsCallback interface, so dispatch follows its method names and
 * parameter counts.
 */
package com.soltevo.instadrum.browser.jsb.core.callback;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.soltevo.instadrum.browser.JsonUtils;
import com.soltevo.instadrum.browser.jsb.annotations.EventFilter;
import com.soltevo.instadrum.browser.jsb.annotations.Filter;
import com.soltevo.instadrum.browser.jsb.interfaces.JsCallback;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallbackProxy {

    private final static String TAG = "JsCallbackProxy";

    private static final String CONST_TYPE = "type";
    private static final String CONST_PARAM = "obj";

    private final JsCallback jsCallback;

    private JsCallbackProxy(JsCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    public static JsCallbackProxy of(JsCallback proxy) {
        return new JsCallbackProxy(proxy);
    }

    /**
     * Exposed to page script. E.g. {"type":"event","name":"onTrack","obj":"{...}"} becomes EVENT,
     * finds onTrack(TrackMeta) and passes it obj decoded to TrackMeta. Bad JSON, a missing type or
     * an unknown type escape as exceptions, while failures inside the target call are only logged.
     */
    @JavascriptInterface
    public void native_callback(String result) throws JSONException {
        Log.d(TAG, "native_callback: " + result);
        if (jsCallback == null) {
            return;
        }
        JSONObject json = new JSONObject(result);
        String typeStr = json.getString(CONST_TYPE);
        EventType type = EventType.of(typeStr);
        String methodName = null;

        // Runs before any name lookup; for sync messages onSync receives the whole message text,
        // and a true result ends handling here.
        if (filterByType(type, result)) {
            return;
        }

        switch (type) {
            case EVENT:
                String eventName = json.getString("name");
                methodName = eventName;
                break;
            case SYNC:
                String syncName = json.getString("method");
                methodName = syncName;
                break;
            // Error messages are only logged; methodName stays null, so the return below skips
            // dispatch.
            case ERROR:
                Log.e(TAG, "native_callback: error: \nmessage: " + json.getJSONObject("message")+"\nstack:" +json.getJSONObject("stack"));
                break;
        }
        if (methodName == null) {
            return;
        }
        try {
            // getMethods includes the interface's default methods. The first method whose name
            // matches is called and ends the loop, and a name with no match does nothing.
            for (Method method : JsCallback.class.getMethods()) {
                if (method.getName().equals(methodName)) {
                    Class<?>[] param = method.getParameterTypes();
                    if (param.length == 0) {
                        method.invoke(jsCallback);
                    } else if (param.length == 1) {
                        // obj is required for one-parameter methods; if it is absent, the
                        // JSONException is caught and logged below.
                        String obj = json.getString(CONST_PARAM);
                        // These names receive the obj text undecoded; every other single parameter
                        // is decoded to its declared type through JsonUtils.
                        if(methodName.equals("musicScoreMsg")) {
                            method.invoke(jsCallback, obj);
                        } else if(methodName.equals("webViewMsg")) {
                            method.invoke(jsCallback, obj);
                        } else {
                            Object p = JsonUtils.fromJson(obj, (Class<?>) param[0]);
                            method.invoke(jsCallback, p);
                        }
                    } else {
                        throw new RuntimeException("不支持多参数回调！method:" + methodName);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "native_callback: unknown error!!!");
        }
    }

    /**
     * Returns true only when a Filter for this type exists and its method returns true. The first
     * matching Filter is used, and any reflection failure is printed and counts as not filtered.
     */
    private boolean filterByType(EventType type, String result) {
        if (JsCallback.class.isAnnotationPresent(EventFilter.class)) {
            Filter[] filters = JsCallback.class.getAnnotation(EventFilter.class).value();
            Filter filter = null;
            for (Filter f : filters) {
                if (f.type() == type) {
                    filter = f;
                    break;
                }
            }
            if (filter != null) {
                try {
                    Method method =
                            JsCallback.class.getMethod(filter.method(), String.class);
                    return (Boolean) method.invoke(jsCallback, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
