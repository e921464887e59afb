/*
 * Wraps a single JsBridge built from a delegate and a callback, and hands out its proxy object,
 * its invoker and a fixed interface name for use with a WebView.
 */
package com.soltevo.instadrum.browser.jsb;

import com.soltevo.instadrum.browser.jsb.core.JsBridge;
import com.soltevo.instadrum.browser.jsb.core.invoke.JsDelegate;
import com.soltevo.instadrum.browser.jsb.interfaces.JsCallback;
import com.soltevo.instadrum.browser.jsb.interfaces.JsInvoke;

public class WebManager {

    private JsBridge jsBridge;

    public WebManager(JsDelegate jsDelegate, JsCallback jsCallback) {
        jsBridge = new JsBridge(jsDelegate, jsCallback);
    }

    public String getJavascriptInterfaceName() {
        // A constant name that goes with the object returned by getJavascriptInterface.
        return "JsBridge";
    }
    public Object getJavascriptInterface() {
        return jsBridge.getJsCallbackProxy();
    }

    public void injectWebScoreJs(){
        jsBridge.injectJavaScriptCallback();
    }

    /**
     * Forwards to the bridge; this manager still holds the same bridge afterwards.
     */
    public void release() {
        jsBridge.release();
    }

    public JsInvoke getJsInvoke() {
        return jsBridge.getJsInvoke();
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }
}
