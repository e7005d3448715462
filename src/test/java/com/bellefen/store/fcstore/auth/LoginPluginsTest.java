/*
 * Drives LoginManager's plugin logins under Robolectric and checks what reaches one LoginCallBack.
 * Before each test, setUp builds an activity and initialises the LoginManager singleton with it.
 * The callback writes the success result, "error <type>" or "cancel" into got[0], so a test reads
 * one slot, and null there means no callback has fired. The facebook test waits for an
 * asynchronous error, while the oneClick test first backs out of the security alert and then goes
 * through it.
 */
package com.bellefen.store.fcstore.auth;

import static com.bellefen.store.StoreTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.fcstore.auth.facebook.FacebookLoginProvider;
import com.bellefen.store.fcstore.auth.oneclick.AccountSecurityAlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The third-party login plugins LoginManager loads by name: facebook and oneClick.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPluginsTest {
    private Activity activity;
    /**
     * A one-element array, so the anonymous callback can write to it from inside; it stays null
     * until a callback fires.
     */
    private final String[] got = new String[1];
    private final LoginCallBack callBack = new LoginCallBack() {
        @Override
        public void onSuccess(String loginMethod, String result) {
            got[0] = result;
        }

        @Override
        public void onError(FCStoreError error) {
            got[0] = "error " + error.getErrorType();
        }

        @Override
        public void onCancel() {
            got[0] = "cancel";
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().init(activity);
    }

    @Test
    public void facebookLoginReportsTheFacebookError() {
        assertTrue(LoginManager.getInstance().getLoginProvider("facebook") instanceof FacebookLoginProvider);
        LoginManager.getInstance().login(activity, "facebook", callBack);
        // The facebook provider reports later, not during login(), so this polls until the
        // callback has written the slot.
        await(() -> got[0] != null);
        assertEquals("error STORE_AUTH_ERROR", got[0]);
    }

    @Test
    public void oneClickWithoutADeviceIdAsksFirstThenLogsInWithTheInstallsId() throws Exception {
        FCResources res = FCResources.getInstance(activity);
        LoginManager.getInstance().login(activity, "oneClick", callBack);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AccountSecurityAlertDialog);
        alert.findViewById(res.getId("back_button")).performClick();
        assertFalse(alert.isShowing());
        // Backing out of the alert fires none of the three callbacks, so the slot is still null.
        assertNull(got[0]);

        // The alert is shown again on the second call and accepted this time; no server runs here,
        // and the result is read right after the click without waiting.
        LoginManager.getInstance().login(activity, "oneClick", callBack);
        ShadowDialog.getLatestDialog().findViewById(res.getId("continue_button")).performClick();
        JSONObject login = new JSONObject(got[0]);
        assertEquals("oneClick", login.getString("loginMethod"));
        // The credential, decoded with MD5.decodeFromBase64, must equal the install's UUID from
        // FCStoreUtils followed by a single '.'.
        assertEquals(FCStoreUtils.getUUID(activity) + ".", MD5.decodeFromBase64(login.getString("credential")));
    }
}
