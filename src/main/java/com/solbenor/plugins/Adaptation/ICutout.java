package com.solbenor.plugins.Adaptation;

import android.app.Activity;

/**
 * Reads the display cutout (notch) of one kind of device.
 */
public interface ICutout {
    CutoutRect GetCutoutSize(Activity usingActivity);
}
