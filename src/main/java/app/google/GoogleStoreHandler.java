/*
 * Connects the Cocos JavaScript game to Google sign-in, Firebase Analytics, Facebook app events
 * and Adjust through static methods. For sign-in, startSignIn builds the client with
 * configGoogleLogin and launches the sign-in activity. googleSignInCallBack turns the returned
 * Intent into a result and reports it to script through nativeOnGoogleLogin on the GL thread. The
 * analytics methods parse JSON strings from the caller into Firebase bundles or user properties.
 * The Adjust methods depend on configAdjust having run first, because it starts the SDK and fills
 * the name-to-token map that trackMarketLogPoint reads. All methods share curActivity, which is
 * captured once when the class is first loaded.
 */
package app.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.soltevo.instadrum.R;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppCfg;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleStoreHandler {

    private static final String TAG = "GoogleStoreHandler";

    /**
     * Created by configGoogleLogin and null until it runs; startSignIn calls that method first, so
     * the client exists before getSignInIntent is used.
     */
    public static GoogleSignInClient mGoogleSignInClient;
    /**
     * Set in configGoogleLogin together with the sign-in client.
     */
    public static FirebaseAuth mAuth;

    /**
     * Evaluated once, in the static initializer, when the class is first used, so it keeps
     * whichever activity AppActivity returned at that moment and does not pick up a later activity
     * instance.
     */
    public static Activity curActivity = AppActivity.getAppActivity();
    /**
     * Maps an event name to its Adjust event token and stays null until initData runs, so
     * configAdjust or initData must have run before either trackMarketLogPoint overload is called.
     */
    static private Map<String, String> adjustEventTokenMap = null;
    /*************************************  google sign in  ******begin**********************************/

    public static void configGoogleLogin() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(curActivity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Requesting the ID token with the web client id is what lets getIdToken return a token
        // later in googleSignInCallBack; each call replaces the previous client.
        mGoogleSignInClient = GoogleSignIn.getClient(curActivity, gso);
        mAuth = FirebaseAuth.getInstance();
    }


    /**
     * Check Google Play Services and fetch the FCM registration token
     */
    public static void checkGoogleAuthToken() {

        //1.Check Google Play Service Available
        if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(curActivity.getApplicationContext()) == ConnectionResult.SUCCESS) {
            // The token fetch starts only after Play Services reports SUCCESS; the outcome goes
            // only to the log, and the token value is not passed on from here.
            Log.e("GoogleC","GoogleService Available");

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure the exception is logged and nothing else happens; no
                            // retry is scheduled.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Log that a new FCM registration token was received
                            Log.w(TAG, "Token=====> received");
                        }
                    });

        }else {
            Log.e("GoogleC","GoogleService Failed");
        }
    }

    public static void googleSignInCallBack(Intent data)
    {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // getResult throws ApiException when sign-in did not succeed, for example when the user
        // cancels, so the failure is reported from the catch block.
        try {
            // Google Sign In was successful, pass the ID token to the game
            GoogleSignInAccount account = task.getResult(ApiException.class);
            //GoogleToken
            nativeOnGoogleLogin(true, account.getIdToken());
        } catch (ApiException e) {
            // Google Sign In failed
            Log.w(TAG, "Google sign in failed", e);
            // The status code is wrapped as {"code": n}, but nativeOnGoogleLogin replaces any
            // failure payload with "Failed", so this JSON does not reach script.
            JSONObject json = new JSONObject();
            try {
                json.put("code",e.getStatusCode());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            nativeOnGoogleLogin(false, json.toString());
        }
    }

    static public void nativeOnGoogleLogin(boolean success, final String payload) {

        // evalString has to run on the GL thread where the Cocos JavaScript engine runs, so the
        // call is queued there instead of running on the caller's thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Example: success with token abc gives nativeOnGoogleLogin(true,"abc"); the
                // payload is inserted between quotes as it stands, so it must contain no double
                // quote or backslash to remain a valid script string.
                String strCall = String.format("nativeOnGoogleLogin(%b,\"%s\");",success,payload);
                // Any failure becomes nativeOnGoogleLogin(false,"Failed"); whatever payload was
                // passed in.
                if (!success){
                    strCall = String.format("nativeOnGoogleLogin(%b,\"%s\");",false,"Failed");
                }
                // The call carries the ID token, so only the result is logged
                Log.w("nativeOnGoogleLogin","\n" + "success=" + success);
                Cocos2dxJavascriptJavaBridge.evalString(strCall);
            }
        });
    }

    private static void startSignIn() {

        // configGoogleLogin must run first because it creates the client used on the next line;
        // the result returns to the activity's onActivityResult with request code
        // REQUEST_GOOGLE_LOGIN.
        configGoogleLogin();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        curActivity.startActivityForResult(signInIntent, AppActivity.REQUEST_GOOGLE_LOGIN);
    }
    /*************************************  google sign in ******end **********************************/
    /*************************************  app base *********************************************/

    //    检查 Google Play Services SDK 是否在最新版本中可用。
    public static boolean onCheckGooglePlayServices() {

        // Returns true only for ConnectionResult.SUCCESS; codes such as SERVICE_MISSING or
        // SERVICE_VERSION_UPDATE_REQUIRED give false, and no resolution dialog is shown.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppCfg.getAppContext()) == ConnectionResult.SUCCESS) {
            return true;

        }
        return false;
    }

    /*************************************  app base ******end**********************************/
    /*************************************  FireBase**********begin*****************************/

