/*
 * Opens the account dialog through LoginEntryManager for the inherit and pwd methods and checks
 * the requests it sends and the messages it shows against StoreTestServer. The inherit test
 * changes the /account/login reply between attempts on the same dialog, so each server answer is
 * matched to its toast or AccountInheritMessageDialog in turn. The reset test points the dialog
 * field at the ForgetPasswordDialog it opens, so type, tap and text act on whichever dialog is
 * current.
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
import android.widget.EditText;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.store.StoreTestServer;
import com.bellefen.store.fcstore.auth.login.LoginEntryManager;
import com.bellefen.store.fcstore.auth.login.account.ForgetPasswordDialog;
import com.bellefen.store.fcstore.auth.settings.inherit.AccountInheritMessageDialog;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account dialog in its two other uses: login with an inherit code, and the password reset
 * it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class InheritAndForgetPasswordTest {
    private Activity activity;
    private StoreTestServer server;
    private FCResources res;
    /**
     * The dialog the helpers act on; show sets it, and the reset test later replaces it with the
     * reset dialog.
     */
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built after the activity, because it needs a context to repoint the store domain.
        server = new StoreTestServer(activity);
        res = FCResources.getInstance(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void inheritCodeLogsInAndTheServerRefusalsAreExplained() throws Exception {
        show("inherit");
        // HTTP 400 with code 401 in the body; the message is picked by the body code and not by
        // the status.
        server.on("/account/login", 400, "{\"code\":401}");
        login("AB12CD", "pass99");
        await(() -> res.getString("bellefen_store_account_inherit_failed_code_invalid").equals(ShadowToast.getTextOfLatestToast()));

        // Same status but code 402, which is shown as a message dialog instead of a toast.
        server.on("/account/login", 400, "{\"code\":402}");
        login("AB12CD", "pass99");
        await(() -> ShadowDialog.getLatestDialog() instanceof AccountInheritMessageDialog);
        // The view with id content holds the guest-account text.
        assertEquals(res.getString("bellefen_store_account_inherit_failed_guest_account_exists"), text(ShadowDialog.getLatestDialog(), "content"));

        // A successful reply with login_type inherit, which leads to the success message dialog.
        server.on("/account/login", 200, "{\"login_type\":\"inherit\",\"accessToken\":\"at\",\"userInfo\":{\"openId\":5}}");
        login("AB12CD", "pass99");
        await(() -> ShadowDialog.getLatestDialog() instanceof AccountInheritMessageDialog
                && res.getString("bellefen_store_account_inherit_succeed").equals(text(ShadowDialog.getLatestDialog(), "title")));
        // The body's credential field is a JSON string that holds loginMethod and a nested
        // credential string, so each level is parsed to reach the inherit code sent as account.
        JSONObject sent = new JSONObject(new JSONObject(server.bodies.get("/account/login")).getString("credential"));
        assertEquals("inherit", sent.getString("loginMethod"));
        assertEquals("AB12CD", new JSONObject(sent.getString("credential")).getString("account"));
    }

    @Test
    public void passwordResetChecksItsInputAndExplainsAFailure() throws Exception {
        show("pwd");
        // The reset dialog becomes the latest dialog, and the field is reassigned so later type
        // and tap calls reach its fields.
        dialog.findViewById(res.getId("forgot_password_button")).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForgetPasswordDialog);
        type("store_login_forget_pwd_et_mobile", "13812345678");
        type("store_login_forget_pwd_et_verify_code", "123456");
        type("store_login_forget_pwd_et_password", "newpass1");
        // A mismatched confirmation must be caught locally, with a toast and no reset request.
        type("store_login_forget_pwd_et_password_confirm", "newpass2");
        tap("store_login_forget_pwd_btn_submit");
        assertEquals(res.getString("bellefen_store_auth_forgot_password_two_password_not_same"), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("/user/password/reset"));

        // Registered only now, since the earlier attempt never reached the server.
        server.on("/user/password/reset", 403, "{\"code\":403}");
        // Fixing the confirmation is the only change, so the toast that follows comes from the
        // server reply.
        type("store_login_forget_pwd_et_password_confirm", "newpass1");
        tap("store_login_forget_pwd_btn_submit");
        // A 403 is shown as a verification code error.
        await(() -> res.getString("bellefen_store_auth_forgot_password_err_msg_verification_code_error").equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = new JSONObject(server.bodies.get("/user/password/reset"));
        // The account is area code 86 joined straight to the number, with no plus sign or
        // separator.
        assertEquals("86" + "13812345678", sent.getString("account"));
        assertEquals("123456", sent.getString("verifyCode"));
    }

    private void show(String method) {
        // A new provider each time; the dialog is showing on return, as the next line relies on.
        LoginEntryManager.getInstance().showLoginDialog(activity, method, null, new FCAuthProvider(activity, "{}").loginCallBack, null);
        dialog = ShadowDialog.getLatestDialog();
    }

    private void login(String account, String password) {
        type("account_input", account);
        type("password_input", password);
        tap("submit_button");
    }

    private void type(String id, String text) {
        ((EditText) dialog.findViewById(res.getId(id))).setText(text);
    }

    /** A tap a second after the last one: the reset dialog's buttons ignore quicker repeats. */
    private void tap(String id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(res.getId(id)).performClick();
        // Runs whatever the click posted before the test checks toasts or requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Dialog d, String id) {
        // Ids are resolved by name through FCResources, so "content" and "title" mean the message
        // dialog's views of those names.
        return ((TextView) d.findViewById(res.getId(id))).getText().toString();
    }
}
