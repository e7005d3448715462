/*
 * Checks MenuBarController, the singleton behind the floating menu-bar popup. The first test opens
 * the bar through FCAuthProvider.showMenuBar, with a menubar reply listing two items and an
 * AgreementInterface that records the agreement type. It then opens the menu and picks items from
 * it by their text. The second test shows the bar directly and drives onPause, onResume and hide.
 * Because the controller and its agreement interface are static, tearDown destroys the controller
 * for the activity and clears the interface so nothing carries over into the next test.
 */
package com.bellefen.store.fcstore.menubar;

import static com.bellefen.store.StoreTestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.store.StoreTestServer;
import com.bellefen.store.fcstore.auth.FCAuthProvider;
import com.bellefen.store.fcstore.auth.settings.AccountDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {
    private Activity activity;
    private StoreTestServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new StoreTestServer(activity);
    }

    @After
    public void tearDown() {
        MenuBarController.get().onDestroy(activity);
        MenuBarController.setAgreementInterface(null);
        server.stop();
    }

    @Test
    public void menuBarOffersTheConfiguredItems() {
        // Display is off by default, and the menu lists account and privacy agreement.
        server.on("/menubar/info", 200, "{\"display\":false,\"menuList\":[\"account\",\"privacy_agreement\"]}");
        server.on("/user/info/v2", 200, "{\"itemList\":[{\"itemCode\":\"logout\"}]}");
        // Stays -1 until showAgreement(Context, int) is called.
        int[] agreement = {-1};
        MenuBarController.setAgreementInterface(new MenuBarController.AgreementInterface() {
            @Override
            public boolean agreementAvailable() {
                return true;
            }

            @Override
            public void showAgreement(Context context, int type) {
                agreement[0] = type;
            }

            @Override
            public void showAgreement(Context context, String url) {
            }
        });
        new FCAuthProvider(activity, "{}").showMenuBar(activity);
        // The bar's popup appears only after the menubar reply is handled, so this polls for it.
        await(() -> latestPopup() != null && latestPopup().isShowing());
        // isDisplayByDefault follows the reply's "display": false.
        assertEquals(false, MenuBarController.get().isDisplayByDefault(activity));
        View bar = latestPopup().getContentView();

        // Clicking the bar opens a new popup whose children are the menu entries.
        bar.performClick();
        ViewGroup menu = (ViewGroup) latestPopup().getContentView();
        // One child for each of the two menuList entries.
        assertEquals(2, menu.getChildCount());
        FCResources res = FCResources.getInstance(activity);
        click(menu, res.getString("bellefen_store_menubar_button_privacy_agreement_text"));
        // Choosing the privacy agreement calls showAgreement with type 0.
        assertEquals(0, agreement[0]);

        // The bar is clicked again to bring up a menu popup before choosing account.
        bar.performClick();
        click((ViewGroup) latestPopup().getContentView(), res.getString("bellefen_store_menubar_button_account_text"));
        // The account dialog is shown by work posted to the main looper, so the looper is idled
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountDialog);
    }

    @Test
    public void pausedBarComesBackButAHiddenOneDoesNot() {
        server.on("/menubar/info", 200, "{\"display\":true}");
        MenuBarController.get().show(activity);
        await(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow bar = latestPopup();
        // onPause hides the same popup instance instead of replacing it.
        MenuBarController.get().onPause();
        assertFalse(bar.isShowing());
        MenuBarController.get().onResume();
        // onResume shows the bar again through posted work, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isShowing());
        // After hide, onResume does not bring the bar back.
        MenuBarController.get().hide(activity, false);
        MenuBarController.get().onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShowing());
    }

    private static PopupWindow latestPopup() {
        // The latest popup shown anywhere in the application, whichever window opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(ViewGroup menu, String text) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // contentEquals is used because getText returns a CharSequence, not always a String.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
                return;
            }
        }
        // text is not null here, so this always fails the test with a message naming the missing
        // item.
        assertNull("no item " + text, text);
    }
}