//    Firebase 默认事件参数
    public static void firebaseDefaultData(String data) throws JSONException {

        // A malformed data string throws JSONException here, and it reaches the caller before any
        // default is set.
        JSONObject json = new JSONObject(data);
        Bundle bundle = new Bundle();
        Iterator<String> iterator = json.keys();//获取data中的key集合
        while (iterator.hasNext()) {//遍历key集合
            String key = iterator.next();
            try {
                // getString coerces non-string values, so {"age": 2} is stored as the string "2";
                // every value reaches the bundle as text.
                String value = json.getString(key);//从json中获取key的value值
                bundle.putString(key, value);
            } catch (JSONException e) {
                Log.w("firebaseSetUserProperty","TrackEvent Wrong!");
            }
        }
        // Firebase attaches these parameters to each event logged after this call.
        FirebaseAnalytics.getInstance(curActivity.getApplicationContext()).setDefaultEventParameters(bundle);
    }

    /**
     * 用户数据埋点
     * @param data k-v json data {"age": "2", "friends": "2"}
     * @throws JSONException
     */
    public static void firebaseSetUserProperty(String data) throws JSONException {

        JSONObject json = new JSONObject(data);
        Iterator<String> iterator = json.keys();//获取data中的key集合
        while (iterator.hasNext()) {//遍历key集合
            String key = iterator.next();
            try {
                String value = json.getString(key);//从json中获取key的value值
                // Each key becomes its own user property with its value as a string, so {"age":
                // "2", "friends": "2"} sets age to 2 and friends to 2.
                FirebaseAnalytics.getInstance(curActivity.getApplicationContext()).setUserProperty(key,value);
            } catch (JSONException e) {
                Log.w("firebaseSetUserProperty","TrackEvent Wrong!");
            }
        }
    }

