/*
 * Exercises the static entry points of GoogleStoreHandler and GoogleChannelBin, plus
 * MyFirebaseMessageService, under Robolectric, with the handler's curActivity pointed at a fresh
 * AppActivity before each test. Results are read from outside the handler: started activities and
 * their results on the shadow activity, scripts sent to the engine, tagged log lines kept by
 * EngineLog for the Firebase, Facebook and Adjust test classes, posted notifications and shared
 * preferences. Sign-in and Facebook sharing take two steps. The handler first starts an activity
 * for result, and the reply delivered to AppActivity then becomes a script call.
 */
package app.google;

import static org.cocos2dx.lib.EngineLog.evaluated;
import static org.cocos2dx.lib.EngineLog.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreHandlerTest {

    private AppActivity app;

    @Before
    public void setUp() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The static calls below reach the activity through this field, so it is set before every
        // test.
        GoogleStoreHandler.curActivity = app;
    }

    @Test
    public void signInAnswersTheScriptThroughTheActivityResult() throws Exception {
        // startSignIn is private, so it is called through reflection with a null receiver, as for
        // a static method.
        Method startSignIn = GoogleStoreHandler.class.getDeclaredMethod("startSignIn");
        startSignIn.setAccessible(true);
        startSignIn.invoke(null);
        ShadowActivity.IntentForResult signIn = shadowOf(app).getNextStartedActivityForResult();
        // The sign-in intent uses AppActivity's Google login request code and carries the
        // default_web_client_id string resource as serverClientId.
        assertEquals(AppActivity.REQUEST_GOOGLE_LOGIN, signIn.requestCode);
        assertEquals(app.getString(com.soltevo.instadrum.R.string.default_web_client_id), signIn.intent.getStringExtra("serverClientId"));
        // An OK result with an idToken extra yields a success script carrying that token, and the
        // canceled result with no data further down yields false and Failed.
        shadowOf(app).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("idToken", "id-token-1"));
        startSignIn.invoke(null);
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("nativeOnGoogleLogin(true,\"id-token-1\");", "nativeOnGoogleLogin(false,\"Failed\");"), evaluated());
    }

    @Test
    public void playServicesAndMessagingToken() {
        // Play services count as available only once com.google.android.gms is installed. Before
        // that, checkGoogleAuthToken logs GoogleService Failed under tag GoogleC and logs no token
        // line.
        assertFalse(GoogleStoreHandler.onCheckGooglePlayServices());
        GoogleStoreHandler.checkGoogleAuthToken();
        assertEquals(List.of("GoogleService Failed"), logs("GoogleC"));
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        assertTrue(GoogleStoreHandler.onCheckGooglePlayServices());
        GoogleStoreHandler.checkGoogleAuthToken();
        assertEquals(List.of("Token=====> received"), logs("GoogleStoreHandler"));
    }

    @Test
    public void analyticsReachFirebaseAndFacebook() throws Exception {
        // The JSON objects are flattened into parameter maps, the number 2 included, as the
        // expected log lines show.
        GoogleStoreHandler.firebaseDefaultData("{\"lang\":\"en\",\"level\":2}");
        GoogleStoreHandler.firebaseSetUserProperty("{\"age\":\"2\"}");
        GoogleStoreHandler.firebaseTrackEvent("open");
        GoogleStoreHandler.firebaseTrackEventWithParams("score", "{\"stars\":3}");
        // Without params, the handler logs a Firebase event named with a fire_ prefix and fixed
        // item_id and item_name values, plus a Facebook event with an fb_ prefix. With params, it
        // logs fire_pay with price and currency, and the Facebook side logs a purchase of 2.5 USD
        // instead.
        GoogleStoreHandler.trackMarketLogEvent("buy");
        GoogleStoreHandler.trackMarketLogEvent("pay", "{\"price\":\"2.5\",\"currency_code\":\"USD\"}");
        assertEquals(List.of("defaultEventParameters {lang=en, level=2}", "userProperty age=2", "event open {}", "event score {stars=3}",
                "event fire_buy {item_id=ID, item_name=NAME}", "event fire_pay {currency_code=USD, price=2.5}"), logs(FirebaseAnalytics.TAG));
        assertEquals(List.of("event fb_buy", "purchase 2.5 USD"), logs(AppEventsLogger.TAG));
        // Params that are not JSON throw JSONException, and so does the pay payload that holds
        // only a numeric price.
        assertThrows(JSONException.class, () -> GoogleStoreHandler.firebaseTrackEventWithParams("score", "stars"));
        assertThrows(JSONException.class, () -> GoogleStoreHandler.trackMarketLogEvent("pay", "{\"price\":1}"));
    }

    @Test
    public void adjustEventsWithRevenueForPayNames() throws Exception {
        // configAdjust logs its onCreate line with the app token, the production environment and
        // the WARN level.
        GoogleStoreHandler.configAdjust();
        GoogleStoreHandler.trackMarketLogPoint("app_launch");
        // Each point name maps to its own Adjust event token. A pay name also passes price and
        // currency as revenue, while other names ignore the second argument, which is why the
        // unparsable text given with level1 causes no error.
        GoogleStoreHandler.trackMarketLogPoint("pay74", "{\"price\":0.99,\"currency_code\":\"USD\"}");
        GoogleStoreHandler.trackMarketLogPoint("level1", "not parsed");
        assertEquals(List.of("onCreate YOUR_ADJUST_APP_TOKEN production WARN", "trackEvent f6pqg5", "trackEvent ickbqe 0.99 USD", "trackEvent skhznd"), logs(Adjust.TAG));
        // A pay name given an empty object throws JSONException, since the revenue fields are
        // required for pay names.
        assertThrows(JSONException.class, () -> GoogleStoreHandler.trackMarketLogPoint("pay112", "{}"));
    }

    @Test
    public void facebookShareResultReachesTheScript() throws Throwable {
        // A blank tag falls back to the default hashtag. The shared text is the URL, a space, then
        // # and the tag.
        GoogleChannelBin.shareToFaceBook("https://instadrum.example/s/1", " ");
        ShadowActivity.IntentForResult share = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("https://instadrum.example/s/1 #InstaDrum", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(app).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
        GoogleChannelBin.shareToFaceBook("https://instadrum.example/s/2", "drums");
        share = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("https://instadrum.example/s/2 #drums", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(app).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        // The OK and canceled replies produce the same nativeShareCallback script, so the script
        // learns only that sharing ended.
        assertEquals(List.of("nativeReceiverCallback('nativeShareCallback');", "nativeReceiverCallback('nativeShareCallback');"), evaluated());
    }

    @Test
    public void pushMessagesPostNotificationsAndTokensAreKept() {
        // The gcm.notification extras give this message a title and body. The second message
        // carries only data and posts nothing, while sending the first message again adds a second
        // notification, for two in all.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "1234")
                .putExtra("gcm.notification.title", "Practice").putExtra("gcm.notification.body", "Time to drum");
        ServiceController<MyFirebaseMessageService> service = Robolectric.buildService(MyFirebaseMessageService.class, message).create().startCommand(0, 1);
        service.withIntent(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "1234").putExtra("lesson", "5")).startCommand(0, 2);
        service.withIntent(message).startCommand(0, 3);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(2, shadowOf(manager).size());
        Notification first = shadowOf(manager).getNotification(1);
        // Notifications are posted on the TestChannel channel, and the first one has id 1.
        assertEquals("TestChannel", first.getChannelId());
        assertEquals("Practice", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time to drum", first.extras.getString(Notification.EXTRA_TEXT));

        // A new-token event stores the token under key token in the fcmToken preferences.
        service.withIntent(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-9")).startCommand(0, 4);
        assertEquals("fcm-9", app.getSharedPreferences("fcmToken", Context.MODE_PRIVATE).getString("token", null));
    }
}
