/*
 * Checks which store and payment providers EventTracker.initSdkProviders loads for a configured
 * store type, then runs purchases and a share through FCSDK against StandInServer. That server
 * records each request in received and keeps its orders in its state. setUp resets the
 * SessionManager, ServiceHub and EventTracker singletons, points the SDK's configuration at the
 * server, and signs in a user the server created, so purchases start already signed in. Callbacks
 * are reached through await, which turns the main looper until a flag set by the callback flips.
 */
package com.bellefen.fcsdk.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.bellefen.fcsdk.payment.google.GooglePaymentProvider;
import com.bellefen.fcsdk.sdk.Capabilities;
import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.bellefen.fcsdk.server.StandInServer;
import com.bellefen.fcsdk.server.StandInSetting;
import com.bellefen.fcsdk.server.State;
import com.bellefen.fcsdk.store.fcstore.FCStoreProvider;
import com.bellefen.store.fcstore.pay.ui.PaymentPickerActivity;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The providers the SDK loads by name for the configured store type (the shipped DSTORE, and
 * GOOGLE), against the server stand-in and the Play Billing and Facebook stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A new server for each test; tearDown stops it.
        server = StandInServer.start();
        // These static instances are cleared so that nothing an earlier test in the same process
        // built is reused here.
        SessionManager.instance = null;
        ServiceHub.instance = null;
        EventTracker.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Capabilities.getInstance().init(activity.getApplication());
        // Points the SDK's configured server at this test's server, so every request below lands
        // in server.received.
        StandInSetting.pointSdkAt(server, activity.getApplication());

        // The server issues a user and a session for that user. Copying the user id and access
        // token into SessionManager makes the SDK act as signed in without a sign-in flow.
        State.Session session = server.state.newSession(server.state.newUser().id);
        FCSDKUser user = new FCSDKUser();
        user.setFCSDKUserId(session.userId);
        SessionManager.getInstance().user = user;
        SessionManager.getInstance().accessToken = session.accessToken;
    }

    /** Loads the providers as init does, for the given store type (null: the shipped config's). */
    private void loadProviders(String storeType) throws Exception {
        // With null the configured store type is left as read, so the shipped one is used.
        if (storeType != null) {
            StandInSetting.configuration(activity.getApplication()).setStoreType(storeType);
        }
        // Calling this again after changing the store type loads the providers anew; the first
        // test relies on this to switch from the shipped type to GOOGLE.
        EventTracker.getInstance().initSdkProviders(activity, null, null);
    }

    @After
    public void tearDown() {
        // paid is static on BillingClient, so it is cleared here. The next test then starts unpaid
        // unless it sets the flag itself.
        BillingClient.paid = false;
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds in
        // all, before the assert below reports a timeout. The sleep gives work running off the
        // main thread time to post its result.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private FCSDKError[] purchase(String productId) throws InterruptedException {
        // Only the product id is set; every other field is null and the last is 0.
        Product product = new Product(productId, null, null, null, null, null, null, null, null, null, null, null, 0);
        FCSDKError[] result = new FCSDKError[1];
        // One-element arrays let the lambda store results that this method reads after await
        // returns.
        boolean[] done = new boolean[1];
        FCSDK.purchase(activity, product, "zone-1", "zone-1", error -> {
            result[0] = error;
            done[0] = true;
        });
        await(() -> done[0]);
        return result;
    }

    private State.Order onlyOrder() {
        // Asserts exactly one order exists, so the first value is the order this test's purchase
        // created.
        assertEquals(1, server.state.orders.size());
        return server.state.orders.values().iterator().next();
    }

    @Test
    public void theConfiguredStoreTypeLoadsTheStoreBridge() throws Exception {
        loadProviders(null);
        assertTrue(EventTracker.getInstance().storeHelper.store instanceof FCStoreProvider);
        // The shipped store type is not a payment store: its purchases go through the store.
        assertNull(EventTracker.getInstance().paymentLoader.payment);

        // Switching to GOOGLE keeps the same store provider and adds a GooglePaymentProvider as
        // the payment provider.
        loadProviders("GOOGLE");
        assertTrue(EventTracker.getInstance().storeHelper.store instanceof FCStoreProvider);
        assertTrue(EventTracker.getInstance().paymentLoader.payment instanceof GooglePaymentProvider);
    }

    @Test
    public void anUnpaidGooglePurchaseEndsCancelledAndIsNotVerified() throws Exception {
        loadProviders("GOOGLE");
        // Without paid set, the billing flow ends as USER_CANCEL. The regex matches a verify
        // request to /iap/purchase/ followed by a numeric id, and no such request may have been
        // sent. The order also keeps a null store order id.
        assertEquals(FCSDKErrorCode.USER_CANCEL.getErrorCode(), purchase("gem_60")[0].getErrorCode());
        assertTrue(server.received.stream().noneMatch(r -> r.matches("POST .*/iap/purchase/\\d+")));
        assertNull(onlyOrder().storeOrderId);
    }

    @Test
    public void aPaidGooglePurchaseIsVerifiedAndFinished() throws Exception {
        loadProviders("GOOGLE");
        // paid makes the billing flow report a payment, so the purchase callback gets a null error
        // and the server marks the order PURCHASE_SUCCESS.
        BillingClient.paid = true;
        assertNull(purchase("gem_60")[0]);
        assertEquals("PURCHASE_SUCCESS", onlyOrder().status);

        // Finished: the store holds no purchase left to complete.
        StoreIncompletePurchases[] left = new StoreIncompletePurchases[1];
        // Asks the payment provider directly for purchases it has not completed; an empty list
        // means the purchase above was finished.
        EventTracker.getInstance().paymentLoader.payment.getIncompletePurchases(activity, false, (error, result) -> left[0] = result);
        await(() -> left[0] != null);
        assertTrue(left[0].getIncompletePurchaseInfoList().isEmpty());
    }

    @Test
    public void aStorePurchaseGoesToThePayChannelThatLoads() throws Exception {
        loadProviders(null);
        // Unlike the other purchases, this product carries a title, a price of 6 and a CNY
        // currency.
        Product product = new Product("gem_60", "60 Gems", new BigDecimal("6"), "CNY", null, null, null, null, null, null, null, null, 0);
        FCSDKError[] error = new FCSDKError[1];
        boolean[] done = new boolean[1];
        FCSDK.purchase(activity, product, "zone-1", "zone-1", e -> {
            error[0] = e;
            done[0] = true;
        });
        ShadowActivity host = shadowOf(activity);
        // Waits until either the callback has run or an activity has been started for a result;
        // the next line takes that started intent.
        await(() -> done[0] || host.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = host.getNextStartedActivityForResult();

        // The store order is made for the SDK's order; the picker gets the server's pay ways (paypal dropped).
        JsonObject order = server.state.storeOrders.values().iterator().next();
        assertEquals(onlyOrder().id, order.get("cpOrderId").getAsString());
        JSONObject json = new JSONObject(picker.intent.getStringExtra("json"));
        assertEquals(order.get("transactionId").getAsString(), json.getString("dTransactionId"));
        JSONArray ways = json.getJSONArray("payway");
        // The picker must get three ways, in this order: alipay, wechat, googlepay.
        assertEquals(3, ways.length());
        assertEquals("alipay", ways.getJSONObject(0).getString("name"));
        assertEquals("wechat", ways.getJSONObject(1).getString("name"));
        assertEquals("googlepay", ways.getJSONObject(2).getString("name"));

        // Only googlepay's channel is in the build: the others fail to load and are left out; with one
        // left, the picker pays through it at once, and nobody pays Google Play here.
        PaymentPickerActivity screen = Robolectric.buildActivity(PaymentPickerActivity.class, picker.intent).setup().get();
        // The picker finishes by itself once it is left with one channel, so isFinishing signals
        // that its result intent has been set.
        await(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("googlepay", result.getStringExtra("payType"));
        // The host hands the result to the SDK, as GameActivity does.
        FCSDK.onActivityResult(activity, picker.requestCode, shadowOf(screen).getResultCode(), result);
        await(() -> done[0]);
        // The purchase still ends USER_CANCEL because nothing was paid, and the store order's
        // status reads 1 afterwards.
        assertEquals(FCSDKErrorCode.USER_CANCEL.getErrorCode(), error[0].getErrorCode());
        assertEquals(1, order.get("status").getAsInt());
    }

    @Test
    public void aFacebookShareReportsBack() throws Exception {
        // A Facebook link share with only a URL set.
        ShareObject shareObject = new ShareObject();
        shareObject.shareType = ShareObject.SHARE_TYPE_FACEBOOK;
        shareObject.contentType = ShareObject.SHARE_CONTENT_LINK;
        shareObject.shareUrl = "https://example.org/game";
        FCSDKError[] error = new FCSDKError[1];
        FCSDK.share(activity, shareObject, (e, result) -> error[0] = e);
        // Waits only for a non-null error, so a share that completed with a null error would end
        // in the timeout assertion.
        await(() -> error[0] != null);
        // No Facebook app in the stand-in: the provider says it cannot show its dialog.
        assertEquals(FCSDKErrorCode.SYSTEM_ERROR.getErrorCode(), error[0].getErrorCode());
    }
}
