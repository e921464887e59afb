/*
 * Receives each outgoing page call as an InvokeIntent; JsBridge implements it.
 */
package com.soltevo.instadrum.browser.jsb.core.invoke;

public interface INativeInvoke {

    void nativeInvoke(InvokeIntent intent);

}
