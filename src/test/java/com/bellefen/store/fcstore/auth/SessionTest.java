/*
 * Exercises FCAuthProvider's session handling after a password login, with a StoreTestServer
 * serving the routes. setUp resets the histories, records the current account, and passes
 * LOGIN_REPLY through loginBackToSdk to set up the session. Each test then builds a fresh
 * FCAuthProvider and either calls getStoreCredential while /account/login answers 200 or 403, or
 * calls logout. The OnGetCredential callback records the login method JSON or "error <code>" in
 * got[0].
 */
package com.bellefen.store.fcstore.auth;

import static com.bellefen.store.StoreTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.http.okhttp.session.Session;
import com.bellefen.store.StoreTestServer;
import com.bellefen.store.common.callback.OnGetCredential;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.fcstore.auth.history.HistoryUtils;
import com.bellefen.store.fcstore.auth.history.LoginHistoryDialog;
import com.bellefen.store.fcstore.auth.utils.AuthUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * After a login the store keeps its sso token and history: the next start logs in with the token,
 * a refused token leads to the history dialog, and logout clears the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * A login reply with an access token and the sso token "sso-1", which the next start has to
     * send back.
     */
    private static final String LOGIN_REPLY =
            "{\"accessToken\":\"store-at\",\"ssoToken\":\"sso-1\",\"userInfo\":{\"openId\":1001,\"mid\":7}}";
    private Activity activity;
    private StoreTestServer server;
    private final String[] got = new String[1];
    private final OnGetCredential credential = new OnGetCredential() {
        @Override
        public void onGetToken(String loginMethodJson, String credentialJson) {
            got[0] = loginMethodJson;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            got[0] = "error " + errorCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new StoreTestServer(activity);
        // The init reply lists only the pwd login, and the menu bar info reply turns display off.
        server.on("/initV2", 200, "{\"loginList\":[{\"loginName\":\"pwd\"}]}");
        server.on("/menubar/info", 200, "{\"display\":false}");
        // Resets the stored histories before the login below, so the history dialog later shows
        // this test's account.
        HistoryUtils.saveHistories(activity, null);
        // An earlier store init in the process may have turned inherit login on, which hides the history.
        AuthUtils.setInheritLoginEnabled(false);
        // The account name set here is what the history dialog later shows in account_text.
        FCAuthProvider.mCurrentAccount = "player@example.com";
        new FCAuthProvider(activity, "{}").loginBackToSdk("pwd", LOGIN_REPLY, activity, credential);
        // The login in setUp may have called the callback, so the slot is cleared and each test
        // sees only its own call.
        got[0] = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nextStartLogsInWithTheSavedToken() throws Exception {
        server.on("/account/login", 200, LOGIN_REPLY);
        new FCAuthProvider(activity, "{}").getStoreCredential(activity, credential);
        await(() -> got[0] != null);
        // A "from" of "sso" shows that the credential came from the saved token.
        assertEquals("sso", new JSONObject(got[0]).getString("from"));
        JSONObject sent = new JSONObject(server.bodies.get("/account/login"));
        // The request's credential field is itself a JSON string, so it is parsed a second time to
        // reach the saved token.
        assertEquals("sso-1", new JSONObject(sent.getString("credential")).getString("credential"));
    }

    @Test
    public void refusedTokenLeadsToTheHistoryOfAccountsWhichLogsIn() throws Exception {
        // A 403 refuses the saved token, which sends the provider to the history dialog.
        server.on("/account/login", 403, "{\"code\":403}");
        new FCAuthProvider(activity, "{}").getStoreCredential(activity, credential);
        // The dialog comes up only after the refused reply is handled, so this polls for it.
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginHistoryDialog);
        FCResources res = FCResources.getInstance(activity);
        TextView account = ShadowDialog.getLatestDialog().findViewById(res.getId("account_text"));
        assertEquals("player@example.com", account.getText().toString());

        // The route is answered with success again before the tap, so the history entry's login
        // goes through.
        server.on("/account/login", 200, LOGIN_REPLY);
        ShadowDialog.getLatestDialog().findViewById(res.getId("submit_button")).performClick();
        await(() -> got[0] != null);
        assertEquals("sso", new JSONObject(got[0]).getString("from"));
    }

    @Test
    public void logoutClearsTheSession() {
        String[] logout = new String[1];
        FCAuthProvider provider = new FCAuthProvider(activity, "{}");
        // The listener keeps the string that logout reports.
        provider.setOnLogoutListener(activity, result -> logout[0] = result);
        provider.logout(activity);
        assertEquals("logout success", logout[0]);
        assertNull(FCStoreUtils.getSsoToken(activity));
        assertNull(Session.getInstance().getStoreAccessToken());
        assertNull(FCAuthProvider.mCurrentAccount);
        // The session is cleared (sso token, store access token, current account), but the history
        // still has an entry.
        assertTrue(HistoryUtils.hasHistory(activity));
    }
}
