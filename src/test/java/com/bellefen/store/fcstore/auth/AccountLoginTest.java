/*
 * Drives the store's account login dialogs in landscape against StoreTestServer, from the login
 * picker to the credential handed back to the SDK. setUp clears saved history and registers the
 * /initV2 login list and a hidden menu bar for the calls the login flow makes. Tests open dialogs
 * either through FCAuthProvider.getStoreCredential, which shows the picker, or directly through
 * LoginEntryManager, then fill fields by resource name and click submit. Results are read from the
 * OnGetCredential callback, Session, HistoryUtils, the latest toast and the bodies the server
 * recorded.
 */
package com.bellefen.store.fcstore.auth;

import static com.bellefen.store.StoreTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.bellefen.http.okhttp.session.Session;
import com.bellefen.store.StoreTestServer;
import com.bellefen.store.common.callback.OnGetCredential;
import com.bellefen.store.fcstore.auth.history.HistoryBean;
import com.bellefen.store.fcstore.auth.history.HistoryUtils;
import com.bellefen.store.fcstore.auth.login.LoginEntryManager;
import com.bellefen.store.fcstore.auth.login.LoginPickerBar;
import com.bellefen.store.fcstore.auth.login.account.AccountLoginDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The land qualifier makes Robolectric inflate the landscape layouts of the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AccountLoginTest {
    private Activity activity;
    private StoreTestServer server;
    private FCResources res;

    @Before
    public void setUp() throws Exception {
        // A bare Activity hosts the dialogs and gives StoreTestServer the context it needs to
        // repoint the store domain.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new StoreTestServer(activity);
        res = FCResources.getInstance(activity);
        // Saving null clears history left by an earlier test, so the size check below counts only
        // this login.
        HistoryUtils.saveHistories(activity, null);
        // pwd has priority 1 and mobile priority 2; the test later picks the pwd entry by its
        // label.
        server.on("/initV2", 200, "{\"loginList\":[{\"loginName\":\"pwd\",\"priority\":1},{\"loginName\":\"mobile\",\"priority\":2}]}");
        server.on("/menubar/info", 200, "{\"display\":false}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountLoginHandsTheCredentialToTheSdkAndIsKeptInHistory() throws Exception {
        // A successful reply: access token store-at and openId 1001, which the assertions trace
        // into the credential, Session and history.
        server.on("/account/login", 200,
                "{\"accessToken\":\"store-at\",\"ssoToken\":\"sso-1\",\"newUserFlag\":true,\"userInfo\":{\"openId\":1001,\"mid\":7}}");
        // got[0] holds the login method JSON, or "error" plus the code from onError, so a failure
        // also ends the wait and then fails the JSON parse below.
        String[] got = new String[2];
        new FCAuthProvider(activity, "{}").getStoreCredential(activity, new OnGetCredential() {
            @Override
            public void onGetToken(String loginMethodJson, String credentialJson) {
                got[0] = loginMethodJson;
                got[1] = credentialJson;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                got[0] = "error " + errorCode;
            }
        });
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginPickerBar);
        // Picks the password method by its visible label, which is resolved from the resources.
        click(ShadowDialog.getLatestDialog(), res.getString("bellefen_store_auth_login_type_pwd"));
        await(() -> ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);

        submit(ShadowDialog.getLatestDialog(), "player@example.com", "secret12");
        // The request and its reply cross threads, and the wait ends when either callback fires.
        await(() -> got[0] != null);

        assertEquals("pwd", new JSONObject(got[0]).getString("from"));
        JSONObject credential = new JSONObject(got[1]);
        assertEquals("1001", credential.getJSONObject("credential").getString("openId"));
        assertEquals("store-at", credential.getString("dToken"));
        // The store access token is passed on as dToken and is also kept in the Session singleton.
        assertEquals("store-at", Session.getInstance().getStoreAccessToken());
        String sent = server.bodies.get("/account/login");
        assertTrue(sent.contains("player@example.com"));
        // The account is in the request body but the password is not sent as typed.
        assertFalse(sent.contains("secret12"));

        List<HistoryBean> history = HistoryUtils.getHistories(activity);
        // A single entry that holds the account, the method and the openId as FC id.
        assertEquals(1, history.size());
        assertEquals("player@example.com", history.get(0).getAccount());
        assertEquals("pwd", history.get(0).getLoginMethod());
        assertEquals("1001", history.get(0).getFCId());
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedBeforeAnyRequest() {
        Dialog dialog = showAccountDialog();
        // An account of a single space is refused as empty.
        submit(dialog, " ", "secret12");
        assertEquals(res.getString("bellefen_store_auth_account_account_empty"), ShadowToast.getTextOfLatestToast());
        submit(dialog, "player@example.com", "");
        assertEquals(res.getString("bellefen_store_auth_account_password_empty"), ShadowToast.getTextOfLatestToast());
        // Both refusals come from local checks: no /account/login request was recorded.
        assertFalse(server.requests.contains("/account/login"));
    }

    @Test
    public void refusedLoginShowsTheMessageOfItsCode() {
        // Code 403 in both the status and the body; the expected toast is the string resource
        // named after that code.
        server.on("/account/login", 403, "{\"code\":403}");
        Dialog dialog = showAccountDialog();
        submit(dialog, "player@example.com", "wrong123");
        String expected = res.getString("bellefen_store_auth_account_err_msg_credential_failed_403");
        // Waits for the toast, because the reply arrives asynchronously.
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
    }

    /** The dialog a history entry opens, reporting to the provider's login callback. */
    private Dialog showAccountDialog() {
        FCAuthProvider provider = new FCAuthProvider(activity, "{}");
        // Opens the pwd dialog without the picker and reports to the provider's loginCallBack. The
        // dialog is showing on return, which the following getLatestDialog relies on.
        LoginEntryManager.getInstance().showLoginDialog(activity, "pwd", null, provider.loginCallBack, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccountLoginDialog);
        return dialog;
    }

    private void submit(Dialog dialog, String account, String password) {
        ((EditText) dialog.findViewById(res.getId("account_input"))).setText(account);
        ((EditText) dialog.findViewById(res.getId("password_input"))).setText(password);
        dialog.findViewById(res.getId("submit_button")).performClick();
        // Idles the main looper after the click so the local checks and their toasts have run
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view whose text is text, or its nearest clickable parent. */
    static void click(Dialog dialog, String text) {
        // Searches the whole window tree, so text in any nested layout is found.
        View view = find(dialog.getWindow().getDecorView(), text);
        // A label is often a plain TextView inside a clickable row, so walking up the parents
        // reaches the view that has the listener.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue("no clickable " + text, view != null);
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares against the CharSequence the TextView holds, which may be styled,
        // without converting it to a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order, so if the text occurs twice the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
