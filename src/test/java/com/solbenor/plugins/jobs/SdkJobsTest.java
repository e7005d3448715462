package com.solbenor.plugins.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's jobs as the game calls them, against the server stand-in. */
public class SdkJobsTest extends JobTest {

    /** The module config lists AppsFlyer, as a game's does, beside a type this build doesn't know. */
    @Override
    protected String[] settings() {
        return new String[]{"modules.ad [{\"type\":\"NoSuchAd\",\"params\":{}},{\"type\":\"AppsFlyer\",\"params\":{\"appKey\":\"k1\"}}]"};
    }

    /** Sign-in: the user and session getters, an id token for the user, sign-out, and the store's login again. */
    @Test
    public void signInGivesTheUserAndSignOutEndsIt() throws Exception {
        String userId = signIn();
        assertEquals(userId, value("PlatformTool LCXGetUserId"));
        assertEquals(host.server.state.sessions.values().iterator().next().id, value("PlatformTool LCXGetUserSessionId"));

        run("PlatformTool LCXGetIdToken onToken");
        String token = host.message("PlatformTool onToken").substring("PlatformTool onToken ".length());
        assertTrue(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)
                .contains("\"sub\":\"" + userId + "\""));

        run("PlatformTool LCXSignOut");
        assertTrue(host.message("PlatformTool LCXOnSignOutCallBack") != null);
        run("PlatformTool LCXLifeLogin");
        assertScreen("login_picker_btn_text \"Phone\"");
    }

    /** A guest signs in as this device's guest user, the same one again after signing out. */
    @Test
    public void guestSignsInAsTheSameUserAgain() throws Exception {
        agree();
        run("PlatformTool LCXSignInByManual GUEST");
        String done = host.message("PlatformTool LCXOnLoginComplete");
        run("PlatformTool LCXSignOut");
        assertTrue(host.message("PlatformTool LCXOnSignOutCallBack") != null);
        UnityPlayer.messages.clear();
        run("PlatformTool LCXSignInByManual GUEST");
        assertMessage(done);
    }

    /** The account centre lists the account's settings; setting a password there reaches the server. */
    @Test
    public void accountCentreSetsAPassword() throws Exception {
        signIn();
        run("PlatformTool LCXShowAccount", "click Set password", "type id_settings_set_pwd_input_et abc12345",
                "type id_settings_set_pwd_confirm_et abc12345", "click id_settings_set_pwd_confirm_btn");
        assertTrue(host.await(() -> host.server.state.accounts.values().iterator().next().password != null));
    }

    /** The account centre lists every item it handles; Change phone takes the code sent to the current number. */
    @Test
    public void accountCentreChangesThePhone() throws Exception {
        signIn();
        run("PlatformTool LCXShowAccount");
        for (String item : new String[] {"Linked accounts", "Inherit code", "Login management", "Scan code",
                "Privacy Policy", "User Agreement", "Delete account", "Log out"}) {
            assertScreen("\"" + item + "\"");
        }
        run("click Change phone", "click Send code");
        host.await(() -> host.server.state.verifyCodes.containsKey("13800000000"));
        run("type id_settings_modify_mobile_verify_code_et " + host.server.state.verifyCodes.get("13800000000"),
                "type id_settings_modify_mobile_new_et 13900000000", "type id_settings_modify_mobile_new_again_et 13900000000",
                "click id_settings_modify_mobile_confirm_btn");
        assertTrue(host.await(() -> "Phone number changed".equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Account deletion opens the customer-service page in its log-off view; when its script asks
     * for the deletion, the user is signed out and the same phone then makes a new user.
     */
    @Test
    public void accountDeletionOpensTheLogOffPageAndRemovesTheAccount() throws Exception {
        String userId = signIn();
        run("PlatformTool LCXShowAccountCancell");
        assertScreen("[activity CustomerServiceActivity]");
        assertTrue(host.screen(), host.screen().matches("(?s).*cs_web_view web http://127\\.0\\.0\\.1:\\d+/fc/page/cancel\\?.*&logOff=1.*"));
        run("js onAccountCancelled \"\"");
        assertMessage("PlatformTool LCXOnSignOutCallBack The user sign out success");
        run("PlatformTool LCXDefualtLogin", "click confirm_agreements_checkbox_layout", "click Phone",
                "type mobile_input 13800000000", "click Send code");
        host.await(() -> host.server.state.verifyCodes.containsKey("13800000000"));
        UnityPlayer.messages.clear();
        run("type code_input " + host.server.state.verifyCodes.get("13800000000"), "click submit_button");
        String done = host.message("PlatformTool LCXOnLoginComplete");
        assertTrue(done, done != null && !done.endsWith(" " + userId));
    }

    /** Customer service opens its page for the signed-in user; back closes it. */
    @Test
    public void customerServiceOpensItsPage() throws Exception {
        signIn();
        run("PlatformTool LCXShowCS");
        assertScreen("[activity CustomerServiceActivity]");
        assertTrue(host.screen(), host.screen().matches("(?s).*cs_web_view web http://127\\.0\\.0\\.1:\\d+/fc/page/cs\\?.*&type=0\\n.*"));
        run("back");
        assertFalse(host.screen().contains("CustomerServiceActivity"));
    }

    /** Agreements: "1" shows the user agreement, anything else the privacy policy. */
    @Test
    public void agreementsOpenInTheBrowser() throws Exception {
        agree();
        run("PlatformTool LCXShowPrivate 1");
        assertScreen("/fc/page/user?");
        run("click fcsdk_web_browser_close_icon", "PlatformTool LCXShowPrivate 2");
        assertScreen("/fc/page/privacy?");
    }

    /** The menu bar comes with sign-in, hides and shows again, and opens its items. */
    @Test
    public void menuBarHidesShowsAndOpensItsItems() throws Exception {
        signIn();
        assertScreen("MenuBarView button");
        run("PlatformTool HideMenubar");
        assertFalse(host.screen().contains("MenuBarView"));
        run("PlatformTool ShowMenubar", "click MenuBarView");
        assertScreen("TextView \"Support\"");
    }

    /** With the server's menu bar config "display": false, sign-in leaves the bar hidden until the game shows it. */
    @Test
    public void menuBarHiddenByTheServerShowsWhenAsked() throws Exception {
        host.set("menubar.display", "false");
        signIn();
        host.settle();
        assertFalse(host.screen().contains("MenuBarView"));
        run("PlatformTool ShowMenubar");
        assertScreen("MenuBarView button");
    }

    /**
     * Products: the list is cached by id; a purchase goes through the store's payment to its one pay
     * channel, Google Play, which nobody pays here: the store cancels the order.
     */
    @Test
    public void productsAndPurchase() throws Exception {
        signIn();
        run("PlatformTool LCXPurchaseOneProduct gem_60 1 1 onBuy");
        assertMessage("PlatformTool onBuy -8");

        run("PlatformTool LCXGetProductList onProducts");
        assertMessage("PlatformTool onProducts ");
        assertEquals("gem_60", value("PlatformTool LCXGetProductByIdForUnity gem_60"));
        assertEquals("", value("PlatformTool LCXGetProductByIdForUnity gem_1"));
        UnityPlayer.messages.clear();
        run("PlatformTool LCXPurchaseOneProduct gem_60 1 1 onBuy");
        assertMessage("PlatformTool onBuy -6");
        assertEquals(1, host.server.state.storeOrders.values().iterator().next().get("status").getAsInt());
    }

    /** Paid on Google Play (set by this test alone), the purchase completes and the balances show it. */
    @Test
    public void paidPurchaseShowsInTheBalances() throws Exception {
        signIn();
        run("PlatformTool LCXGetProductList onProducts");
        assertMessage("PlatformTool onProducts ");
        BillingClient.paid = true;
        try {
            run("PlatformTool LCXPurchaseOneProduct gem_60 1 1 onBuy");
            assertMessage("PlatformTool onBuy 1");
        } finally {
            BillingClient.paid = false;
        }
        run("PlatformTool LCXGetUserBalance onCoins 1", "PlatformTool LCXGetWalletBalanceAll onWallet");
        assertMessage("PlatformTool onCoins 60");
        assertMessage("PlatformTool onWallet 6");
    }

    /** Balances: what the user owns, set on the server: its LCoin summed, the full list as JSON, and the wallet. */
    @Test
    public void walletAndUserBalances() throws Exception {
        signIn();
        run("server balances {\"user\":{\"LCoin\":{\"paid\":100,\"free\":50}},\"wallet\":{\"CNY\":{\"paid\":12,\"free\":3}}}",
                "PlatformTool LCXGetUserBalance onCoins 1", "PlatformTool LCXGetAllUserBalance onAll 1",
                "PlatformTool LCXGetWalletBalanceAll onWallet");
        assertMessage("PlatformTool onCoins 150");
        assertTrue(host.message("PlatformTool onAll").contains("LCoin"));
        assertMessage("PlatformTool onWallet 15");
    }

    /**
     * Analytics: the role data the game tracks is put on the server for the user; the sign-in's
     * login and the game's other events reach the configured AppsFlyer provider.
     */
    @Test
    public void trackedRoleDataReachesTheServer() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        String userId;
        try {
            userId = signIn();
            run("PlatformTool TrackData '{\"eventName\":\"tutorial_done\",\"step\":3}'");
            assertTrue(host.await(() -> out.toString().contains("[stand-in AppsFlyer] tutorial_done")));
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString().contains("[stand-in AppsFlyer] af_login {af_customer_user_id=" + userId + "}"));
        run("PlatformTool TrackData '{\"eventName\":\"LevelUp\",\"roleId\":\"r1\",\"roleLevel\":7,\"createRoleTime\":1700000123}'");
        assertTrue(host.await(() -> host.server.state.users.get(userId).inGameUserInfo != null));
        assertTrue(host.server.state.users.get(userId).inGameUserInfo.contains("r1"));
        assertTrue(host.server.state.users.get(userId).inGameUserInfo.contains("1700000123"));
    }

    /** Share: with no Facebook app and no QQ provider here, each share ends in its error callback. */
    @Test
    public void sharesReportTheirErrors() throws Exception {
        agree();
        run("PlatformTool FBShareLCX FACEBOOK title /none text 0 1 \"\" onShareError onShared");
        assertTrue(host.message("PlatformTool onShareError error:") != null);
        run("PlatformTool LCXShare QQ 0 0 /none title text http://example.com onQqError onQq");
        assertTrue(host.message("PlatformTool onQqError") != null);
    }

    /**
     * Achievements and Play Games: with no Google account here, the SDK's achievements find no Play
     * Games user; the silent sign-in fails, and the sign-in screen, backed out of, signs out.
     */
    @Test
    public void achievementsAndPlayGamesWithoutAnAccount() throws Exception {
        agree();
        run("PlatformTool ShowAchievements");
        assertTrue(host.await(() -> ShadowLog.getLogsForTag("FCSDK").stream()
                .anyMatch(l -> l.msg.equals("PGS user has not authenticated, cannot show achievements"))));
        assertEquals(1, ShadowLog.getLogsForTag("FCSDK").stream()
                .filter(l -> l.msg.equals("PGS user has not authenticated, cannot show achievements")).count());
        run("PlatformTool checkGooglePgsSignInSilently");
        assertMessage("PlatformTool IsGoogleLoginCallBack false");
        run("PlatformTool onGooglePGSSignIn");
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", host.intents.get(host.intents.size() - 1).getAction());
        run("back");
        assertMessage("PlatformTool GooglePGSSignOutSuccess ");
    }
}
