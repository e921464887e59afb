/*
 * Opens the payment web page and tells the script side about login requests, payment success and
 * payment cancellation. openPayWeb turns a JSON string of parameters into the page's query and
 * starts PayWebActivity with it. The three notifiers each queue a fixed global script call on the
 * GL thread.
 */
package app;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.soltevo.instadrum.browser.PayWebActivity;

import java.util.Iterator;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class PayH5NativeHandler {

    private static final String TAG = PayH5NativeHandler.class.getSimpleName();

    /**
     * 支付中国商户H5跳转URL
     *
     * @param params json string 序列化参数
     */
    public static void openPayWeb(String params) {
        String payChinaAndroidHost = "https://pay-h5.example/";
        String payChinaAndroidUri = payChinaAndroidHost + "#/payment";

        // An empty string leaves the URL without a query. The query is appended after "#/payment",
        // so it travels in the URL fragment.
        if (!params.isEmpty()) {
            payChinaAndroidUri += "?";

            // Keys are taken in the order keys() yields them. For example, {"price":"6","id":"a
            // b"} yields ...#/payment?price=Ng==&id=a%20b, because price is Base64-encoded without
            // line breaks and other values go through Uri.encode.
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(params);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString turns numbers and booleans into their text. Values are URL-encoded;
                    // keys are appended as they are.
                    String value = jsonObject.getString(key);
                    Log.e(TAG, "openPayWeb [key = " + key + " val = " + value + " ] ");
                    if(key.equals("price")) {
                        payChinaAndroidUri += key + "=" + Base64.encodeToString(value.getBytes(), Base64.NO_WRAP) + "&";
                    } else {
                        payChinaAndroidUri += (key + "=" + Uri.encode(value) + "&");
                    }
                }
                // Every pair ends with "&", so the last one is trimmed; "price=Ng==&" becomes
                // "price=Ng==".
                if (payChinaAndroidUri.endsWith("&")) {
                    payChinaAndroidUri = payChinaAndroidUri.substring(0, payChinaAndroidUri.length() - 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.w(TAG, "OpenPayWeb url :" + payChinaAndroidUri);

        Activity activity = AppActivity.getAppActivity();
        PayWebActivity.start(activity, payChinaAndroidUri, null);
    }

    /**
     * Calls the script's global nativeOnToLogin with no arguments.
     */
    public static void toLogin() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String evalString = String.format("nativeOnToLogin();");
                Log.w(TAG, "\n" + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        });
    }

    /**
     * Calls nativeOnChinaAndroidPaySuccess with no arguments.
     */
    public static void paySuccess() {
        // 支付成功回调，通知前端
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String evalString = String.format("nativeOnChinaAndroidPaySuccess();");
                Log.w(TAG, "\n" + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        });
    }

    /**
     * Calls nativeOnChinaAndroidPayCancel with no arguments.
     */
    public static void payCancel() {
        // 支付取消回调
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String evalString = String.format("nativeOnChinaAndroidPayCancel();");
                Log.w(TAG, "\n" + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        });
    }

}
