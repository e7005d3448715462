/*
 * Builds a risk message dialog and an announcement on a fresh activity and checks views found by
 * resource name. The risk test wires a RiskRejectCallback into the dialog and records the error
 * and data it passes on when the dialog is closed. The announcement test reads the static
 * AnnouncementDialogs.instance and nulls it afterwards, so later tests do not see it.
 */
package com.bellefen.fcsdk.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A risk rejection ends the operation with RISK_ERROR once the user closes it; an announcement
 * that cannot be skipped offers no close icon and, before sign-in, only the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskAndAnnouncementScreenTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = ScreenTestSupport.startActivity();
    }

    @Test
    public void closingARiskRejectionFailsTheOperation() {
        Object[] result = new Object[2];
        DialogHandle dialog = new DialogHandle(activity, "Purchase blocked", "Please contact us",
                new RiskRejectCallback(null, 2, "Purchase blocked", (error, data) -> { result[0] = error; result[1] = data; }));
        dialog.show();
        ImageView close = dialog.findViewById(FCResources.getInstance(activity).getId("fcsdk_risk_message_btn_close"));
        // Closing through the close icon ends the operation: the callback gets RISK_ERROR with
        // that message and null data.
        close.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(FCSDKErrorCode.RISK_ERROR.getErrorCode(), ((FCSDKError) result[0]).getErrorCode());
        assertEquals("Purchase blocked", ((FCSDKError) result[0]).getErrorMessage());
        assertNull(result[1]);
    }

    @Test
    public void anAnnouncementThatCannotBeSkippedOnlyOffersTheExit() {
        // The call stores the dialog in the static AnnouncementDialogs.instance, which is where
        // the test reads it from next.
        AnnouncementDialogs.showAnnouncement(activity, true, false, "Maintenance", "Back at noon", null);
        AnnouncementDialogs dialog = AnnouncementDialogs.instance;
        FCResources resources = FCResources.getInstance(activity);
        assertEquals(View.GONE, dialog.findViewById(resources.getId("fcsdk_announcement_btn_close")).getVisibility());
        Button button = dialog.findViewById(resources.getId("fcsdk_announcement_btn"));
        // The only button shows the common exit text, so exiting is the one way off this
        // announcement.
        assertEquals(resources.getString("fcsdk_common_text_exit"), button.getText().toString());
        // Cleared because the field is static and would otherwise keep this dialog for later
        // tests.
        AnnouncementDialogs.instance = null;
    }
}
