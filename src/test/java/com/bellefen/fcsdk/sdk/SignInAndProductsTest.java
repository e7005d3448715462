/*
 * Drives the public FCSDK entry points end to end against a local server started by StandInServer,
 * using Robolectric for the Android side. setUp resets every SDK singleton, points the SDK at the
 * server and runs init. Every EventHandler callback is recorded in events, and tests poll that
 * list with await. signIn clicks through the store module's dialogs and returns the user from
 * onSignInComplete. The tests then read server.state to compare what the SDK reports with what the
 * server recorded.
 */
package com.bellefen.fcsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.fcsdk.sdk.internal.EventTracker;
import com.bellefen.fcsdk.sdk.internal.ServiceHub;
import com.bellefen.fcsdk.sdk.internal.SessionManager;
import com.bellefen.fcsdk.server.StandInServer;
import com.bellefen.fcsdk.server.StandInSetting;
import com.bellefen.fcsdk.server.State;
import com.bellefen.store.fcstore.menubar.MenuBarController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK against the server stand-in, with the shipped config's store type (DSTORE): init, a
 * sign-in through the store module's login screen, the product list, and a refused request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SignInAndProductsTest {
    /**
     * Started afresh for each test in setUp and stopped in tearDown.
     */
    private StandInServer server;
    private Activity activity;
    /**
     * One entry per handler callback in arrival order: method name, first argument, second
     * argument or null. The list is copy-on-write because callbacks may be added from SDK threads
     * while the test thread reads it.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // These singletons would otherwise carry a session, services and tracking from an earlier
        // test in the same process.
        SessionManager.instance = null;
        ServiceHub.instance = null;
        EventTracker.instance = null;
        // FCSDK keeps the state of its first init for the process; each test starts its own.
        Field sdkInternal = FCSDK.class.getDeclaredField("sdkInternal");
        sdkInternal.setAccessible(true);
        sdkInternal.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run before FCSDK.init so that init's first requests reach the local server.
        StandInSetting.pointSdkAt(server, activity.getApplication());

        // A dynamic proxy records every EventHandler method without naming each one, so callbacks
        // added to the interface are captured too.
        FCSDK.init(activity, (FCSDK.EventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FCSDK.EventHandler.class}, (p, method, args) -> {
                    events.add(new Object[]{method.getName(), args[0], args.length > 1 ? args[1] : null});
                    return null;
                }));
        // onInitComplete's second slot is its error, so null means init succeeded.
        await(() -> event("onInitComplete") != null);
        assertNull(event("onInitComplete")[1]);
    }

    @After
    public void tearDown() {
        // Releases the menu bar and agreement hook that the SDK installed on this activity, so
        // they do not leak into the next test.
        MenuBarController.get().onDestroy(activity);
        MenuBarController.setAgreementInterface(null);
        server.stop();
    }

    /**
     * Returns the earliest matching event, so a second callback of the same name is never seen
     * here.
     */
    private Object[] event(String name) {
        for (Object[] e : events) {
            if (e[0].equals(name)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Polls up to 1000 times, idling the main looper each round so that posted callbacks run, with
     * 10 ms sleeps between rounds. That gives roughly ten seconds before the final check fails
     * with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Signs in as a store account with a password, through the store module's login screens. */
    private FCSDKUser signIn() throws Exception {
        // The account keeps its password as MD5.encode2Base64 of the same text that is typed into
        // the dialog below.
        State.Account account = server.state.newAccount();
        account.email = "player@example.com";
        account.password = MD5.encode2Base64("secret12");
        FCResources res = FCResources.getInstance(activity);

        FCSDK.signIn(activity, SignInStoreType.CN);
        await(() -> ShadowDialog.getLatestDialog() != null);
        // Chooses password sign-in on the first login screen by the button's visible text, because
        // that view's id is not looked up here.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), res.getString("bellefen_store_auth_login_type_pwd"));
        shadowOf(Looper.getMainLooper()).idle();
        // Fetched again after the click, so the fields are looked up in whichever dialog is now
        // the latest.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(res.getId("account_input"))).setText("player@example.com");
        ((EditText) dialog.findViewById(res.getId("password_input"))).setText("secret12");
        dialog.findViewById(res.getId("submit_button")).performClick();

        await(() -> event("onSignInComplete") != null);
        assertNull(event("onSignInComplete")[1]);
        // Slot 1 holds the error and slot 2 the signed-in FCSDKUser.
        return (FCSDKUser) event("onSignInComplete")[2];
    }

    /**
     * Walks the tree depth-first and clicks every TextView whose text matches exactly. Each click
     * goes to the nearest ancestor, or the view itself, that has a click listener, so such a
     * listener has to exist on the path to the root.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View view = root;
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void signInThroughTheStoreModuleGivesTheServersUserAndTheStoreAccountItsToken() throws Exception {
        FCSDKUser user = signIn();

        // Only one user and one account exist after a single sign-in, so the first value of each
        // map is the one just made.
        State.User serverUser = server.state.users.values().iterator().next();
        assertEquals(serverUser.id, user.getFCSDKUserId());
        State.Account account = server.state.accounts.values().iterator().next();
        // The server links the user to the store account under the key "DSTORE", storing the
        // account's openId as a string.
        assertEquals(String.valueOf(account.openId), serverUser.links.get("DSTORE"));
        assertTrue(SessionManager.getInstance().isSignedIn());

        // The store's own requests carry the store account's token: its server answers them.
        Object[] bindInfo = new Object[2];
        FCSDK.getAccountBindInfo((error, list) -> {
            bindInfo[0] = error;
            bindInfo[1] = list;
        });
        await(() -> bindInfo[0] != null || bindInfo[1] != null);
        assertNull(bindInfo[0]);
        assertFalse(((List<?>) bindInfo[1]).isEmpty());
    }

    /**
     * No sign-in is needed, because the product list is fetched with init alone.
     */
    @Test
    public void productListJoinsTheServersProductsWithTheStoresDetails() throws Exception {
        Object[] result = new Object[2];
        FCSDK.getProductList(activity, (error, products) -> {
            result[0] = error;
            result[1] = products;
        });
        await(() -> result[0] != null || result[1] != null);

        assertNull(result[0]);
        List<Product> products = (List<Product>) result[1];
        assertEquals(3, products.size());
        Product gems = products.get(1);
        assertEquals("gem_300", gems.getProductId());
        assertEquals("300 Gems", gems.getTitle());
        // compareTo ignores scale, so a price of 30.00 still passes where equals would fail.
        assertEquals(0, new BigDecimal("30").compareTo(gems.getPrice()));
        assertEquals("CNY", gems.getPriceCode());
        assertEquals(300, gems.getExchanged().getPaidAmount());
        assertEquals(30, gems.getExchanged().getFreeAmount());
    }

    @Test
    public void aSessionTheServerEndedReachesTheCallerAsTheSdksError() throws Exception {
        signIn();
        // Ends the one session the sign-in created, so the next authenticated call is refused.
        server.state.endSession(server.state.sessions.values().iterator().next());

        FCSDKError[] error = new FCSDKError[1];
        FCSDK.getIdToken((e, token) -> error[0] = e);
        await(() -> error[0] != null);

        // The refused access token is refreshed once, which the ended session refuses too.
        assertTrue(server.received.contains("POST /fc/auth/user-access-token"));
        // The caller sees a generic SYSTEM_ERROR, while the server's 401 and its code stay
        // available through getInternalError.
        assertEquals(FCSDKErrorCode.SYSTEM_ERROR.getErrorCode(), error[0].getErrorCode());
        assertEquals(401, error[0].getInternalError().getHttpErrorCode());
        assertEquals("UNAUTHORIZED", error[0].getInternalError().getErrorCode());
    }
}
