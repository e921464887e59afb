/*
 * Runs Google Play Billing subscription purchases for the JavaScript game layer and reports
 * outcomes to it as script calls evaluated on the Cocos2d-x GL thread. The state is static and
 * shared: one BillingClient, the requested product ids, the last fetched SkuDetails and owned
 * Purchase lists, and two flags. A single lazily created handler instance acts as the client's
 * listeners. checkPaymentWithPids or preLoadBillingClient builds and connects the client;
 * onBillingSetupFinished then queries details for skuIdList and the owned subscriptions, filling
 * the lists that payWithGoogleProductId needs to launch a purchase or a subscription replacement.
 * onPurchasesUpdated saves an unacknowledged purchase's JSON in SharedPreferences and marks its
 * product id pending until paymentFinished clears the mark, so checkPaidPayment and
 * checkGoogleResumePay can report it after a restart.
 */
package app.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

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
        BillingClientStateListener,
        SkuDetailsResponseListener,
        PurchasesUpdatedListener{

    private static String tag = "PaymentNativeHandler";
    //pay Globals
    private static BillingClient billingClient;
    /**
     * Product ids to query; the list is replaced on each checkPaymentWithPids call and read when
     * billing setup finishes.
     */
    private static ArrayList<String> skuIdList = new ArrayList<>();
    /**
     * Details from the last non-empty details query; payWithGoogleProductId picks the entry whose
     * sku matches the requested product.
     */
    private static ArrayList<SkuDetails> skuDetailList = new ArrayList<>();
    /**
     * Owned subscriptions from the last non-empty query. Index 0 is treated as the current
     * subscription by checkPurchasedProduct, restorePurchase and the replacement flow.
     */
    private static ArrayList<Purchase> purchasedProduct = new ArrayList<>();

    private static GooglePaymentHandler handler = null;
    /**
     * Set once a purchase update is taken up, and cleared by paymentFinished or by a new
     * payWithGoogleProductId call; while it is set, further purchase updates are ignored.
     */
    private static boolean isInPurchasingProcess = false;
    /**
     * Turns true after the first owned-purchase query answers, even with an empty list. It then
     * stops preLoadBillingClient from reconnecting and lets checkPurchasedProduct report results.
     * Nothing in this class sets it back to false.
     */
    private static boolean isPurchasedProductRequestFinished = false;

    /**
     * 记录已付款但未处理完成的订单的商品ID，防止掉单
     */
    private static String kTagPaidPayment = "kTagPaidPayment";

    /**
     * Captured once when the class is initialized, so every later call uses that activity and its
     * application context.
     */
    public static Activity curActivity = AppActivity.getAppActivity();

    /**
     * Receives the result of querying the owned subscriptions
     */

    static PurchasesResponseListener responseListener = new PurchasesResponseListener() {
        // Marks the query as finished first, so a failed or empty answer still counts. Only a
        // non-empty list replaces purchasedProduct, so an empty answer keeps the previous entries.
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            isPurchasedProductRequestFinished = true;
            if(list != null && list.size() > 0) {
                if(purchasedProduct != null){
                    purchasedProduct.clear();
                }
                for (int i = 0;i < list.size();i++) {
                    Purchase purchase = list.get(i);
                    Log.d(tag, "purchasedProduct onQueryPurchasesResponse :" + purchase.getOrderId());
                }
                purchasedProduct.addAll(list);
            } else {
                Log.w(tag, "PurchasedProduct: list is null");
            }
        }
    };

    /**
     * Each call builds and connects a new client and replaces the static one; this instance
     * receives both purchase updates and connection events.
     */
    void checkPaymentStatus() {
        billingClient = BillingClient.newBuilder(curActivity.getApplicationContext()).enablePendingPurchases().setListener(this).build();
        // The connection is asynchronous; onBillingSetupFinished fires when it completes and
        // starts the detail and owned-purchase queries.
        billingClient.startConnection(this);
    }

    /*
    Query the owned subscriptions
     */
    static void fetchSubscribeState() {
        // Queries subscriptions only; the answer arrives in responseListener.
        billingClient.queryPurchasesAsync("subs", responseListener);
    }

    /**
     * Connects and queries owned subscriptions only until the first query has answered; after
     * that, calls do nothing.
     */
    static void preLoadBillingClient() {

        if (!isPurchasedProductRequestFinished) {
            if (handler == null) {
                handler = new GooglePaymentHandler();
            }

            handler.checkPaymentStatus();

            // onBillingSetupFinished also runs an owned-purchase query once the connection is
            // ready.
            handler.fetchSubscribeState();
        }
    }

    static void checkPurchasedProduct() {
        //把已购买产品的查询结果回调给JS，此接口不弹框
        if(isPurchasedProductRequestFinished) {
            // JavaScript gets one of three callbacks: query still pending, nothing owned, or the
            // first owned subscription with its order id and its first product id.
            if(purchasedProduct.size() > 0) {
                final Purchase purchase = purchasedProduct.get(0);
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String code = String.format("nativeOnFoundPurchaseProduct(\"%s\",\"%s\");", purchase.getOrderId(), purchase.getSkus().get(0));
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

    /**
     * Called once JavaScript has handled a purchase. It reopens onPurchasesUpdated and blanks the
     * pending product-id marker; the purchase JSON stored under the product id itself stays in
     * place.
     */
    static void paymentFinished() {

        //处理过后要把购买中状态改为false
        isInPurchasingProcess = false;
        //处理完成后要把本地的kTagPaidPayment记录清空
        Context apppication = curActivity.getApplicationContext();
        SharedPreferences sharedPreferences = apppication.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(kTagPaidPayment, "");
        // commit writes synchronously, so the cleared marker is stored before the method returns.
        editor.commit();
    }

    /**
     * An empty marker means nothing is pending and nothing is sent. Otherwise the saved JSON for
     * that product id is escaped and sent to nativeOnCheckGooglePayment together with the id.
     */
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
        // Same lookup as checkPaidPayment, but the pending purchase is replayed as a payment
        // success, with the product id in the slot where paymentSuccess passes an order id.
        Context apppication = curActivity.getApplicationContext();
        SharedPreferences sharedPreferences = apppication.getSharedPreferences("data", Context.MODE_PRIVATE);
        final String paidKey = sharedPreferences.getString(kTagPaidPayment, "");
        if (paidKey != null && paidKey.length() > 0){
            Log.w("PaidKey==", ">" + paidKey);
            // If the id has no saved JSON, an empty string is sent.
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
        // Fails with code "1" when no owned subscription is known; otherwise it reports only the
        // first owned subscription, whichever product JavaScript had in mind.
        if(purchasedProduct == null || purchasedProduct.size() <= 0){
            paymentFailed("restore purchase failed", "","product_is_null","1");
        } else {
            final Purchase purchase = purchasedProduct.get(0);
            restoreSuccess(purchase.getOrderId(), purchase.getSkus().get(0));
            //找到product
            Log.w("AndroidNative:","Restore restorePurchase!!!!");
        }
    }

    /**
     * Takes a comma-separated id list: "a,b" gives skuIdList [a, b]. Ids are not trimmed, so " b"
     * keeps its space, and an empty string yields one empty id. A new client is then connected, so
     * setup queries details for these ids.
     */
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

    /**
     * Picks a flow from cached state. With no owned subscriptions, the matching details are bought
     * in a plain flow. If an owned subscription matches the product, a plain flow is launched
     * again. If subscriptions are owned but none matches, the first one is replaced with deferred
     * proration. The purchasing flag is cleared first so onPurchasesUpdated accepts this flow's
     * result.
     */
    static void payWithGoogleProductId(String product, String orderId){

        Log.d(tag, "payWithGoogleProductId pid: " + product + "; uid:" + orderId);
        Context apppication = curActivity.getApplicationContext();
        SharedPreferences sharedPreferences = apppication.getSharedPreferences("data", Context.MODE_PRIVATE);
        sharedPreferences.getString(kTagPaidPayment, "");

        //Reset the purchasing flag
        isInPurchasingProcess = false;
        Log.d(tag, "payWithGoogleProductId purchasedProduct:" + ((purchasedProduct.size() <= 0) ? "none" : "purchasedProduct is have"));
        SkuDetails paySku = null;

        if(purchasedProduct.size() > 0){
            Purchase purchase = null;
            for (int i = 0;i < purchasedProduct.size();i++){
                Log.d(tag, "purchasedProduct " + i + ": " + purchasedProduct.get(i));

                Purchase candidate = purchasedProduct.get(i);
                // Only the first product id of each purchase is compared; purchases without
                // product ids are skipped.
                if (candidate.getSkus() != null && candidate.getSkus().size() > 0) {
                    String s = candidate.getSkus().get(0);
                    if (s.equals(product)) {
                        purchase = candidate;
                        break;
                    }
                }
            }

            // The loop has no break, so when skus are duplicated the last matching entry wins.
            for (int i = 0;i < skuDetailList.size();i ++) {
                SkuDetails skuDetails = skuDetailList.get(i);
                if (skuDetails.getSku().equals(product)) {
                    paySku = skuDetails;
                }
            }

            Log.d(tag, "payWithGoogleProductId paySku : " + (paySku != null ? paySku.getTitle() : "null"));

            if (purchase != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(paySku)
                        .build();
                billingClient.launchBillingFlow(curActivity, billingFlowParams);
                Log.w(tag, "Should show Google native alert!!!");
            } else {

                // The replacement always targets the first owned subscription.
                Purchase purchased = purchasedProduct.get(0);

                // DEFERRED proration makes the new subscription take effect when the current one
                // renews.
                BillingFlowParams.SubscriptionUpdateParams updateParams = BillingFlowParams.SubscriptionUpdateParams
                        .newBuilder()
                        .setOldSkuPurchaseToken(purchased.getOrderId())
                        .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.DEFERRED)
                        .build();

                BillingFlowParams billingFlowparams = BillingFlowParams.newBuilder()
                        .setSubscriptionUpdateParams(updateParams)
                        .setSkuDetails(paySku)
                        .build();
                //替换已有订阅，结果回调到onPurchasesUpdated
                billingClient.launchBillingFlow(curActivity,billingFlowparams);
                Log.w(tag, "Result Code1:__" + purchased.getOrderId());
                Log.w(tag, "Result Code2:__" + paySku.getTitle());
            }
        } else {
            // Same last-match lookup as the owned branch above.
            for (int i = 0;i < skuDetailList.size();i ++) {
                SkuDetails skuDetails = skuDetailList.get(i);
                if (skuDetails.getSku().equals(product)) {
                    paySku = skuDetails;
                }
            }

            // Without matching details nothing is launched, and this method sends no callback to
            // JavaScript.
            if (paySku != null) {
                Log.w(tag, "Start pay !!!!!!");
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(paySku)
                        .build();
                // The launch result is only logged; the purchase outcome itself arrives in
                // onPurchasesUpdated.
                BillingResult responseCode = billingClient.launchBillingFlow(curActivity, billingFlowParams);
                Log.w(tag, String.valueOf(responseCode.getResponseCode()));
            } else {
                Log.w(tag, "Failed found no product!");
            }
        }
    }

    public void paymentListFetched(String json) {

        // The JSON is escaped first because it is spliced inside a double-quoted JavaScript string
        // literal.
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

        // Backslashes are doubled first; doing this after the quote step would double the
        // backslashes just added. For example {"a":"x\y"} becomes {\"a\":\"x\\y\"}.
        json = json.replace("\\", "\\\\");
        json = json.replace("\"", "\\\"");
        // Control characters become escape sequences so the literal stays on one line and remains
        // valid.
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

    /**
     * Arguments are inserted without escaping, so they must not contain double quotes. code2 tells
     * callers apart: "1" is a restore with nothing owned, "2" an already owned item, and "3" any
     * other billing error.
     */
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

    /**
     * reason is also inserted without escaping; the only caller in this class passes an empty
     * string.
     */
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

    /**
     * Reports a restored subscription by order id and product id; restorePurchase calls it with
     * the first owned purchase.
     */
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

    /**
     * Only logs; the client reconnects only when checkPaymentStatus runs again.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.w(tag, "onBillingServiceDisconnected E");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On success, asks for subscription details of skuIdList (the answer arrives in
        // onSkuDetailsResponse) and refreshes owned subscriptions. Any other code is reported to
        // JavaScript as an empty list.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                    .setType("subs")
                    .setSkusList(skuIdList)
                    .build(), this);
            //同时做查询购买商品
            fetchSubscribeState();
        } else {
            paymentListNoMatch();
            Log.w("payment", "onBillingSetupFinished____Error!" + billingResult.getResponseCode());
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Null and empty results both report no match; a non-empty result replaces skuDetailList
        // entirely.
        if (skuDetailsList != null) {
            if (skuDetailsList.size() > 0) {
                skuDetailList.clear();
                ArrayList<Map<String,String>> data = new ArrayList<>();
                for (int i = 0;i < skuDetailsList.size();i ++) {
                    SkuDetails skuDetails = skuDetailsList.get(i);
                    Log.w(tag, skuDetails.getDescription());
                    skuDetailList.add(skuDetails);

                    //Product info
                    Map<String,String> item = new HashMap<>();
                    item.put("title", skuDetails.getTitle());
                    item.put("desc", skuDetails.getDescription());
                    item.put("pid", skuDetails.getSku());
                    // Converts micros to units as a float, e.g. 4990000 gives "4.99".
                    item.put("price", String.valueOf(skuDetails.getPriceAmountMicros()/1000000f));
                    item.put("showPrice", skuDetails.getPrice());
                    item.put("currencyCode", skuDetails.getPriceCurrencyCode());
                    item.put("introPrice", String.valueOf(skuDetails.getIntroductoryPriceAmountMicros()/1000000f));
                    item.put("countryCode", "");
                    data.add(item);
                }

                // Wrapped as {"data":[...]} so JavaScript receives one object holding an array of
                // product maps.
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

    /**
     * The purchase taken up by the last accepted update.
     */
    private Purchase ackPurchase = null;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // An OK result with a list handles only the first purchase, and only when no purchase is
        // already in progress; an OK result with a null list falls back to restorePurchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            if (list != null) {
                if (isInPurchasingProcess == false) {
                    ackPurchase = list.get(0);

                    isInPurchasingProcess = true;
                    // Refreshes the owned list so later restore and replacement choices see this
                    // purchase.
                    fetchSubscribeState();

                    if (ackPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.w(tag, "Acknowledge start!!");

                        // An unacknowledged purchase is stored as pending: its JSON goes under its
                        // product id, and that id goes into the marker, so it survives a restart
                        // until paymentFinished. An acknowledged one is reported as a restore.
                        if (!ackPurchase.isAcknowledged()) {
                            // Store the purchase data until the payment is finished
                            Context apppication = curActivity.getApplicationContext();
                            SharedPreferences sharedPreferences = apppication.getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(ackPurchase.getSkus().get(0), ackPurchase.getOriginalJson());
                            editor.putString(kTagPaidPayment, ackPurchase.getSkus().get(0));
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
            Log.w(tag, "payment response  Failed " + getPaymentErrorCode(billingResult.getResponseCode()));
            // Already owned becomes failure code "2" and cancel becomes a cancel callback; any
            // other error becomes failure "3" and is also sent to Sentry as a warning.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            {
                paymentFailed("FailedWithErrorCode", "", "already_owned", "2");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                paymentCanceled("");
            } else
            {
                //购买失败，上报错误
                paymentFailed("Payment Request Failed!", "", getPaymentErrorCode(billingResult.getResponseCode()),"3");

                String reportMsg = "GooglePay Failed: " + billingResult.getResponseCode()
                        + "\n" + getPaymentErrorCode(billingResult.getResponseCode())
                        + "\n" + billingResult.toString()
                        + "\n";
                Sentry.captureMessage(reportMsg, SentryLevel.WARNING);
            }
        }
    }

    /**
     * Maps a response code to the short snake_case name sent to JavaScript; OK and unlisted codes
     * give an empty string.
     */
    private String getPaymentErrorCode(int code){
        String desc = "";
        switch (code){
            case BillingClient.BillingResponseCode.OK:
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                desc = "service_timeout";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                desc = "feature_not_supported";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                desc = "service_disconnected";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                desc = "user_canceled";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                desc = "service_unavailable";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                desc = "billing_unavailable";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                desc = "item_unavailable";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                desc = "developer_error";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                desc = "error";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                desc = "item_already_owned";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                desc = "item_not_owned";
                break;
        }
        return desc;
    }
}
