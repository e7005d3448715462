// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine view), which ships only
// inside a Unity export. There is no engine here: the view stays empty, and every message sent
// to the Unity side is printed to standard output and kept in `messages`, so a run or a test can
// read what the Android side answered.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {

    /** The activity hosting the player; AppRestart reads it by reflection. */
    public static Activity currentActivity;

    /** Every message sent, oldest first, as "object method argument". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String obj, String method, String arg) {
        String line = obj + " " + method + " " + arg;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }

    // Lifecycle forwarded by UnityPlayerActivity; with no engine there is nothing to run.
    public void pause() {
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration config) {
    }

    public void newIntent(Intent intent) {
    }

    public void destroy() {
    }
}
