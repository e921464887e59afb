/*
 * Connects native code and a web page. Calls made on the JsInvoke proxy arrive here as
 * InvokeIntents, are turned into a window.native_invoke script and are run through the JsDelegate,
 * while messages from the page go through the JsCallbackProxy. injectJavaScriptCallback defines
 * window.native_callback in the page so those messages can reach native code. release removes that
 * hook and drops the delegate, after which every script is silently skipped.
 */
package com.soltevo.instadrum.browser.jsb.core;

import android.util.Log;

import com.soltevo.instadrum.browser.jsb.core.callback.JsCallbackProxy;
import com.soltevo.instadrum.browser.jsb.core.invoke.INativeInvoke;
import com.soltevo.instadrum.browser.jsb.core.invoke.InvokeIntent;
import com.soltevo.instadrum.browser.jsb.core.invoke.JsDelegate;
import com.soltevo.instadrum.browser.jsb.core.invoke.JsInvokeProxy;
import com.soltevo.instadrum.browser.jsb.interfaces.Callback;
import com.soltevo.instadrum.browser.jsb.interfaces.JsCallback;
import com.soltevo.instadrum.browser.jsb.interfaces.JsInvoke;

public class JsBridge implements INativeInvoke {

    private static final String TAG = JsBridge.class.getSimpleName();

    /**
     * The injected script calls window.JsBridge.native_callback, so the JsCallbackProxy has to be
     * exposed to the page under this name.
     */
    public static final String JS_INJECTED_NAME = "JsBridge";

    private static final String JS_NATIVE_INVOKE = "window.native_invoke";

    private JsDelegate jsDelegate;
    private JsInvoke jsInvoke;
    private JsCallbackProxy jsCallbackProxy;

    public JsBridge(JsDelegate jsDelegate, JsCallback jsCallback) {
        this.jsDelegate = jsDelegate;
        this.jsCallbackProxy = JsCallbackProxy.of(jsCallback);
        // The proxy routes every JsInvoke call back to nativeInvoke on this instance.
        this.jsInvoke = JsInvokeProxy.newProxyInstance(this, JsInvoke.class);
    }

    public JsInvoke getJsInvoke() {
        return jsInvoke;
    }

    public JsCallbackProxy getJsCallbackProxy() {
        return jsCallbackProxy;
    }

    @Override
    public void nativeInvoke(InvokeIntent intent) {
        Log.d(TAG, "nativeInvoke: " + intent.toJsonString());
        // escape the JSON so it stays a single-quoted JS string literal
        String escapedJson = intent.toJsonString().replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped, because the other order would double
        // the backslashes just added; e.g. {"t":"a'b"} becomes
        // window.native_invoke('{"t":"a\'b"}');. Double quotes need no escape inside a
        // single-quoted literal.
        evaluateJavascript(
                JS_NATIVE_INVOKE + "('" + escapedJson + "');",
                intent.getCallback());
    }

    public void injectJavaScriptCallback() {
        String native_callback_js = "window.native_callback = function(data) {\n" +
                "        window.JsBridge.native_callback(data);\n" +
                "    }";
        Log.d(TAG, "injectJavaScriptCallback: " + native_callback_js);
        evaluateJavascript(native_callback_js);
    }

    /**
     * Clears the page hook before nulling the delegate, because once the delegate is null
     * evaluateJavascript does nothing. jsInvoke stays callable afterwards, but its calls are
     * dropped.
     */
    public void release() {
        evaluateJavascript("window.native_callback = null;");
        jsDelegate = null;
        jsCallbackProxy = null;
    }

    /**
     * The null check makes calls after release a no-op instead of a failure.
     */
    private void evaluateJavascript(String script, Callback callback) {
        Log.d(TAG, "evaluateJavascript: " + script);
        if (jsDelegate != null) {
            jsDelegate.evaluateJavascript(script, callback);
        }
    }

    private void evaluateJavascript(String script) {
        if (jsDelegate != null) {
            jsDelegate.evaluateJavascript(script, null);
        }
    }
}
