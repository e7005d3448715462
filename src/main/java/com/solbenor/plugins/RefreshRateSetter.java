/*
 * Lists and chooses display refresh rates for a Unity game. getSupportedRefreshRates joins the
 * refresh rate of every supported mode on every display into one string. setRefreshRate moves to
 * the UI thread and searches all displays' modes for those with the active mode's physical size.
 * It picks the one whose rate is closest to the target and requests it as the window's preferred
 * display mode. Both methods catch any exception and log it instead of passing it to the caller.
 */
package com.solbenor.plugins;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class RefreshRateSetter {

    private static final String TAG = "Unity";

    /**
     * Activity.getDisplay exists only from API 30 (R), so older devices get null here and
     * setRefreshRate changes nothing.
     */
    private static Display.Mode GetCurrentDisplay(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return null;
        }

        Display display = activity.getDisplay();
        if (display == null) {
            return null;
        }

        return display.getMode();
    }

    /**
     * Every rate is followed by a comma; for example, modes at 60 and 120 Hz give "60.0,120.0,".
     * Rates repeat when several modes or displays share them, and the result is empty if there are
     * no modes or an exception occurs.
     */
    public static String getSupportedRefreshRates(Activity activity) {
        Log.i(TAG, "unity call getSupportedRefreshRates");

        try {
            StringBuilder sb = new StringBuilder();
            DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = displayManager.getDisplays();
            for (int displayListIndex = 0; displayListIndex < displays.length; displayListIndex++) {
                Display touchDisplay = displays[displayListIndex];
                Display.Mode[] periphModes = touchDisplay.getSupportedModes();
                if(periphModes!=null)
                {
                    for(int periphModeIndex=0;periphModeIndex<periphModes.length;periphModeIndex++)
                    {
                        Display.Mode mode = periphModes[periphModeIndex];
                        sb.append(mode.getRefreshRate());
                        sb.append(",");
                    }
                }
            }

            return sb.toString();
        } catch (Exception ex) {
            Log.e(TAG, "Failed to set refresh rate", ex);
            return "";
        }
    }

    public static void setRefreshRate(Activity activity, float targetRefreshRate) {
        Log.i(TAG, String.format("unity call setRefreshRate step1 %f", targetRefreshRate));

        // Window attributes are changed on the UI thread; this method returns before any mode has
        // been chosen.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Display.Mode active = GetCurrentDisplay(activity);
                    if (active == null) {
                        Log.e(TAG, "current display is null");

                        return;
                    }

                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();

                    DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
                    Display[] displays = displayManager.getDisplays();
                    Log.i(TAG, String.format("unity call setRefreshRate step2 displays length   %d", new Object[]{displays.length}));

                    // Closest-match search; the strict less-than keeps the first mode on a tie, so
                    // a target of 90 with 60 and 120 Hz modes picks whichever comes first.
                    Display.Mode bestMode = null;
                    float minVariance = Float.MAX_VALUE;

                    for (Display display : displays) {
                        Display.Mode[] modes = display.getSupportedModes();
                        if (modes != null) {
                            Log.i(TAG, String.format("unity call setRefreshRate step3 modes length   %d", modes.length));
                            for (Display.Mode mode : modes) {
                                // Only modes with the active mode's physical width and height are
                                // considered, so the screen resolution stays the same.
                                if (mode.getPhysicalWidth() != active.getPhysicalWidth()) {
                                    Log.i(TAG, String.format("width fail: m:%d c:%d", mode.getPhysicalWidth(), active.getPhysicalWidth()));
                                } else if (mode.getPhysicalHeight() != active.getPhysicalHeight()) {
                                    Log.i(TAG, String.format("height fail: m:%d c:%d", mode.getPhysicalHeight(), active.getPhysicalHeight()));
                                } else {
                                    // 符合条件，检查刷新率差值
                                    float variance = Math.abs(mode.getRefreshRate() - targetRefreshRate);
                                    if (variance < minVariance) {
                                        minVariance = variance;
                                        bestMode = mode;
                                    }
                                }
                            }
                        } else {
                            Log.i(TAG, "unity call setRefreshRate step4 displays length modes==null ");
                        }
                    }

                    if (bestMode != null) {
                        // Same mode id as the active one means there is nothing to request.
                        if (bestMode.getModeId() == active.getModeId()) {
                            Log.i(TAG, "设置的和当前的一致，不用设置");
                            return;
                        }

                        // The window's preferred mode id is a request to the system and takes
                        // effect only once setAttributes writes the params back.
                        params.preferredDisplayModeId = bestMode.getModeId();
                        Log.i(TAG, String.format("Successfully set frame rate to: %s", bestMode.getRefreshRate()));
                        activity.getWindow().setAttributes(params);
                    } else {
                        Log.e(TAG, "No supported mode found for target: " + targetRefreshRate);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to set refresh rate", ex);
                }
            }
        });
    }
}
