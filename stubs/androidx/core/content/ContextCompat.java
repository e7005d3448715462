// Stand-in for AndroidX Core's androidx.core.content.ContextCompat (the library ships as an AAR):
// hands the call to the platform.
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
