package com.solbenor.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bellefen.fcsdk.server.StandInServer;
import com.bellefen.fcsdk.server.StandInSetting;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.screenrecord.ScreenRecordService;
import com.solbenor.plugins.ui.GameActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part, shared by the start command (Start) and the job tests: the SDK's server
 * stand-in, GameActivity under Robolectric, and the Unity side's calls as text lines
 * ("PlatformTool method args..."), with what a person's hand does on the top window.
 */
public final class GameHost {

    public static final String COMMANDS = "PlatformTool <method> <args...> | screen | type <id> <text> | click <id or text>"
            + " | back | open <link> | js <method> <value> | requests | server <setting> <json> | quit";
    /** What call returns for a void method. */
    public static final Object VOID = new Object();
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)");

    public final StandInServer server;
    public final GameActivity game;
    /** Activities started in this run, the game first; the last is in front. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** For each activity opened here: the activity that opened it, and how (IntentForResult). */
    private final Map<Activity, Object[]> openedBy = new HashMap<>();
    /** Other apps' screens opened for a result, each with the activity that opened it; the last is on top. */
    private final List<Object[]> outside = new ArrayList<>();
    /** Every screen asked for in this run, in order. */
    public final List<Intent> intents = new ArrayList<>();
    private int toasts;
    private int requests;
    private boolean finished;

    private GameHost(StandInServer server) {
        this.server = server;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class),
                new ScreenRecordService().new RecordBinder());
        // The device's battery, as the system keeps it: 80 %, not charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Its id, which the SDK sends as LCX-Android-Id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4068");
        // Its display, which runs at 60, 90 or 120 Hz.
        Display.Mode mode = app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY).getMode();
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, mode,
                new Display.Mode(mode.getModeId() + 1, mode.getPhysicalWidth(), mode.getPhysicalHeight(), 90f),
                new Display.Mode(mode.getModeId() + 2, mode.getPhysicalWidth(), mode.getPhysicalHeight(), 120f));
        // -Dlaunch.debugModel=true launches the game as `am start --ez debugModel true` does.
        Intent launch = new Intent(app, GameActivity.class);
        if (Boolean.getBoolean("launch.debugModel")) {
            launch.putExtra("debugModel", true);
        }
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launch);
        game = controller.get();
        // As on a device, the activity's context belongs to its display from the start (Robolectric
        // leaves it a non-UI context).
        ReflectionHelpers.setField(game.getBaseContext(), "mContextType", 2);
        activities.add(controller.setup());
    }

    /**
     * Starts the server stand-in with the given settings ("path json" each, see set), points the
     * SDK at it, and starts GameActivity.
     */
    public static GameHost start(String... settings) throws Exception {
        StandInServer server = StandInServer.start();
        for (String setting : settings) {
            set(server, setting.substring(0, setting.indexOf(' ')), setting.substring(setting.indexOf(' ') + 1));
        }
        StandInSetting.pointSdkAt(server, RuntimeEnvironment.getApplication());
        UnityPlayer.messages.clear();
        GameHost host = new GameHost(server);
        host.idle();
        return host;
    }

    public void stop() {
        server.stop();
    }

    /** Runs what is due on the main looper (the clock moved on by ms), then opens started screens. */
    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (IntentForResult started; (started = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            open(started);
        }
        if (game.isFinishing() && !finished) {
            finished = true;
            System.out.println("finished GameActivity");
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing() && c.get() != game) {
                activities.remove(c);
                c.pause().stop().destroy();
                System.out.println("closed " + c.get().getClass().getSimpleName());
                Object[] by = openedBy.remove(c.get());
                IntentForResult started = (IntentForResult) by[1];
                if (started.requestCode >= 0) {
                    // As the system does: the closed screen's result goes back to the one that opened it.
                    result((Activity) by[0], null, started.requestCode, shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                }
            }
        }
    }

    public void idle() {
        idle(0);
    }

    /** Idles the main looper (HTTP replies come back on it) until the condition holds, at most 10 s. */
    public boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle(20);
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Idles the main looper until requests, messages and windows have stayed as they are for 0.5 s (at most 10 s). */
    public void settle() throws InterruptedException {
        String was = "";
        for (int quiet = 0, i = 0; quiet < 10 && i < 200; i++) {
            idle(50);
            String now = server.received.size() + " " + UnityPlayer.messages.size() + " " + windows().size();
            quiet = now.equals(was) ? quiet + 1 : 0;
            was = now;
            Thread.sleep(50);
        }
    }

    /** The first message to Unity starting with "object method", once it has come (null if none does). */
    public String message(String start) throws InterruptedException {
        await(() -> first(start) != null);
        return first(start);
    }

    private static String first(String start) {
        for (String message : UnityPlayer.messages) {
            if (message.startsWith(start)) {
                return message;
            }
        }
        return null;
    }

    private void open(IntentForResult started) {
        Intent intent = started.intent;
        intents.add(intent);
        Class<?> type = null;
        ResolveInfo resolved = game.getPackageManager().resolveActivity(intent, 0);
        try {
            type = Class.forName(intent.getComponent() != null ? intent.getComponent().getClassName()
                    : resolved != null ? resolved.activityInfo.name : "");
        } catch (ClassNotFoundException e) {
            // another app's screen
        }
        if (type != null && Activity.class.isAssignableFrom(type) && type != GameActivity.class) {
            Activity from = front();
            activities.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
            openedBy.put(front(), new Object[]{from, started});
            System.out.println("opened " + type.getSimpleName());
        } else {
            String[] asked = permissions(started);
            System.out.println(asked == null ? "intent " + intent : "asks " + String.join(" ", asked));
            if (started.requestCode >= 0) {
                outside.add(new Object[]{front(), started});
            }
        }
    }

    private Activity front() {
        return activities.get(activities.size() - 1).get();
    }

    /** Runs one input line (see COMMANDS; Start handles quit) and returns what to print, or null. */
    public String run(String line) throws Exception {
        List<String> words = new ArrayList<>();
        for (Matcher m = WORD.matcher(line); m.find(); ) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
        }
        if (words.isEmpty()) {
            return null;
        }
        String result = null;
        switch (words.get(0)) {
            case "PlatformTool":
                Object value = call(words.get(1), words.subList(2, words.size()));
                result = value == VOID ? null : "-> " + (value instanceof Object[]
                        ? Arrays.toString((Object[]) value) : value);
                break;
            case "screen":
                result = screen();
                break;
            case "js":
                js(words.get(1), words.size() > 2 ? words.get(2) : "");
                break;
            case "requests":
                // What the server stand-in got since the last "requests".
                List<String> got = new ArrayList<>(server.received);
                result = String.join("\n", got.subList(requests, got.size()));
                requests = got.size();
                break;
            case "type":
                ((TextView) find(words.get(1))).setText(line.replaceFirst("^\\s*type\\s+\\S+\\s?", ""));
                break;
            case "click":
                String target = line.replaceFirst("^\\s*click\\s+", "").trim();
                if (!outside.isEmpty() && permissions((IntentForResult) outside.get(outside.size() - 1)[1]) != null) {
                    answer(target.equalsIgnoreCase("Allow"));
                } else {
                    click(find(target));
                }
                break;
            case "back":
                back();
                break;
            case "open":
                // A link opened elsewhere: the system hands it to the running game (singleTask).
                activities.get(0).pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words.get(1)))).resume();
                break;
            case "server":
                set(words.get(1), words.get(2));
                break;
            default:
                result = "? " + COMMANDS;
        }
        idle();
        return result;
    }

    /** What a page's script does: callNativeAPI(method, value) on the JavaScript interfaces of the top window's WebView. */
    private void js(String method, String value) throws Exception {
        List<View> roots = windows();
        WebView web = webView(roots.get(roots.size() - 1));
        Map<String, Object> interfaces = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
        for (Object js : interfaces.values()) {
            js.getClass().getMethod("callNativeAPI", String.class, String.class).invoke(js, method, value);
        }
    }

    private static WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** What the server stand-in answers from now on: the setting at a dotted path, as JSON. */
    public void set(String path, String json) {
        set(server, path, json);
    }

    private static void set(StandInServer server, String path, String json) {
        JsonObject at = server.settings;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            at = at.getAsJsonObject(keys[i]);
        }
        at.add(keys[keys.length - 1], JsonParser.parseString(json));
    }

    /** Calls the PlatformTool method of that name and argument count, each argument turned into its type; VOID for a void method. */
    public Object call(String name, List<String> args) throws Exception {
        for (Method method : PlatformTool.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                try {
                    Object value = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : PlatformTool.getInstance(), values);
                    return method.getReturnType() == void.class ? VOID : value;
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException("PlatformTool." + name + " with " + args.size() + " arguments");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object convert(String word, Class<?> type) {
        if (type == String.class) {
            return word;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(word);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(word);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(word);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, word);
        } else if (type.isInstance(game)) {
            return game; // an Activity or Context argument: the game's activity, whatever the word
        }
        throw new IllegalArgumentException("no " + type.getSimpleName() + " from \"" + word + "\"");
    }

    /** The open windows, oldest first: the activities' and the dialogs' and popups' root views. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** Each open window's name, then its visible texts and buttons, each with its view id. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : windows()) {
            out.append("[").append(owner(root)).append("]\n");
            texts(root, out);
        }
        for (Object[] screen : outside) {
            String[] asked = permissions((IntentForResult) screen[1]);
            out.append(asked == null ? "[intent " + ((IntentForResult) screen[1]).intent.getAction() + "]\n"
                    : "[permissions " + String.join(" ", asked) + "]\n  - \"Allow\"\n  - \"Deny\"\n");
        }
        return out.toString().trim();
    }

    private String owner(View root) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().getWindow().peekDecorView() == root) {
                return "activity " + c.get().getClass().getSimpleName();
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
                return "dialog " + dialog.getClass().getName().replaceAll(".*\\.", "");
            }
        }
        return root.getClass().getSimpleName().startsWith("Popup") ? "popup" : "window";
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            out.append("  ").append(id(view)).append(" web ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean empty = text.getText().length() == 0;
            if (!empty || view instanceof EditText || view.isClickable()) {
                out.append("  ").append(id(view)).append(view instanceof EditText ? " field " : " ")
                        .append('"').append(empty && text.getHint() != null ? "(" + text.getHint() + ")" : text.getText())
                        .append('"').append('\n');
            }
        } else if (view.isClickable()) {
            out.append("  ").append(id(view)).append(" button").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String id(View view) {
        if (view.getId() == View.NO_ID) {
            return view.getClass().getSimpleName();
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + view.getId();
        }
    }

    /** The view with that id name, or else with that text, in the top window holding one. */
    public View find(String idOrText) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), idOrText);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("nothing called \"" + idOrText + "\" on the screen");
    }

    private static View find(View view, String idOrText) {
        if (!view.isShown()) {
            return null;
        }
        if (id(view).equals(idOrText)
                || view instanceof TextView && ((TextView) view).getText().toString().trim().equals(idOrText)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest clickable view or list row holding it (a clickable row takes the tap itself). */
    public void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** Back on the top window, or on another app's screen opened for a result (which then answers cancelled). */
    public void back() {
        if (!outside.isEmpty()) {
            answer(false);
            return;
        }
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The permissions a system permission screen asks for, or null for another screen. */
    private static String[] permissions(IntentForResult started) {
        return PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())
                ? started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) : null;
    }

    /** The top outside screen answers: permissions allowed or denied; any other screen cancelled. */
    private void answer(boolean allow) {
        Object[] last = outside.remove(outside.size() - 1);
        Activity from = (Activity) last[0];
        IntentForResult started = (IntentForResult) last[1];
        String[] asked = permissions(started);
        if (asked == null) {
            result(from, null, started.requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        if (allow) {
            shadowOf(from.getApplication()).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // A permission request's result, which Activity hands to onRequestPermissionsResult.
        result(from, "@android:requestPermissions:", started.requestCode, Activity.RESULT_OK, data);
    }

    /** A screen's result to the activity that asked for it, as the system hands it over. */
    private static void result(Activity to, String who, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "dispatchActivityResult",
                ClassParameter.from(String.class, who), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "host"));
    }
}
