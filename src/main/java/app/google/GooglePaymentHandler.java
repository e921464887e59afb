package app.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.i;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class GooglePaymentHandler implements
        LifecycleObserver,
        d,
        com.android.billingclient.api.k,
        n{

    private static String tag = "PaymentNativeHandler";
    //pay Globals
    private static b_2 billingClient;
    private static ArrayList<String> skuIdList = new ArrayList<>();
    private static ArrayList<l> skuDetailList = new ArrayList<>();
    private static ArrayList<i> purchasedProduct = new ArrayList<>();

    private static GooglePaymentHandler handler = null;
    private static boolean isInPurchasingProcess = false;
    private static boolean isPurchasedProductRequestFinished = false;

    /**
     * 记录已付款但未处理完成的订单的商品ID，防止掉单
     */
    private static String kTagPaidPayment = "kTagPaidPayment";

    public static Activity curActivity = AppActivity.getAppActivity();

    /**
     * Receives the result of querying the owned subscriptions
     */

    static com.android.billingclient.api.j responseListener = new com.android.billingclient.api.j() {
        @Override
        public void a(f billingResult, List<i> list) {
            isPurchasedProductRequestFinished = true;
            if(list != null && list.size() > 0) {
                if(purchasedProduct != null){
                    purchasedProduct.clear();
                }
                for (int i = 0;i < list.size();i++) {
                    i purchase = list.get(i);
                    Log.d(tag, "purchasedProduct onQueryPurchasesResponse :" + purchase.c());
                }
                purchasedProduct.addAll(list);
            } else {
                Log.w(tag, "PurchasedProduct: list is null");
            }
        }
    };

    void checkPaymentStatus() {
        billingClient = b_2.a(curActivity.getApplicationContext()).a().a(this).b();
        billingClient.a(this);
    }

    /*
    Query the owned subscriptions
     */
    static void fetchSubscribeState() {
        billingClient.a("subs", responseListener);
    }

    static void preLoadBillingClient() {

        if (!isPurchasedProductRequestFinished) {
            if (handler == null) {
                handler = new GooglePaymentHandler();
            }

            handler.checkPaymentStatus();

            handler.fetchSubscribeState();
        }
    }

    static void checkPurchasedProduct() {
        //把已购买产品的查询结果回调给JS，此接口不弹框
        if(isPurchasedProductRequestFinished) {
            if(purchasedProduct.size() > 0) {
                final i purchase = purchasedProduct.get(0);
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String code = String.format("nativeOnFoundPurchaseProduct(\"%s\",\"%s\");", purchase.c(), purchase.e().get(0));
                        Log.w(tag, "======>\n" + code);
                        Cocos2dxJavascriptJavaBridge.evalString(code);
                    }
                });
            } else {
                //没有找到product
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String code = String.format("nativeOnNoPurchasedProductFound();");
                        Cocos2dxJavascriptJavaBridge.evalString(code);
                    }
                });
            }
        } else {
            //正在请求产品信息的回调
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String code = String.format("nativeOnPurchasedProductRequest();");
                    Cocos2dxJavascriptJavaBridge.evalString(code);
                }
            });
        }
    }

    static void paymentFinished() {

        //处理过后要把购买中状态改为false
        isInPurchasingProcess = false;
        //处理完成后要把本地的kTagPaidPayment记录清空
        Context apppication = curActivity.getApplicationContext();
        SharedPreferences sharedPreferences = apppication.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(kTagPaidPayment, "");
        editor.commit();
    }

    static void checkPaidPayment(){
        Context apppication = curActivity.getApplicationContext();
        SharedPreferences sharedPreferences = apppication.getSharedPreferences("data", Context.MODE_PRIVATE);
        final String paidKey = sharedPreferences.getString(kTagPaidPayment, "");
        if (paidKey != null && paidKey.length() > 0){
            final String json = sharedPreferences.getString(paidKey, "");

            final String newJSON = convertJsonToString(json);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String code = String.format("nativeOnCheckGooglePayment(\"%s\",\"%s\");", newJSON, paidKey);
                    Log.w(tag, "\n" + code);
                    Cocos2dxJavascriptJavaBridge.evalString(code);
                }
            });

        }

    }

    //Check for previous payment status!!!
    static void checkGoogleResumePay() {
        Context apppication = curActivity.getApplicationContext();
        SharedPreferences sharedPreferences = apppication.getSharedPreferences("data", Context.MODE_PRIVATE);
        final String paidKey = sharedPreferences.getString(kTagPaidPayment, "");
        if (paidKey != null && paidKey.length() > 0){
            Log.w("PaidKey==", ">" + paidKey);
            final String json = sharedPreferences.getString(paidKey, "");

            final String newJSON = convertJsonToString(json);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String code = String.format("nativeOnGooglePaymentSuccess(\"%s\",\"%s\");", newJSON, paidKey);
                    Log.w(tag, "\n" + code);
                    Cocos2dxJavascriptJavaBridge.evalString(code);
                }
            });

        }
    }

    //Report the first purchased product as restored
    static void restorePurchase() {
        if(purchasedProduct == null || purchasedProduct.size() <= 0){
            paymentFailed("restore purchase failed", "","product_is_null","1");
        } else {
            final i purchase = purchasedProduct.get(0);
            restoreSuccess(purchase.c(), purchase.e().get(0));
            //找到product
            Log.w("AndroidNative:","Restore restorePurchase!!!!");
        }
    }

    static void checkPaymentWithPids(String total){
        String[] pia = total.split(",");
        if(skuIdList.size()>0){
            skuIdList.clear();
        }
        for (int i = 0;i < pia.length;i++){
            String pid = pia[i];
            skuIdList.add(pid);
            Log.d(tag, "pid is :" + pid);
        }
        for (int i=0;i<skuIdList.size();i++){
            Log.d(tag, "skuIdList " + i + " : " + skuIdList.get(i));
        }
        //Check product info only
        if (handler == null){
            handler = new GooglePaymentHandler();
        }
        handler.checkPaymentStatus();
        handler.fetchSubscribeState();

    }

    static void payWithGoogleProductId(String product, String orderId){

        Log.d(tag, "payWithGoogleProductId pid: " + product + "; uid:" + orderId);
        Context apppication = curActivity.getApplicationContext();
        SharedPreferences sharedPreferences = apppication.getSharedPreferences("data", Context.MODE_PRIVATE);
        sharedPreferences.getString(kTagPaidPayment, "");

        //Reset the purchasing flag
        isInPurchasingProcess = false;
        Log.d(tag, "payWithGoogleProductId purchasedProduct:" + ((purchasedProduct.size() <= 0) ? "none" : "purchasedProduct is have"));
        l paySku = null;

        if(purchasedProduct.size() > 0){
            i purchase = null;
            for (int i = 0;i < purchasedProduct.size();i++){
                Log.d(tag, "purchasedProduct " + i + ": " + purchasedProduct.get(i));

                i candidate = purchasedProduct.get(i);
                if (candidate.e() != null && candidate.e().size() > 0) {
                    String s = candidate.e().get(0);
                    if (s.equals(product)) {
                        purchase = candidate;
                        break;
                    }
                }
            }

            for (int i = 0;i < skuDetailList.size();i ++) {
                l skuDetails = skuDetailList.get(i);
                if (skuDetails.g().equals(product)) {
                    paySku = skuDetails;
                }
            }

            Log.d(tag, "payWithGoogleProductId paySku : " + (paySku != null ? paySku.h() : "null"));

            if (purchase != null) {
                e billingFlowParams = e.a()
                        .a(paySku)
                        .a();
                billingClient.a(curActivity, billingFlowParams);
                Log.w(tag, "Should show Google native alert!!!");
            } else {

                i purchased = purchasedProduct.get(0);

                e.b_2 updateParams = e.b_2
                        .b()
                        .a(purchased.c())
                        .a(4)
                        .a();

                e billingFlowparams = e.a()
                        .a(updateParams)
                        .a(paySku)
                        .a();
                //替换已有订阅，结果回调到onPurchasesUpdated
                billingClient.a(curActivity,billingFlowparams);
                Log.w(tag, "Result Code1:__" + purchased.c());
                Log.w(tag, "Result Code2:__" + paySku.h());
            }
        } else {
            for (int i = 0;i < skuDetailList.size();i ++) {
                l skuDetails = skuDetailList.get(i);
                if (skuDetails.g().equals(product)) {
                    paySku = skuDetails;
                }
            }

            if (paySku != null) {
                Log.w(tag, "Start pay !!!!!!");
                e billingFlowParams = e.a()
                        .a(paySku)
                        .a();
                com.android.billingclient.api.f responseCode = billingClient.a(curActivity, billingFlowParams);
                Log.w(tag, String.valueOf(responseCode.a()));
            } else {
                Log.w(tag, "Failed found no product!");
            }
        }
    }

    public void paymentListFetched(String json) {

        final String newJSON = convertJsonToString(json);

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String code = String.format("nativeOnPaymentList(\"%s\");", newJSON);
                Log.w(tag, "\n" + code);
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });

    }

    //No such product!！！
    public void paymentListNoMatch() {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String code = String.format("nativeOnPaymentListFailed();");
                Log.w(tag, "\n" + code);
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });

    }

    // Escapes a JSON text so it can be placed inside a double-quoted JS string literal
    public static String convertJsonToString(String json) {

        json = json.replace("\\", "\\\\");
        json = json.replace("\"", "\\\"");
        json = json.replace("\n", "\\n");
        json = json.replace("\b", "\\b");
        json = json.replace("\f", "\\f");
        json = json.replace("\r", "\\r");
        json = json.replace("\t", "\\t");

        return json;
    }

    //Pay success!！！
    public void paymentSuccess(final String json,final String orderId) {
        final String newJSON = convertJsonToString(json);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String code = String.format("nativeOnGooglePaymentSuccess(\"%s\",\"%s\");", newJSON, orderId);
                Log.w(tag, "\n" + code);
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });
    }

    public static void paymentFailed(final String reason,final String msg,final String errorCode,final String code2 ) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String code = String.format("nativeOnPaymentFailed(\"%s\",\"%s\",\"%s\",\"%s\");", reason,msg,errorCode, code2);
                Log.w(tag, "\n" + code);
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });
    }

    public void paymentCanceled(final String reason) {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String code = String.format("nativeOnPaymentCanceled(\"%s\");", reason);
                Log.w(tag, "\n" + code);
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });

    }

    public static void restoreSuccess(final String orderId, final String pid) {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String code = String.format("nativeOnGoogleRestorePaymentSuccess(\"%s\",\"%s\");", orderId, pid);
                Log.w(tag, "\n" + code);
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });

    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.w(tag, "onBillingServiceDisconnected E");
    }

    @Override
    public void onBillingSetupFinished(f billingResult) {
        // 0: OK
        if (billingResult.a() == 0) {
            billingClient.a(m.a()
                    .a("subs")
                    .a(skuIdList)
                    .a(), this);
            //同时做查询购买商品
            fetchSubscribeState();
        } else {
            paymentListNoMatch();
            Log.w("payment", "onBillingSetupFinished____Error!" + billingResult.a());
        }
    }

    @Override
    public void onSkuDetailsResponse(f billingResult, List<l> skuDetailsList) {
        if (skuDetailsList != null) {
            if (skuDetailsList.size() > 0) {
                skuDetailList.clear();
                ArrayList<Map<String,String>> data = new ArrayList<>();
                for (int i = 0;i < skuDetailsList.size();i ++) {
                    l skuDetails = skuDetailsList.get(i);
                    Log.w(tag, skuDetails.c());
                    skuDetailList.add(skuDetails);

                    //Product info
                    Map<String,String> item = new HashMap<>();
                    item.put("title", skuDetails.h());
                    item.put("desc", skuDetails.c());
                    item.put("pid", skuDetails.g());
                    item.put("price", String.valueOf(skuDetails.b()/1000000f));
                    item.put("showPrice", skuDetails.e());
                    item.put("currencyCode", skuDetails.f());
                    item.put("introPrice", String.valueOf(skuDetails.a()/1000000f));
                    item.put("countryCode", "");
                    data.add(item);
                }

                Map<String,ArrayList<Map<String,String>>> productItem = new HashMap<>();
                productItem.put("data",data);

                JSONObject jsonObject = new JSONObject(productItem);

                paymentListFetched(jsonObject.toString());
            } else {
                Log.w(tag, "Sku null,no info");
                //没有找到对应的product时，回调平台
                paymentListNoMatch();
            }
        } else {
            Log.w(tag, "Sku null,no info");
            paymentListNoMatch();
        }
    }

    private i ackPurchase = null;

    @Override
    public void onPurchasesUpdated(f billingResult, List<i> list) {
        // 0: OK
        if (billingResult.a() == 0) {

            if (list != null) {
                if (isInPurchasingProcess == false) {
                    ackPurchase = list.get(0);

                    isInPurchasingProcess = true;
                    fetchSubscribeState();

                    // 1: purchased
                    if (ackPurchase.a() == 1) {
                        Log.w(tag, "Acknowledge start!!");

                        if (!ackPurchase.f()) {
                            // Store the purchase data until the payment is finished
                            Context apppication = curActivity.getApplicationContext();
                            SharedPreferences sharedPreferences = apppication.getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(ackPurchase.e().get(0), ackPurchase.b());
                            editor.putString(kTagPaidPayment, ackPurchase.e().get(0));
                            editor.commit();

                        } else {
                            restorePurchase();
                        }
                    }
                }
            } else {
                restorePurchase();
            }
        } else {
            Log.w(tag, "payment response  Failed " + getPaymentErrorCode(billingResult.a()));
            // 7: item already owned
            if (billingResult.a() == 7)
            {
                paymentFailed("FailedWithErrorCode", "", "already_owned", "2");
            } else if (billingResult.a() == 1) // 1: user canceled
            {
                paymentCanceled("");
            } else
            {
                //购买失败，上报错误
                paymentFailed("Payment Request Failed!", "", getPaymentErrorCode(billingResult.a()),"3");

                String reportMsg = "GooglePay Failed: " + billingResult.a()
                        + "\n" + getPaymentErrorCode(billingResult.a())
                        + "\n" + billingResult.toString()
                        + "\n";
                Sentry.captureMessage(reportMsg, SentryLevel.WARNING);
            }
        }
    }

    private String getPaymentErrorCode(int code){
        String desc = "";
        switch (code){
            case 0:
                break;
            case -3:
                desc = "service_timeout";
                break;
            case -2:
                desc = "feature_not_supported";
                break;
            case -1:
                desc = "service_disconnected";
                break;
            case 1:
                desc = "user_canceled";
                break;
            case 2:
                desc = "service_unavailable";
                break;
            case 3:
                desc = "billing_unavailable";
                break;
            case 4:
                desc = "item_unavailable";
                break;
            case 5:
                desc = "developer_error";
                break;
            case 6:
                desc = "error";
                break;
            case 7:
                desc = "item_already_owned";
                break;
            case 8:
                desc = "item_not_owned";
                break;
        }
        return desc;
    }
}
