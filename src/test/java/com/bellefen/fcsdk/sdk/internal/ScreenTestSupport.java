package com.bellefen.fcsdk.sdk.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.db.DBFetcher;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * A started activity and the SDK's config read from this test's application (the config holder
 * and the database helper are process-wide singletons, so they are rebuilt for each test).
 */
final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    static Activity startActivity() throws Exception {
        reset(CommonCapabilities.class, "instance");
        reset(DBFetcher.class, "helper");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonCapabilities.getInstance().init(activity.getApplicationContext());
        return activity;
    }

    /** The shipped config names a CN server; this makes the run's region another one. */
    static void outsideCn() throws Exception {
        Field field = CommonCapabilities.class.getDeclaredField("region");
        field.setAccessible(true);
        field.set(CommonCapabilities.getInstance(), "com");
    }

    private static void reset(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs what is due on the main thread now; delayed tasks (such as an app exit) stay queued. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
