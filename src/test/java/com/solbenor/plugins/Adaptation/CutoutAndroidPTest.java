/*
 * Checks the CutoutRect that two cutout readers return. rect flattens a result to
 * "isCutout|top|bottom|left|right" so that one assert compares all five fields. Without a cutout,
 * the Android P reader gives all zeros both right after create and once the window is visible.
 */
package com.solbenor.plugins.Adaptation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CutoutAndroidPTest {

    private static String rect(Activity activity) {
        CutoutRect r = new CutoutAndroidP().GetCutoutSize(activity);
        return r.isCutout + "|" + r.top + "|" + r.bottom + "|" + r.left + "|" + r.right;
    }

    @Test
    public void noCutoutGivesEmptyRectBeforeAndAfterTheWindowIsShown() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        assertEquals("0|0|0|0|0", rect(controller.get()));
        // The window is now attached and visible, so the second read goes through that state.
        controller.start().resume().visible();
        assertEquals("0|0|0|0|0", rect(controller.get()));
    }

    /** The notch that smartisanos.api.DisplayUtilsSmt (a test stand-in) reports comes with its inset. */
    @Test
    public void aSmartisanNotchIsReportedWithItsInset() {
        CutoutRect r = new CutoutSmartisan().GetCutoutSize(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(1, r.isCutout);
        // The reported inset is 104 at the top.
        assertEquals(104, r.top);
    }
}
