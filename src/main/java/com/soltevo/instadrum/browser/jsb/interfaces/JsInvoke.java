/*
 * Declares calls from native code into the page. JsBridge hands out a proxy whose every call
 * becomes a window.native_invoke script and returns nothing.
 */
package com.soltevo.instadrum.browser.jsb.interfaces;

import com.soltevo.instadrum.browser.jsb.annotations.HasCallback;
import com.soltevo.instadrum.browser.jsb.annotations.JsMethodName;
import com.soltevo.instadrum.browser.jsb.core.RawJson;
import com.soltevo.instadrum.browser.jsb.interfaces.param.VideoState;

public interface JsInvoke {

    void pushDataToBack(Object model);

    void setCursorPosition(int position);

    void clearGraffiti();

    /**
     * JsMethodName sets the name sent to the page; without it the Java method name is used.
     */
    @JsMethodName("getSubmitResult")
    void getSubmitResult(Object model);

    /**
     * Sent as getTeacherStatus. The callback, which must be the last parameter, is removed from
     * args and receives the reply decoded as Integer.
     */
    @JsMethodName("getTeacherStatus")
    @HasCallback(Integer.class)
    void getTagCount(Callback<Integer> callback);

    /**
     * RawJson makes json a nested JSON value in args instead of a quoted string.
     */
    @JsMethodName("onSync")
    void sync(String name, RawJson json);

    void showLabels();

    void hideLabels();

    void loadScore(String model);

    @JsMethodName("getVideoStatus")
    void setVideoStatus(VideoState model);

    void showEraser(int position);

    @JsMethodName("stopAudio")
    void stopAudio();

    void showBoard(int model);
}
