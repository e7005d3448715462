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
        controller.start().resume().visible();
        assertEquals("0|0|0|0|0", rect(controller.get()));
    }
}
