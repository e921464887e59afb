/*
 * Runs GooglePaymentHandler against the test BillingClient, whose listed products, owned purchases
 * and purchase answer are set through static setters. Each outcome is checked by the last script
 * handed to the engine, read through EngineLog.evaluated. The single test walks one fixed order:
 * an empty store, a product list, then cancelled, successful, already-owned and failed purchases,
 * and finally restore and a subscription replacement. Steps depend on earlier ones, because the
 * handler keeps the listed products between calls and keeps the paid product id in the data shared
 * preferences.
 */
package app.google;

import static org.cocos2dx.lib.EngineLog.evaluated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.EngineLog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePaymentHandlerTest {

    /**
     * Returns the newest evaluated script and throws if none has been recorded yet.
     */
    private static String last() {
        List<String> scripts = evaluated();
        return scripts.get(scripts.size() - 1);
    }

    @After
    public void unpaidAgain() {
        // Puts the test BillingClient back to an empty store with answer code 1 after each test,
        // since these values are static and would otherwise leak into later tests.
        BillingClient.setProducts(List.of());
        BillingClient.setPurchases(List.of());
        BillingClient.setPurchaseAnswer(1, null);
    }

    @Test
    public void billingListsBuysKeepsAndRestores() throws Exception {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        GooglePaymentHandler.curActivity = app;
        GooglePaymentHandler.checkPurchasedProduct();
        assertEquals("nativeOnPurchasedProductRequest();", last());

        // the unpaid store lists nothing and holds nothing
        GooglePaymentHandler.checkPaymentWithPids("pro_month,pro_year");
        assertEquals("nativeOnPaymentListFailed();", last());
        GooglePaymentHandler.checkPurchasedProduct();
        assertEquals("nativeOnNoPurchasedProductFound();", last());
        GooglePaymentHandler.restorePurchase();
        // Restoring with nothing owned fails with reason product_is_null and code 1.
        assertEquals("nativeOnPaymentFailed(\"restore purchase failed\",\"\",\"product_is_null\",\"1\");", last());

        // Two products are offered, but only pro_month matches a requested pid, so the product
        // named other never reaches the listed JSON.
        BillingClient.setProducts(List.of(new SkuDetails("{\"productId\":\"pro_month\",\"title\":\"Pro\",\"description\":\"Monthly\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"),
                new SkuDetails("{\"productId\":\"other\"}")));
        GooglePaymentHandler.checkPaymentWithPids("pro_month,pro_year");
        String list = last();
        assertTrue(list, list.startsWith("nativeOnPaymentList(\"{\\\"data\\\":[{"));
        // The listed entry keeps the bare amount 0.99 as price next to the store's formatted $0.99
        // as showPrice.
        assertTrue(list, list.contains("\\\"pid\\\":\\\"pro_month\\\"") && list.contains("\\\"price\\\":\\\"0.99\\\"") && list.contains("\\\"showPrice\\\":\\\"$0.99\\\""));
        assertTrue(list, !list.contains("other"));

        // With the default answer code 1 and no purchase, buying ends in the canceled callback
        // with an empty argument.
        GooglePaymentHandler.payWithGoogleProductId("pro_month", "7");
        assertEquals("nativeOnPaymentCanceled(\"\");", last());

        String json = "{\"orderId\":\"GPA.1\",\"productIds\":[\"pro_month\"],\"purchaseState\":1,\"acknowledged\":false}";
        // Answer code 0 with one purchase makes the buy succeed, and the product id is then stored
        // under kTagPaidPayment in the data preferences.
        BillingClient.setPurchaseAnswer(0, List.of(new Purchase(json)));
        GooglePaymentHandler.payWithGoogleProductId("pro_month", "7");
        evaluated();
        assertEquals("pro_month", app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("kTagPaidPayment", null));
        // Callbacks embed the purchase JSON inside a quoted script argument, so its double quotes
        // arrive backslash-escaped.
        String escaped = json.replace("\"", "\\\"");
        GooglePaymentHandler.checkPaidPayment();
        assertEquals("nativeOnCheckGooglePayment(\"" + escaped + "\",\"pro_month\");", last());
        GooglePaymentHandler.checkGoogleResumePay();
        assertEquals("nativeOnGooglePaymentSuccess(\"" + escaped + "\",\"pro_month\");", last());
        // After paymentFinished the kept payment is gone, so checkPaidPayment evaluates no further
        // script.
        GooglePaymentHandler.paymentFinished();
        int count = evaluated().size();
        GooglePaymentHandler.checkPaidPayment();
        assertEquals(count, evaluated().size());

        // Answer code 7 is reported as already_owned with code 2.
        BillingClient.setPurchaseAnswer(7, null);
        GooglePaymentHandler.payWithGoogleProductId("pro_month", "7");
        assertEquals("nativeOnPaymentFailed(\"FailedWithErrorCode\",\"\",\"already_owned\",\"2\");", last());
        List<SentryEvent> sent = new ArrayList<>();
        // The beforeSend hook records each event and returns null, which drops it, so events are
        // captured here without being sent.
        Sentry.init(options -> {
            options.setDsn("http://key@sentry.example/1");
            options.setBeforeSend((event, hint) -> {
                sent.add(event);
                return null;
            });
        });
        BillingClient.setPurchaseAnswer(6, null);
        GooglePaymentHandler.payWithGoogleProductId("pro_month", "7");
        // Code 6 reports a generic error with code 3 and also raises a warning-level Sentry
        // message that begins with the code.
        assertEquals("nativeOnPaymentFailed(\"Payment Request Failed!\",\"\",\"error\",\"3\");", last());
        assertEquals(SentryLevel.WARNING, sent.get(0).getLevel());
        assertTrue(sent.get(0).getMessage().getFormatted().startsWith("GooglePay Failed: 6"));

        // an owned subscription is found, restored and replaced by another
        BillingClient.setPurchases(List.of(new Purchase(json)));
        GooglePaymentHandler.checkPaymentWithPids("pro_month,pro_year");
        evaluated();
        GooglePaymentHandler.checkPurchasedProduct();
        assertEquals("nativeOnFoundPurchaseProduct(\"GPA.1\",\"pro_month\");", last());
        GooglePaymentHandler.restorePurchase();
        assertEquals("nativeOnGoogleRestorePaymentSuccess(\"GPA.1\",\"pro_month\");", last());
        // Now only pro_year is listed, so buying it while GPA.1 is owned launches a flow that
        // replaces that purchase, logged with mode 4.
        BillingClient.setProducts(List.of(new SkuDetails("{\"productId\":\"pro_year\"}")));
        GooglePaymentHandler.checkPaymentWithPids("pro_month,pro_year");
        evaluated();
        GooglePaymentHandler.payWithGoogleProductId("pro_year", "7");
        List<String> flows = EngineLog.logs(BillingClient.TAG);
        assertEquals("launchBillingFlow pro_year replacing GPA.1 mode 4", flows.get(flows.size() - 1));
    }
}
