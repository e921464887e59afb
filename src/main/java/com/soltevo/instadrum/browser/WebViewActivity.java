/*
 * Hosts one WebView in an activity, loads a URL taken from the launching intent, and keeps the
 * page hidden behind a progress dialog until loading finishes. The WebView is built in onCreate
 * before the superclass call, and initViews relies on it already existing when it attaches the
 * view, installs the client and loads the entry URL. Navigation goes through the client: back
 * commands close the activity, hide-loading commands are swallowed, and every other URL is passed
 * to the subclass hook onReceiveWebUrlLoading. onResume and onPause toggle timers and layer type,
 * and onDestroy tears the view down.
 */
package com.soltevo.instadrum.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltevo.instadrum.BaseActivity;
import com.soltevo.instadrum.R;

import java.util.HashMap;

import org.cocos2dx.javascript.AppCfg;

/**
 * web页面基础类
 */

public abstract class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";


    /**
     * 隐藏loading命令
     */
    private static final String TAG_HIDE_LOADING = "xyz://onHideLoading";
    /**
     * Matched with startsWith, so any URL beginning with this prefix, such as "xyz:back?x=1",
     * closes the activity.
     */
    private static final String CMD_PREFIX_BACK = "xyz:back";
    /**
     * Built with the application context rather than the activity, and set to null in onDestroy so
     * later lifecycle calls skip it.
     */
    WebView webView;

    /**
     * Cached by getWebUrl; once non-empty it takes precedence over the intent extra.
     */
    protected String entryUrl;

    protected static final String ENTRY_URL_KEY = "entry_url";
    protected static final String ENTRY_PARAMS_KEY = "entry_params";

    protected HashMap params;
    RelativeLayout containerView;
    LinearLayout llWebView;
    LinearLayout rlTitle;
    TextView tvTitle;
    ImageView ivClose;

    private Dialog errorDialog;


    /**
     * Reads the serialized map from the extras only while params is still null, then falls back to
     * an empty map, so the result is never null and repeated calls return the same instance.
     */
    public HashMap getWebParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && params == null) {
            params = (HashMap) bundle.getSerializable(ENTRY_PARAMS_KEY);
        }
        if (params == null) {
            params = new HashMap();
        }
        return params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The software layer set here is replaced by LAYER_TYPE_NONE in onResume.
        if (webView == null) {
            webView = new WebView(AppCfg.getAppContext());
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        hideBottomUIMenu();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        containerView = findViewById(R.id.lab_container);
        llWebView = containerView.findViewById(R.id.layout_webView);

        rlTitle = containerView.findViewById(R.id.rlTitle);
        tvTitle = containerView.findViewById(R.id.tvTitle);
        ivClose = containerView.findViewById(R.id.ivClose);
        // This local shadows the params field; it only makes the WebView fill llWebView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(params);

        // The view is removed from llWebView again in onDestroy, before it is destroyed.
        llWebView.addView(webView);
        ivClose.setOnClickListener(v -> finish());

        //初始时设置webview隐藏，页面加载完成后再设置为显示
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                Log.d(TAG, "onPageStarted: " + url);

                showProgressDialog();

            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            // onPageFinish runs before the view is made visible, so on the first load the subclass
            // hook sees a still-hidden page.
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);

                dismissDialog();//将进度条dialog取消
                onPageFinish();
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                return super.shouldInterceptRequest(webView, s);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);

                // The back prefix is checked first; returning true for both commands stops the
                // WebView from navigating to them.
                if (url.startsWith(CMD_PREFIX_BACK)) {
                    finish();
                    return true;
                } else if (url.startsWith(TAG_HIDE_LOADING)) {
                    return true;
                } else {
                    // The subclass decides: true consumes the URL, false lets the WebView load it
                    // itself.
                    return onReceiveWebUrlLoading(webView, url);
                }
            }

            // Older callback, used by Android before API 23; the request-based overload below is
            // used on later versions. Both only log.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "WebView error: " + errorCode + " desc: " + description + " Url: " + webView.getUrl());

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(TAG, "WebView error: " + error.getErrorCode() + " desc: " + error.getDescription() + " Url: " + request.getUrl());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding.
                handler.cancel();
            }
        });
        initWebViewSettings();
        String entryUrl = getWebUrl();
        Log.d(TAG, "entryUrl: " + entryUrl);

        webView.loadUrl(entryUrl);
    }


    /**
     * Called from initViews before the first loadUrl, so these settings apply to the entry page.
     * JavaScript and DOM storage are on, and file URL access is off.
     */
    public void initWebViewSettings() {
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // an https page loads no resources over plain http
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            // pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.pauseTimers();
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The page is blanked and history cleared first, then the view is detached from its
        // parent, because a WebView must be out of the view tree before destroy.
        if (webView != null) {
            //销毁前先加载空内容并清除历史，再从布局中移除
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            llWebView.removeView(webView);
            webView.destroy();
            webView = null;

        }
        dismissDialog();
        super.onDestroy();
    }

    protected boolean isSonicCache() {
        return true;
    }

    /**
     * Example: the first call copies the "entry_url" extra into the field and later calls return
     * that copy. If the extra is absent it returns null, and the next call reads the extras again.
     */
    protected String getWebUrl() {
        if (!TextUtils.isEmpty(entryUrl)) {
            return entryUrl;
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                entryUrl = bundle.getString(ENTRY_URL_KEY);

            }
            return entryUrl;

        }
    }

    /**
     * Returns -1 when the key is absent; a present value that is not an Integer throws on the
     * cast, and a null value throws on unboxing.
     */
    protected int getUserLeaveStatus() {
        if (getWebParams().containsKey("userLeaveStatus"))
            return (Integer) getWebParams().get("userLeaveStatus");
        else
            return -1;
    }


    /**
     * 当web页面加载完成时，回调此方法
     */
    protected abstract void onPageFinish();


    /**
     * UrlLoading时的回调
     * @param webView
     * @param url
     */
    protected abstract boolean  onReceiveWebUrlLoading(WebView webView, String url);

    /**
     * Null until initViews has run.
     */
    protected ViewGroup getParentViewGroup() {
        return containerView;
    }


    /**
     * webview加载错误，提示用户后结束当前界面
     */
    private void showErrorDialog() {
        // Skips creating a second dialog while one is already showing; the only way out is the
        // button, which finishes the activity.
        if (null != errorDialog && errorDialog.isShowing()) {
            return;
        }

        errorDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("网络好像有点问题，请重试")
                .setPositiveButton("确定", (dialog, which) -> finish()).create();
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }


    /**
     * Returns null once onDestroy has run.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * The code argument is ignored; this behaves exactly like finish().
     */
    protected void finish(int code) {
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_webview;
    }
}
