/*
 * Payment web screen built on WebViewActivity. Every URL the page tries to load passes through
 * onReceiveUrlLoading, which treats custom-scheme URLs as commands: finishing with a result code,
 * storing an order number, opening the dialer or a payment app. A WebScoreManager bridge is
 * registered when views are set up and injected into the page after each page finish. When a page
 * finishes with both an order number and an order type stored, the result is pushed to the page's
 * doTradeResult and both are cleared. Leaving without a recorded payment success reports a cancel
 * to PayH5NativeHandler.
 */
package com.soltevo.instadrum.browser;

import a.AppInstallUtil;
import a.ClickUtil;
import a.JsonUtil;
import a.SensorsTrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import app.PayH5NativeHandler;

import com.soltevo.instadrum.R;
import com.soltevo.instadrum.browser.jsb.core.RawJson;
import com.soltevo.instadrum.browser.jsb.interfaces.JsCallback;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.ErrorMeta;
import com.soltevo.instadrum.browser.jsb.interfaces.meta.TrackMeta;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWebActivity extends WebViewActivity {

    private static final String TAG = "PayWebActivity";
    private static final String TAG_LOGIN_INVALID = "xyz://onLoginExpiration";    //登陆过期
    private static final String TAG_PAY_SUCCESS = "xyz://onPaySuccess";    //支付成功
    private static final String TAG_NEEDED_LOGIN = "xyz://onLoginNeeded";    //需要登陆
    private static final String TAG_PAY_FAIL = "xyz://onSubFail";    //支付失败
    private static final String TAG_SIGN_UP_SUCCESS = "xyz://onSignupClassSucc";    //报名成功
    private static final String TAG_SHOW_NTALK = "xyz://onShowNTalker";
    private static final String TAG_REFRESH_USER_DATA = "xyz://onRefreshUserData";    //刷新用户数据
    private static final String TAG_REFRESH_TODAY_PLAN_TIMER = "xyz://refreshTodayPlanTimer";    //刷新每日计划倒计时
    private static final String CLOSE_REQ_URL = "xyz://onClose"; // 关闭请求
    private static final String TAG_REFERER = "http://referer.example";
    private static final String TAG_ORDER_NUMBER = "order.example://";    // 订单号

    /**
     * Set only by the pay-success URL. onDestroy reports a cancel whenever it is still false.
     */
    private boolean isPaySuccess = false;
    /**
     * Order number taken from an order URL, kept until onPageFinish sends it to the page.
     */
    private String sOrder;

    private WebScoreManager webScoreManager;

    /**
     * 开启这个页面，会打开一个交互式网页
     *
     * @param context
     * @param url
     * @param params
     */
    public static void start(Context context, String url, HashMap params) {
        // The url and the params map go in as extras under "entry_url" and "entry_params". The
        // HashMap travels as a Serializable extra.
        Intent mIntent = new Intent(context, PayWebActivity.class);
        mIntent.putExtra("entry_url", url);
        mIntent.putExtra("entry_params", params);
        context.startActivity(mIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar shows whenever the key exists, even with an empty value, but text is only
        // set when the value is non-empty.
        if (getWebParams().containsKey("title")) {
            rlTitle.setVisibility(View.VISIBLE);
            String title = (String) getWebParams().get("title");
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
        } else {
            rlTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initJsInterface();
    }

    @SuppressLint("JavascriptInterface")
    private void initJsInterface() {
        //添加JsBridge的访问
        webScoreManager = new WebScoreManager((script, callback) -> {
            evaluateJavascript(script, callback);
        }, new JsCallback() {
            //网页发生的错误
            @Override
            public void onError(ErrorMeta errMS) {
                Log.e(TAG, "onError: " + errMS.toJsonString());
            }

            @Override
            public void onTrack(TrackMeta trackMeta) {
                Log.d(TAG, "onTrack: " + trackMeta.toString());
                // User-type events with non-empty data update the profile. Every other event,
                // including a user-type event with empty data, is tracked by its event name.
                if (!TextUtils.isEmpty(trackMeta.trackType) && trackMeta.trackType.equals("user") && !TextUtils.isEmpty(trackMeta.jsonData)) {
                    SensorsTrack.profileSet(trackMeta.jsonData);
                } else {
                    SensorsTrack.track(trackMeta.eventName, trackMeta.jsonData);
                }
            }

            @Override
            public void webViewMsg(String msg) {
                Log.d(TAG, "webViewMsg: " + msg.toString());
                if (TextUtils.isEmpty(msg)) return;
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String type = JsonUtil.getString(jsonObject, "type");
                    // Only onJumpToNative is handled and other types are ignored. Parse failures
                    // are caught and printed.
                    switch (type) {
                        case EVT_JUMP_NATIVE:
                            handlerJumpToNative(jsonObject);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The page reaches the Java side through this name.
        getWebView().addJavascriptInterface(webScoreManager.getJavascriptInterface(), webScoreManager.getJavascriptInterfaceName());
    }

    private static final String EVT_JUMP_NATIVE = "onJumpToNative";
    //返回页面
    private void handlerJumpToNative(JSONObject msgJson) {
        Log.i(TAG, "返回页面..");

        // Rapid repeated triggers are filtered by ClickUtil, so finish is not run twice in a row.
        if (ClickUtil.isRepeatClick()) {
            return;
        }

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every exit without the pay-success URL, such as the back key, the close URL or pay-fail,
        // counts as a cancel.
        if (!isPaySuccess) {
            PayH5NativeHandler.payCancel();
        }

        Log.d(TAG, "onDestroy .....");
    }


    @Override
    protected boolean isSonicCache() {
        return false;
    }

    @Override
    protected boolean onReceiveWebUrlLoading(WebView view, String url) {
        return onReceiveUrlLoading(view, url);
    }

    private String getParamByUrl(String url, String match) {
        // The trailing "&" lets the last parameter also end in "&". For "a?x=1&id=42" and match
        // "id", the group is "&id=42&", the split gives "42&", and the result is "42". An empty
        // value such as "&id=&" gives "". Returns null when no match is found or when the value
        // has characters other than letters and digits.
        String sTempUrl = url + "&";
        Pattern p = Pattern.compile("(\\?|&){1}#{0,1}" + match + "=[a-zA-Z0-9]*(&{1})");
        Matcher matcher = p.matcher(sTempUrl);
        if (matcher.find()) {
            System.out.println(matcher.group(0));
            return matcher.group(0).split("=")[1].replace("&", "");
        }
        return null;
    }

    private static final String EVT_FREQ_READY = "evtFreqReady";

    // 发送信息给网页
    private void sendMsgToJs(final String method, final RawJson params) {
        // Dropped silently until the bridge has a JsInvoke. The sync call is posted to the UI
        // thread.
        if (webScoreManager != null && webScoreManager.getJsInvoke() != null) {
            Log.i("", "sendMsgToJs:" + method + " params: " + params);
            runOnUiThread(() -> webScoreManager.getJsInvoke().sync(method, params));
        }
    }

    private int orderType;

    boolean onReceiveUrlLoading(WebView view, String url) {

        Log.d(TAG, "onReceiveWebUrlLoading: " + url);
        if (url.startsWith(CLOSE_REQ_URL) || url.startsWith(TAG_PAY_FAIL)) {
            Log.e(TAG, "pay cancel");
            finish(0);
            return true;
        } else if (url.startsWith(TAG_NEEDED_LOGIN)) {
            finish(9);
            return true;
        } else if (url.startsWith(TAG_SHOW_NTALK)) {
            return true;
        } else if (url.startsWith(TAG_LOGIN_INVALID)) {
            Log.e(TAG, "token失效");
            PayH5NativeHandler.toLogin();
            finish(3);
            return true;
        } else if (url.startsWith(TAG_PAY_SUCCESS)) {
            Log.e(TAG, "pay success ");
            this.isPaySuccess = true;
            PayH5NativeHandler.paySuccess();
            finish(1);
            return true;
        } else if (url.startsWith(TAG_SIGN_UP_SUCCESS)) {
            finish(7);
            return true;
        } else if (url.startsWith(TAG_REFRESH_TODAY_PLAN_TIMER)) {
            return true;
        } else if (url.startsWith(TAG_REFRESH_USER_DATA)) {
            return true;
        } else if (url.startsWith(TAG_ORDER_NUMBER)) {
            String orderNum = url.replace(TAG_ORDER_NUMBER, "");
            if (!TextUtils.isEmpty(orderNum)) {
                if (view.canGoBack()) {
                    view.goBack();
                }
                sOrder = orderNum;
            }
            return true;
        } else if (url.startsWith("tel:")) {
            toCallPhone(url);
            return true;
        } else if (url.contains("wx.tenpay.com") && !AppInstallUtil.isInstalled(this, "com.tencent.mm")) {
            // 微信支付，客户端没有被装开通知
            Toast.makeText(this, getString(R.string.weixin_not_installed), Toast.LENGTH_SHORT).show();
            // The tenpay and alipay host checks only intercept when the app is missing. Otherwise
            // the URL falls through and, unless a later prefix matches, loads normally.
            return true;
        } else if (url.startsWith("weixin:")) {
            // orderType 1 marks the WeChat scheme and 2 the Alipay scheme. onPageFinish sends it
            // to the page together with sOrder.
            orderType = 1;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else if (url.contains("openapi.alipay.com") && !AppInstallUtil.isAlipayInstalled(this)) {
            // 支付宝支付，客户端没有被装开通知
            Toast.makeText(this, getString(R.string.alipay_not_installed), Toast.LENGTH_SHORT).show();
            return true;
        } else if (url.startsWith("alipays:")) {
            orderType = 2;
            Log.e(TAG, "alipay client pay");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else {
            return false;
        }
    }

    // 页面加载完成以后，需要做的事情记录
    @Override
    protected void onPageFinish() {
        //注入JS环境
        if (webScoreManager != null) {
            // Injected after every page finish, since each new page load needs the bridge script
            // again.
            webScoreManager.injectWebScoreJs();
        }
        sendMsgToJs(EVT_FREQ_READY, null);
        // Both values are needed, and they are cleared only when evaluateJs reports the call was
        // built. If JSON building fails, they stay and are retried on the next page finish.
        if (!TextUtils.isEmpty(sOrder) && orderType > 0) {
            if (evaluateJs(orderType, sOrder)) {
                orderType = 0;
                sOrder = "";
            }
        }

        // Closes BaseActivity's loading dialog if one is showing.
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeSnd();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseSnd();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp: " + keyCode + " event: " + event.getAction());
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void finish(int resultCode) {
        super.finish(resultCode);
    }

    @Override
    public void onBackPressed() {
        // When the WebView has history, the page is told "onBackPressed" with {"error":0} and the
        // WebView steps back. Otherwise the activity handles back as usual.
        if (getWebView() == null || !getWebView().canGoBack()) {
            super.onBackPressed();
        } else {
            sendMsgToJs("onBackPressed", new RawJson("{\"error\":0}"));
            getWebView().goBack();
        }
    }

    /**
     * For order "A123" and type 1 the script is
     * app_invoke('doTradeResult',{"bill_id":"A123","type":1}). bill_id is omitted when the order
     * is empty. Returns false only on a JSONException. The script is sent to the WebView directly,
     * not through the UI-thread wrapper below.
     */
    private boolean evaluateJs(int type, String order) {
        try {
            String method = "doTradeResult";

            JSONObject param = new JSONObject();

            if (!TextUtils.isEmpty(order)) {
                param.put("bill_id", order);
            }

            param.put("type", type);

            String mothed = String.format("javascript:app_invoke('%s',%s);", method, param.toString());
            Log.d(TAG, "mothed: " + mothed);
            getWebView().evaluateJavascript(mothed, s -> {
                Log.d(TAG, "evaluateJavascript: " + s);
            });
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    private void resumeSnd() {
        // Invokes the page's app_invoke with no parameters and no result callback.
        evaluateJavascript("javascript:app_invoke('resumeYinjiAudio');", null);
    }

    private void pauseSnd() {
        evaluateJavascript("javascript:app_invoke('pauseYinjiAudio');", null);
    }

    private void evaluateJavascript(String url, com.soltevo.instadrum.browser.jsb.interfaces.Callback<String> callback) {
        // Scripts are dropped while finishing, and a null script is ignored. The WebView is
        // checked again inside the runnable because it may be gone by the time the runnable runs.
        if (isFinishing()) return;
        if (url != null) {
            runOnUiThread(() -> {
                if (PayWebActivity.this.getWebView() == null) {
                    return;
                }
                // The bridge Callback is adapted to the WebView's ValueCallback through a method
                // reference, and a null callback stays null.
                PayWebActivity.this.getWebView().evaluateJavascript(url, callback == null ? null : callback::accept);
            });
        }
    }

    private void toCallPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Works with or without the scheme, so "123" becomes "tel:123". ACTION_DIAL opens the
        // dialer without placing the call.
        Uri data = Uri.parse(phoneNum != null && phoneNum.startsWith("tel:") ? phoneNum : "tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

}
