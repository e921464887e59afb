/*
 * Lists the callbacks the page can trigger in native code; each default does nothing, so an
 * implementer overrides only what it needs. JsCallbackProxy finds a method by the name in the
 * message and calls it with no argument or with obj decoded to its single parameter type. Method
 * names must stay unique, because the first name match is the one called.
 */
package com.soltevo.instadrum.browser.jsb.interfaces;

import com.soltevo.instadrum.browser.jsb.annotations.EventFilter;
import com.soltevo.instadrum.browser.jsb.annotations.Filter;
import com.soltevo.instadrum.browser.jsb.core.callback.EventType;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.BoardMeta;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.DeviceMeta;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.EraserMeta;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.ErrorMeta;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.ResultMeta;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.SectionMeta;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.TestMeta;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.TrackMeta;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.VideoMeta;

/**
 * Js调用Java回调接口
 */
@EventFilter({
        // Every sync message goes first to onSync with the raw message text; only a false result
        // lets the method named in the message run.
        @Filter(type = EventType.SYNC, method = "onSync")
})
public interface JsCallback {

    /**
     * @return 是否被拦截处理，true为已拦截，将不会回调其它方式
     */
    default boolean onSync(String model) {
        // Returning false by default lets sync messages fall through to name dispatch.
        return false;
    }

    default void startRecord() {

    }

    default void onShowBoard(BoardMeta boardMeta) {

    }

    /**
     * 文档加载完成时回调
     */
    default void onDocumentLoad() {

    }

    default void onLoadGraffiti() {

    }

    default void onLoadScore(String scoreUrl) {

    }

    default void endRecord(TestMeta testMeta) {

    }

    default void onNewRecord(ResultMeta resultMeta) {

    }

    default void onTrack(TrackMeta trackMeta) {

    }

    default void disableDevice() {

    }

    default void enableDevice() {

    }

    default void startAudioRecord() {

    }

    default void stopAudioRecord(SectionMeta sectionMeta) {

    }

    default void onEraser(EraserMeta eraserMeta) {

    }

    // The obj text is decoded to the int parameter through JsonUtils.
    default void onCursorPosition(int type) {

    }

    /**
     * 播放视频时回调
     */
    default void onPlayVideo(VideoMeta videoMeta) {

    }

    /**
     * 出现错误时回调
     */
    default void onError(ErrorMeta errorMeta) {

    }

    default void onDeviceChange(DeviceMeta deviceMeta) {

    }

    /**
     * WebView自定义消息回传
     */
    default void webViewMsg(String msg) {
    }
}
