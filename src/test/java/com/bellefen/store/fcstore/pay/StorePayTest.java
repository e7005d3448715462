package com.bellefen.store.fcstore.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bellefen.fcsdk.sdk.Capabilities;
import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.internal.EventTracker;
import com.bellefen.fcsdk.sdk.internal.ServiceHub;
import com.bellefen.fcsdk.sdk.internal.SessionManager;
import com.bellefen.fcsdk.server.StandInServer;
import com.bellefen.fcsdk.server.StandInSetting;
import com.bellefen.fcsdk.server.State;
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
 * A purchase with the shipped store type (DSTORE) goes through the store's pay provider: the store
 * order on the server stand-in, the payment picker with the server's pay ways, and the chosen pay
 * channel, absent here, ending the purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePayTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        SessionManager.instance = null;
        ServiceHub.instance = null;
        EventTracker.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Capabilities.getInstance().init(activity.getApplication());
        StandInSetting.pointSdkAt(server, activity.getApplication());
        State.Session session = server.state.newSession(server.state.newUser().id);
        FCSDKUser user = new FCSDKUser();
        user.setFCSDKUserId(session.userId);
        SessionManager.getInstance().user = user;
        SessionManager.getInstance().accessToken = session.accessToken;
        EventTracker.getInstance().initSdkProviders(activity, null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void aPurchaseWhosePayChannelIsAbsentEndsAsPurchaseError() throws Exception {
        Product product = new Product("gem_60", "60 Gems", new BigDecimal("6"), "CNY", null, null, null, null, null, null, null, null, 0);
        FCSDKError[] error = new FCSDKError[1];
        boolean[] done = new boolean[1];
        FCSDK.purchase(activity, product, "zone-1", "zone-1", e -> {
            error[0] = e;
            done[0] = true;
        });
        ShadowActivity host = shadowOf(activity);
        await(() -> done[0] || host.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = host.getNextStartedActivityForResult();

        // The store order is made for the SDK's order; the picker gets the server's pay ways (paypal dropped).
        JsonObject order = server.state.storeOrders.values().iterator().next();
        assertEquals(server.state.orders.keySet().iterator().next(), order.get("cpOrderId").getAsString());
        JSONObject json = new JSONObject(picker.intent.getStringExtra("json"));
        assertEquals(order.get("transactionId").getAsString(), json.getString("dTransactionId"));
        JSONArray ways = json.getJSONArray("payway");
        assertEquals(2, ways.length());
        assertEquals("alipay", ways.getJSONObject(0).getString("name"));
        assertEquals("wechat", ways.getJSONObject(1).getString("name"));

        // Neither channel is in the build: each fails to load, the picker lists none, paying fails.
        PaymentPickerActivity screen = Robolectric.buildActivity(PaymentPickerActivity.class, picker.intent).setup().get();
        FCResources res = FCResources.getInstance(screen);
        screen.findViewById(res.getId("submit_button")).performClick();
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // The host hands the result to the SDK, as GameActivity does.
        FCSDK.onActivityResult(activity, picker.requestCode, shadowOf(screen).getResultCode(), result);
        await(() -> done[0]);
        assertEquals(FCSDKErrorCode.PURCHASE_ERROR.getErrorCode(), error[0].getErrorCode());
        assertEquals(10, order.get("status").getAsInt());
    }
}
