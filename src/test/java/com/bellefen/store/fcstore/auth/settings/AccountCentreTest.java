/*
 * Drives the account centre (AccountDialog) against a StoreTestServer. openAccountCentre serves a
 * user-info reply holding the given items, shows the centre and waits for its grid adapter.
 * tapItem then clicks a grid row and keeps the dialog that opens, and type and tap act on that
 * dialog, so the three have to be called in that order. One test sets a password, the other binds
 * an email, and each also shows a local check that stops the request.
 */
package com.bellefen.store.fcstore.auth.settings;

import static com.bellefen.store.StoreTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.store.StoreTestServer;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.settings.email.BindEmailDialog;
import com.bellefen.store.fcstore.auth.settings.password.SetPasswordDialog;
import com.bellefen.store.fcstore.auth.utils.AccountUtils;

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

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    private Activity activity;
    private StoreTestServer server;
    private FCResources res;
    /**
     * The account item grid of the open centre, set by openAccountCentre.
     */
    private GridView grid;
    /**
     * The dialog opened by the last tapItem; type and tap act on it.
     */
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new StoreTestServer(activity);
        res = FCResources.getInstance(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordIsSetFromTheAccountCentre() throws Exception {
        // A single password item with status 0; once a password is set, its name changes to the
        // bound text.
        openAccountCentre("{\"itemCode\":\"password\",\"status\":0}");
        tapItem(0);
        assertTrue(dialog instanceof SetPasswordDialog);

        type("id_settings_set_pwd_input_et", "abc12345");
        // The confirmation differs in its last character, so the dialog refuses with the not-equal
        // toast.
        type("id_settings_set_pwd_confirm_et", "abc12346");
        tap("id_settings_set_pwd_confirm_btn");
        assertEquals(res.getString("settings_set_pwd_error_not_equal"), ShadowToast.getTextOfLatestToast());
        type("id_settings_set_pwd_confirm_et", "abc12345");
        // The route is added only after the mismatch is refused, and the matching confirmation is
        // sent with it.
        server.on("/user/password", 200, "{\"code\":200}");
        tap("id_settings_set_pwd_confirm_btn");
        await(() -> res.getString("settings_set_pwd_msg_success").equals(ShadowToast.getTextOfLatestToast()));
        // The request to /user/password carries type 0.
        assertEquals(0, new JSONObject(server.bodies.get("/user/password")).getInt("type"));
        // A successful set updates item 0 of the grid, so its display name becomes the bound text.
        AccountResult.Item password = (AccountResult.Item) grid.getAdapter().getItem(0);
        assertEquals(res.getString("settings_account_info_item_password_bound"), AccountUtils.getItemNameString(activity, password));
    }

    @Test
    public void emailIsBoundWithItsCode() throws Exception {
        // Two items, password at position 0 and email at position 1.
        openAccountCentre("{\"itemCode\":\"password\",\"status\":1},{\"itemCode\":\"email\",\"status\":0}");
        tapItem(1);
        assertTrue(dialog instanceof BindEmailDialog);

        // "player@" fails the email check, so no code is requested.
        type("id_settings_bind_email_email_et", "player@");
        tap("id_settings_bind_email_verify_code_btn");
        assertEquals(res.getString("settings_bind_email_error_invalid_email"), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("/account/verifyemail"));

        server.on("/account/verifyemail", 200, "{\"status\":200}");
        type("id_settings_bind_email_email_et", "player@example.com");
        tap("id_settings_bind_email_verify_code_btn");
        await(() -> res.getString("settings_common_send_verify_msg_success").equals(ShadowToast.getTextOfLatestToast()));

        server.on("/user/bind/email", 200, "{\"code\":200}");
        type("id_settings_bind_email_verify_code_et", "654321");
        tap("id_settings_bind_email_confirm_btn");
        await(() -> res.getString("settings_bind_email_msg_success").equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = new JSONObject(server.bodies.get("/user/bind/email"));
        assertEquals("player@example.com", sent.getString("account"));
        assertEquals("654321", sent.getString("verifyCode"));
        // The bind dialog closes after a successful bind.
        assertFalse(dialog.isShowing());
    }

    private void openAccountCentre(String items) {
        // The items string is spliced into the itemList array, so callers pass JSON objects
        // separated by commas with no brackets.
        server.on("/user/info/v2", 200, "{\"userInfo\":{\"userId\":\"1001\",\"visible\":true},\"itemList\":[" + items + "]}");
        new AccountDialog(activity).show();
        Dialog centre = ShadowDialog.getLatestDialog();
        grid = centre.findViewById(res.getId("bellefen_store_account_gridview"));
        // The adapter is set only after the user-info reply comes back.
        await(() -> grid.getAdapter() != null);
    }

    private void tapItem(int position) {
        // Runs whatever the centre has posted for the next 2 s of looper time before the row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The row's position is also passed as its id.
        grid.performItemClick(null, position, position);
        dialog = ShadowDialog.getLatestDialog();
    }

    private void type(String id, String text) {
        ((EditText) dialog.findViewById(res.getId(id))).setText(text);
    }

    private void tap(String id) {
        dialog.findViewById(res.getId(id)).performClick();
        // Runs the work the click posts, so toasts and dialog changes are in place before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
