/*
 * Checks the consent flows of AgreementDialog and RealNameWebDialog as started by
 * AgreementManager.showAgreementDialog. Before each test, AgreementManager's callback is cleared
 * and a two-row native module with version 7 is installed and shown. Each test then reads consent
 * through CommonCapabilities.isAgreementAccepted and LocalStorage.getAgreementVersions. The web
 * test first dismisses that dialog and swaps in a non-native module.
 */
package com.bellefen.fcsdk.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AgreementModuleEntity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The native agreement (outside CN): agreeing needs every row checked and saves the consent;
 * disagreeing saves nothing and only leads to the app's exit. The web agreement saves the consent
 * when its page answers "agree".
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementScreenTest {
    private Activity activity;
    private AgreementDialog dialog;

    @Before
    public void showAgreement() throws Exception {
        activity = ScreenTestSupport.startActivity();
        // Taken outside CN, the native dialog path is the one exercised here.
        ScreenTestSupport.outsideCn();
        AgreementManager.instance.callback = null;
        // Two agreement rows (user agreement and privacy policy) with version "7"; the version is
        // what gets saved on consent.
        AgreementManager.instance.agreementModule = JsonUtil.toObject("{\"isNative\":true,\"title\":\"Terms\","
                + "\"content\":\"Please read\",\"version\":\"7\",\"agreement\":["
                + "{\"title\":\"User agreement\",\"url\":\"https://agreement.invalid/user\",\"type\":1},"
                + "{\"title\":\"Privacy policy\",\"url\":\"https://agreement.invalid/privacy\",\"type\":2}]}",
                AgreementModuleEntity.class);
        AgreementManager.instance.showAgreementDialog(activity);
        dialog = (AgreementDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeNeedsEveryRowCheckedAndSavesTheConsent() {
        // With no row checked, agree keeps the dialog open, shows one toast and saves nothing.
        dialog.agreeButton.performClick();
        ScreenTestSupport.idle();
        assertTrue(dialog.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(CommonCapabilities.getInstance().isAgreementAccepted());

        // The select-all checkbox checks every row, so the second agree is accepted.
        dialog.selectAllItem.checkBox.performClick();
        dialog.agreeButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(CommonCapabilities.getInstance().isAgreementAccepted());
        // Consent is recorded as the module's version string.
        assertEquals(Collections.singletonList("7"), LocalStorage.getAgreementVersions());
    }

    @Test
    public void disagreeSavesNothingAndOnlyTheExitIsLeft() {
        dialog.disagreeButton.performClick();
        ScreenTestSupport.idle();
        assertFalse(dialog.isShowing());
        assertFalse(CommonCapabilities.getInstance().isAgreementAccepted());
        assertTrue(LocalStorage.getAgreementVersions().isEmpty());
        // The exit is posted 500 ms later; it is left unrun here.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    @Test
    public void theWebAgreementSavesTheConsentWhenThePageAgrees() {
        // The native dialog is dismissed first, so the web dialog becomes the one AgreementManager
        // holds.
        dialog.dismiss();
        AgreementManager.instance.agreementModule = JsonUtil.toObject(
                "{\"isNative\":false,\"mainUrl\":\"https://agreement.invalid/main\",\"version\":\"8\"}",
                AgreementModuleEntity.class);
        AgreementManager.instance.showAgreementDialog(activity);
        RealNameWebDialog webDialog = (RealNameWebDialog) AgreementManager.instance.dialog;
        WebView page = webDialog.webView;
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://agreement?action=1");
        assertFalse(webDialog.isShowing());
        assertTrue(CommonCapabilities.getInstance().isAgreementAccepted());
        assertEquals(Collections.singletonList("8"), LocalStorage.getAgreementVersions());
    }
}
