/*
 * Drives PayWebActivity, a WebView screen opened with an entry_url and an optional entry_params
 * map, by feeding URLs to its WebViewClient and JSON messages to the JsBridge object it registers.
 * Special-scheme URLs act as commands that close the page, report to the engine or start other
 * apps. Their effects show as finishing, started intents, toasts, scripts evaluated in the WebView
 * and scripts sent to the engine. A bill id seen in one URL is held until the next page finish,
 * which hands it to the page script. A finish with no pending id injects the bridge instead.
 */
package com.soltevo.instadrum.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.PayH5NativeHandler;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.soltevo.instadrum.R;
import com.soltevo.instadrum.browser.jsb.core.callback.JsCallbackProxy;

import java.time.Duration;
import java.util.HashMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.EngineLog;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayWebActivityTest {

    private AppActivity app;

    @Before
    public void setUp() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Builds and fully sets up a PayWebActivity from the two extras it reads. A null params map
     * means no extra options.
     */
    private ActivityController<PayWebActivity> open(String url, HashMap params) {
        Intent intent = new Intent(app, PayWebActivity.class).putExtra("entry_url", url).putExtra("entry_params", params);
        return Robolectric.buildActivity(PayWebActivity.class, intent).setup();
    }

    /**
     * Passes the URL to the page's WebViewClient as a navigation. True means the page consumed it
     * as a command or an outside launch, while false leaves it to the WebView to load.
     */
    private static boolean load(PayWebActivity page, String url) {
        WebView webView = page.getWebView();
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void openPayWebOpensThePageWithTitleRowAndClose() {
        // openPayWeb turns the JSON object into query parameters on the payment route and starts
        // PayWebActivity from the app. The uid value passes through as given.
        PayH5NativeHandler.openPayWeb("{\"price\":\"9.9\",\"uid\":\"7\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        String url = started.getStringExtra("entry_url");
        assertEquals("https://pay-h5.example/#/payment?price=OS45&uid=7", url);
        PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, started).setup().get();
        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
        // Mixed content is never allowed, and with no title parameter the title row stays hidden.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getWebView().getSettings().getMixedContentMode());
        assertEquals(View.GONE, page.findViewById(R.id.rlTitle).getVisibility());

        // An empty argument opens the bare payment route with no query.
        PayH5NativeHandler.openPayWeb("");
        assertEquals("https://pay-h5.example/#/payment", shadowOf(app).getNextStartedActivity().getStringExtra("entry_url"));

        HashMap<String, String> params = new HashMap<>();
        params.put("title", "Pay");
        // A title entry in params shows the title row with that text, and clicking the close
        // button finishes the page.
        PayWebActivity.start(app, url, params);
        page = Robolectric.buildActivity(PayWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlTitle).getVisibility());
        assertEquals("Pay", page.tvTitle.getText().toString());
        page.ivClose.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageCommandsCloseReportAndLoad() {
        ActivityController<PayWebActivity> c = open("https://pay-h5.example/", null);
        // Each closing command leads to one engine script, cancel for onClose and success for
        // onPaySuccess. Both are checked after the activity has been paused, stopped and
        // destroyed.
        assertTrue(load(c.get(), "xyz://onClose"));
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertTrue(EngineLog.evaluated().contains("nativeOnChinaAndroidPayCancel();"));

        c = open("https://pay-h5.example/", null);
        assertTrue(load(c.get(), "xyz://onPaySuccess"));
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertEquals("nativeOnChinaAndroidPaySuccess();", EngineLog.evaluated().get(1));
        assertEquals(2, EngineLog.evaluated().size());

        PayWebActivity page = open("https://pay-h5.example/", null).get();
        // onLoginExpiration sends the login script to the engine.
        assertTrue(load(page, "xyz://onLoginExpiration"));
        assertTrue(EngineLog.evaluated().contains("nativeOnToLogin();"));
        // Each of these three commands finishes the page, the last written with a bare colon and
        // no slashes.
        for (String finishing : new String[]{"xyz://onSubFail", "xyz://onLoginNeeded", "xyz:back"}) {
            page = open("https://pay-h5.example/", null).get();
            assertTrue(load(page, finishing));
            assertTrue(finishing, page.isFinishing());
        }

        page = open("https://pay-h5.example/", null).get();
        // onHideLoading is consumed, while an ordinary https page is left to the WebView and does
        // not finish the activity.
        assertTrue(load(page, "xyz://onHideLoading"));
        assertFalse(load(page, "https://pay-h5.example/next"));
        assertFalse(page.isFinishing());
        // A tel: link is not loaded. It opens the dialer with the number instead.
        assertTrue(load(page, "tel:10086"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // With no wallet app installed, the WeChat pay page and the Alipay gateway are consumed
        // and each shows its not-installed toast.
        assertTrue(load(page, "https://wx.tenpay.com/pay"));
        assertEquals(page.getString(R.string.weixin_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(load(page, "https://openapi.alipay.com/gateway"));
        assertEquals(page.getString(R.string.alipay_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletPaymentSendsTheOrderToThePageOnNextFinish() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With com.tencent.mm installed, the WeChat pay page loads normally and its weixin: link
        // is handed to an outside activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        PayWebActivity page = open("https://pay-h5.example/", null).get();
        WebView webView = page.getWebView();

        // This scheme carries a bill id, here 8812, which the page consumes and keeps until the
        // next page finish.
        assertTrue(load(page, "order.example://8812"));
        assertFalse(load(page, "https://wx.tenpay.com/pay"));
        assertTrue(load(page, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(page).getNextStartedActivity().getDataString());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://pay-h5.example/");
        // The first finish passes the kept id to app_invoke doTradeResult with type 1. The
        // following finish runs the bridge script instead, so the id is used only once.
        assertEquals("javascript:app_invoke('doTradeResult',{\"bill_id\":\"8812\",\"type\":1});", shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://pay-h5.example/");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("window.native_invoke("));
    }

    @Test
    public void pageBridgeDispatchesTracksAndMessages() throws Exception {
        ActivityController<PayWebActivity> c = open("https://pay-h5.example/", null);
        PayWebActivity page = c.get();
        WebView webView = page.getWebView();
        // The page registers a JsCallbackProxy under the name JsBridge, and the page script calls
        // it with JSON text.
        JsCallbackProxy bridge = (JsCallbackProxy) shadowOf(webView).getJavascriptInterface("JsBridge");

        // The obj field holds JSON text inside the outer JSON, hence the several levels of escaped
        // quotes. An onTrack event with trackType user sets a profile from jsonData, a sync
        // onTrack call tracks its eventName with no properties, and an error message is only
        // logged.
        bridge.native_callback("{\"type\":\"event\",\"name\":\"onTrack\",\"obj\":\"{\\\"trackType\\\":\\\"user\\\",\\\"jsonData\\\":\\\"{\\\\\\\"vip\\\\\\\":1}\\\"}\"}");
        bridge.native_callback("{\"type\":\"sync\",\"method\":\"onTrack\",\"obj\":\"{\\\"eventName\\\":\\\"pay_click\\\"}\"}");
        bridge.native_callback("{\"type\":\"error\",\"message\":{\"m\":1},\"stack\":{}}");
        assertEquals("[profileSet {\"vip\":1}, track pay_click null]", EngineLog.logs(SensorsDataAPI.TAG).toString());
        assertTrue(EngineLog.logs("JsCallbackProxy").get(3).startsWith("native_callback: error:"));
        // An unknown type throws and malformed JSON throws JSONException, and neither adds a
        // SensorsData log line.
        assertThrows(Exception.class, () -> bridge.native_callback("{\"type\":\"bogus\",\"name\":\"onTrack\"}"));
        assertThrows(JSONException.class, () -> bridge.native_callback("{\"type\":"));
        assertEquals(2, EngineLog.logs(SensorsDataAPI.TAG).size());

        // A finish with no pending order injects window.native_callback and then sends
        // evtFreqReady through native_invoke with sequence 0.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://pay-h5.example/");
        assertTrue(EngineLog.logs("JsBridge").get(0).startsWith("injectJavaScriptCallback: window.native_callback = function(data)"));
        assertEquals("window.native_invoke('{\"seq\":0,\"method\":\"onSync\",\"args\":[\"evtFreqReady\",null]}');", shadowOf(webView).getLastEvaluatedJavascript());

        // With history available, back sends onBackPressed with error 0 to the page and steps the
        // WebView back once.
        shadowOf(webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals("window.native_invoke('{\"seq\":0,\"method\":\"onSync\",\"args\":[\"onBackPressed\",{\"error\":0}]}');", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // Pausing and resuming the activity tell the page script, through app_invoke, to pause or
        // resume its audio.
        c.pause();
        assertEquals("javascript:app_invoke('pauseYinjiAudio');", shadowOf(webView).getLastEvaluatedJavascript());
        c.resume();
        assertEquals("javascript:app_invoke('resumeYinjiAudio');", shadowOf(webView).getLastEvaluatedJavascript());

        String jump = "{\"type\":\"event\",\"name\":\"webViewMsg\",\"obj\":\"{\\\"type\\\":\\\"onJumpToNative\\\"}\"}";
        // After the clock moves on by one second, onJumpToNative finishes the page. The same
        // message sent right away to a newly opened second page, with the clock not advanced
        // since, leaves that page open.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        bridge.native_callback(jump);
        assertTrue(page.isFinishing());
        PayWebActivity second = open("https://pay-h5.example/", null).get();
        ((JsCallbackProxy) shadowOf(second.getWebView()).getJavascriptInterface("JsBridge")).native_callback(jump);
        assertFalse(second.isFinishing());
    }
}
