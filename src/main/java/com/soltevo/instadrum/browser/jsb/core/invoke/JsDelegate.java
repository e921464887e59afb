/*
 * Runs a script in the page; the bridge passes null when it needs no result.
 */
package com.soltevo.instadrum.browser.jsb.core.invoke;

import com.soltevo.instadrum.browser.jsb.interfaces.Callback;

public interface JsDelegate {

    void evaluateJavascript(String script, Callback callback);

}