//    Firebase 事件埋点


    /**
     * 事件埋点
     * @param eventName name
     */
    public static void firebaseTrackEvent(String eventName) {
        // A null bundle logs the event with no custom parameters.
        FirebaseAnalytics.getInstance(curActivity.getApplicationContext()).logEvent(eventName,null);
    }

    public static void firebaseTrackEventWithParams(String eventName, String data) throws JSONException {

        JSONObject json = new JSONObject(data);
        Bundle bundle = new Bundle();
        Iterator<String> iterator = json.keys();//获取data中的key集合
        while (iterator.hasNext()) {//遍历key集合
            String key = iterator.next();
            try {
                String value = json.getString(key);//从json中获取key的value值
                bundle.putString(key, value);
            } catch (JSONException e) {
                Log.w("firebaseSetUserProperty","TrackEvent Wrong!");
            }
        }
        // Uses the same key-to-string conversion as firebaseDefaultData, but the bundle applies
        // only to this one event; a malformed data string throws before anything is logged.
        FirebaseAnalytics.getInstance(curActivity.getApplicationContext()).logEvent(eventName,bundle);
    }

    public static void trackMarketLogEvent(String eventName) {
        // The same name is sent twice with different prefixes: "start" is logged to Facebook as
        // fb_start and to Firebase as fire_start, and the Firebase event carries fixed ITEM_ID and
        // ITEM_NAME values.
        AppEventsLogger.newLogger(curActivity.getApplicationContext()).logEvent("fb_" + eventName);
        Log.w("FB-->EventLog:","fb_" + eventName);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ID");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "NAME");
        FirebaseAnalytics.getInstance(curActivity).logEvent("fire_" + eventName, bundle);
    }

    public static void trackMarketLogEvent(String eventName, String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        AppEventsLogger logger = AppEventsLogger.newLogger(curActivity.getApplicationContext());
        // Both fields are required: a missing price or currency_code throws JSONException before
        // any logging, and Currency.getInstance throws IllegalArgumentException for a code that is
        // not an ISO 4217 currency.
        double price = json.getDouble("price");
        String currencyCode = json.getString("currency_code");
        // The Facebook side records a purchase, not an event named after eventName, which appears
        // only in the log line and the Firebase name; new BigDecimal(double) carries the double's
        // exact binary value, not its decimal text.
        logger.logPurchase(new BigDecimal(price), Currency.getInstance(currencyCode));
        Log.w("FB-->EventLog:","fb_" + eventName);
        Bundle bundle = new Bundle();
        // Firebase receives the price as text, so 1.99 becomes "1.99", and the currency code under
        // a custom key.
        bundle.putString(FirebaseAnalytics.Param.PRICE, String.valueOf(price));
        bundle.putString("currency_code", currencyCode);
        FirebaseAnalytics.getInstance(curActivity).logEvent("fire_" + eventName, bundle);
    }

    /*************************************  FireBase******end*******************************/
    /*************************************  Adjust *****begin*******************************/
    public static void configAdjust() {
        if ("google".contentEquals("google")) {
            // level selects the Adjust environment: "prd" selects production and any other value
            // selects sandbox.
            String level = "prd";
            String token;
            if (level.contentEquals("prd")) {
                token = "production";
            } else {
                token = "sandbox";
            }
            // config adjust
            AdjustConfig config = new AdjustConfig(curActivity, "YOUR_ADJUST_APP_TOKEN", token);
            config.setLogLevel(LogLevel.WARN);
            // Adjust.onCreate starts the SDK with this config before any Adjust.trackEvent call,
            // and initData then fills the token map that those calls need.
            Adjust.onCreate(config);
            //配置事件
            initData();
        }
    }

    /**
     * 初始化adjust事件token
     */
    public static void initData() {
        // The map is built only once, and later calls keep the existing one; its keys are the
        // names the game passes to trackMarketLogPoint and its values are the Adjust event tokens.
        if (adjustEventTokenMap == null) {
            adjustEventTokenMap = new HashMap<>();
            adjustEventTokenMap.put("app_launch", "f6pqg5");
            adjustEventTokenMap.put("app_register", "lnfdze");
            adjustEventTokenMap.put("app_purchase", "9lsfwz");
            adjustEventTokenMap.put("purchase_count", "73b4su");
            adjustEventTokenMap.put("pay74", "ickbqe");
            adjustEventTokenMap.put("pay112", "odte4x");
            adjustEventTokenMap.put("pay149", "6nvglk");
            adjustEventTokenMap.put("pay199", "zhpb5x");
            adjustEventTokenMap.put("subscribe", "bepwkk");

            // Level milestones use the same lookup, so trackMarketLogPoint("level3") sends the
            // token stored under level3.
            adjustEventTokenMap.put("level1", "skhznd");
            adjustEventTokenMap.put("level2", "lhprd3");
            adjustEventTokenMap.put("level3", "mkfawn");
            adjustEventTokenMap.put("level4", "b75kur");
            adjustEventTokenMap.put("level5", "oqw15z");
            adjustEventTokenMap.put("level6", "9tqesg");
        }
    }

    /**
     * adjust事件
     * @param name event key
     */
    public static void trackMarketLogPoint(String name) {

       if ("google".contentEquals("google")){
            // A name that is not a key yields null, which is logged as "null" and still passed to
            // AdjustEvent.
            String token = adjustEventTokenMap.get(name);
            Log.w("Adjust__Event-->:", String.valueOf(token));
            AdjustEvent event = new AdjustEvent(token);
            Adjust.trackEvent(event);
        }
    }

    /**
     * event with revenue and currency
     * @param nAme 事件
     * @param info jsonStr({"price":"","currency_code":""})
     * @throws JSONException
     */
    public static void trackMarketLogPoint(String nAme, String info) throws JSONException {

        if ("google".contentEquals("google")) {
            String token = adjustEventTokenMap.get(nAme);
            Log.w("Adjust__Event-->:", String.valueOf(token));
            AdjustEvent event = new AdjustEvent(token);
            // Revenue is attached only when info is non-null and the name is one of the five
            // purchase keys: ("pay74", {"price": 0.99, "currency_code": "USD"}) adds 0.99 USD,
            // while "level1" with the same info sends the plain event and never parses info.
            if (!(info == null)) {
                if (nAme.contentEquals("pay74") || nAme.contentEquals("pay112") || nAme.contentEquals("pay149") || nAme.contentEquals("pay199") || nAme.contentEquals("app_purchase")) {
                    JSONObject json = new JSONObject(info);
                    Log.w("Adjust__EventWithParams-->:", info);
                    // A missing price or currency_code throws JSONException here, so the event is
                    // not tracked at all.
                    event.setRevenue(json.getDouble("price"), json.getString("currency_code"));
                }

            }

            Adjust.trackEvent(event);
        }
    }

    /*************************************  Adjust *****end*******************************/

}
