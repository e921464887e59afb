/*
 * Thin facade over a JsBridge built from a delegate that runs scripts and a callback that receives
 * page events. A host registers getJavascriptInterface under getJavascriptInterfaceName, calls
 * injectWebScoreJs after each page load, and sends messages through getJsInvoke.
 */
package com.soltevo.instadrum.browser;

import com.soltevo.instadrum.browser.jsb.core.JsBridge;
import com.soltevo.instadrum.browser.jsb.core.invoke.JsDelegate;
import com.soltevo.instadrum.browser.jsb.interfaces.JsCallback;
import com.soltevo.instadrum.browser.jsb.interfaces.JsInvoke;

public class WebScoreManager {

    private JsBridge jsBridge;

    public WebScoreManager(JsDelegate jsDelegate, JsCallback jsCallback) {
        jsBridge = new JsBridge(jsDelegate, jsCallback);
    }

    public Object getJavascriptInterface() {
        return jsBridge.getJsCallbackProxy();
    }

    public void injectWebScoreJs() {
        jsBridge.injectJavaScriptCallback();
    }

    /**
     * Forwards to the bridge's release. Calling it is left to the host.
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


    /**
     * 谨慎修改
     * 会和前端进行约定
     * @return
     */
    public String getJavascriptInterfaceName() {
        return "JsBridge";
    }
}
