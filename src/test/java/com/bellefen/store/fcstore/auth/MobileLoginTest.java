/*
 * Exercises the mobile-number login dialog against a StoreTestServer. setUp opens the dialog
 * through LoginEntryManager and keeps it in dialog. The helpers type and tap find views in that
 * dialog by resource name, and tap also idles the main looper so work posted by the click runs
 * before the asserts. One test sends a code, checks the request body and the resend countdown,
 * then submits. The other test shows that a bad number or code is refused locally.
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
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.store.StoreTestServer;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.fcstore.auth.login.LoginEntryManager;
import com.bellefen.store.fcstore.auth.login.mobile.MobileLoginDialog;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {
    private StoreTestServer server;
    private FCResources res;
    private Dialog dialog;
    /**
     * result[0] is the login method and result[1] the credential JSON; both stay null unless
     * onSuccess runs, because error and cancel are ignored.
     */
    private final String[] result = new String[2];

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new StoreTestServer(activity);
        res = FCResources.getInstance(activity);
        LoginEntryManager.getInstance().showLoginDialog(activity, "mobile", null, new LoginCallBack() {
            @Override
            public void onSuccess(String loginMethod, String credential) {
                result[0] = loginMethod;
                result[1] = credential;
            }

            @Override
            public void onError(FCStoreError error) {
            }

            @Override
            public void onCancel() {
            }
        }, null);
        // The dialog that showLoginDialog just opened is the latest shown, so this test can hold
        // on to it.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MobileLoginDialog);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void codeIsSentThenTheNumberAndCodeLogIn() throws Exception {
        // The reply is registered before the tap, so the request the button sends finds it.
        server.on("/account/verifycode", 200, "{\"status\":\"1\"}");
        type("mobile_input", "13812345678");
        tap("code_button");
        // The success toast appears only once the reply is handled on the main looper, so this
        // polls for it.
        await(() -> res.getString("bellefen_store_auth_mobile_send_verify_success").equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = new JSONObject(server.bodies.get("/account/verifycode"));
        assertEquals("13812345678", sent.getString("phone"));
        // Only the number was typed, so the area id of 86 is what the dialog fills in by itself.
        assertEquals(86, sent.getInt("areaId"));
        TextView codeButton = dialog.findViewById(res.getId("code_button"));
        assertFalse(codeButton.isEnabled());
        // Right after sending, the button is disabled and shows the resend label formatted with
        // 60.
        assertEquals(res.getString("bellefen_store_auth_mobile_text_verification_resend", 60), codeButton.getText().toString());

        type("code_input", "123456");
        tap("submit_button");
        assertEquals("mobile", result[0]);
        String credential = new JSONObject(result[1]).getString("credential");
        // The credential is the Base64 of "number,code" in UTF-8, so "13812345678" and "123456"
        // decode to "13812345678,123456".
        assertEquals("13812345678,123456", new String(Base64.decode(credential, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void badNumberOrCodeIsRefusedBeforeAnyRequest() {
        // A five-digit number fails the phone check before any request is made.
        type("mobile_input", "12345");
        tap("code_button");
        assertEquals(res.getString("bellefen_store_auth_mobile_error_invalid_phone_number"), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("/account/verifycode"));

        type("mobile_input", "13812345678");
        // The number is valid this time, so the toast can only come from the four-digit code
        // failing its check.
        type("code_input", "1234");
        tap("submit_button");
        assertEquals(res.getString("bellefen_store_auth_mobile_error_invalid_verification_code"), ShadowToast.getTextOfLatestToast());
        assertEquals(null, result[0]);
    }

    private void type(String id, String text) {
        ((EditText) dialog.findViewById(res.getId(id))).setText(text);
    }

    private void tap(String id) {
        dialog.findViewById(res.getId(id)).performClick();
        // The click may post work to the main looper; idling runs it, so toasts and callbacks are
        // in place for the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
