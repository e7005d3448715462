/*
 * Checks the callback that PermissionUtils.registerPermissions makes with the permissions left
 * ungranted, on each way a request can end. The three-argument form goes through the SDK's
 * explanation dialog, while the form with two false flags goes straight to the system request. The
 * system result is fed back in with onRequestPermissionsResult using DEFAULT_REQUEST_CODE.
 */
package com.bellefen.fcsdk.sdk.common.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A request completes with the permissions the user did not grant: none when granted, the
 * permission when the system dialog or the SDK's explanation dialog is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private Activity activity;
    /**
     * Holds the array from the most recent callback; it stays null until a request completes.
     */
    private final AtomicReference<String[]> denied = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        CommonCapabilities.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void grantedPermissionCompletesWithNothingDenied() {
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        PermissionUtils.registerPermissions(activity, CAMERA, denied::set);
        // An already granted permission completes at once with an empty array, not null.
        assertArrayEquals(new String[0], denied.get());
    }

    @Test
    public void refusedSystemRequestReportsThePermission() {
        PermissionUtils.registerPermissions(activity, CAMERA, false, false, denied::set);
        // The system request is issued with DEFAULT_REQUEST_CODE, which is the code that
        // onRequestPermissionsResult must be given.
        assertEquals(PermissionUtils.DEFAULT_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        PermissionUtils.onRequestPermissionsResult(activity, PermissionUtils.DEFAULT_REQUEST_CODE, CAMERA,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(CAMERA, denied.get());
    }

    @Test
    public void interruptedSystemRequestReportsThePermission() {
        PermissionUtils.registerPermissions(activity, CAMERA, false, false, denied::set);
        // Empty arrays stand for a request the system ended without answers, and every permission
        // that was asked for is then reported as denied.
        PermissionUtils.onRequestPermissionsResult(activity, PermissionUtils.DEFAULT_REQUEST_CODE, new String[0],
                new int[0]);
        assertArrayEquals(CAMERA, denied.get());
    }

    @Test
    public void refusedExplanationDialogReportsThePermission() {
        PermissionUtils.registerPermissions(activity, CAMERA, denied::set);
        Dialog dialog = ShadowDialog.getLatestDialog();
        FCResources r = FCResources.getInstance(activity);
        TextView message = dialog.findViewById(r.getId("fcsdk_permission_default_message"));
        // The dialog's message ends with the camera explanation taken from the app's resources.
        assertTrue(message.getText().toString().endsWith("uses the camera to scan codes."));
        dialog.findViewById(r.getId("fcsdk_permission_default_btn_denied")).performClick();
        assertArrayEquals(CAMERA, denied.get());
    }
}
