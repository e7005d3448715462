package com.bellefen.fcsdk.sdk.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.widgets.FCPermissionInfoBaseDialog;
import com.bellefen.fcsdk.sdk.common.widgets.PermissionInfoDefaultDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Utility class for handling runtime permission requests.
 */

public class PermissionUtils {

    /**
     * Default request code for permission dialog.
     */
    public static final int DEFAULT_REQUEST_CODE = 12030;
    /**
     * <p>
     * if registerPermissions method is called, platform detects
     * it as a single request call.
     * <p>
     * But it is inconvenient for SDK or client
     * because we want to register multi-permissions request.
     * <p>
     * We set single requests queue for detecting
     * multi-permissions requests from same service.
     */
    private static final ConcurrentLinkedQueue<PermissionRequest> mRequestsQueue = new ConcurrentLinkedQueue<>();

    private static final String PREFS_NAME_DENIED_PERMISSIONS = "lcx_denied_permissions";

    /**
     * Holds permissions already denied by user.
     * If a request is made with requestOnce, any permission which has already been denied
     * is notified to the callback as denied immediately.
     */
    private static final Set<String> mDeniedPermissions = new HashSet<>();

    /**
     * Set only by consumeRequest: true while a chain is running, false once the queue is found
     * empty. A register call made while it is true only enqueues, and the running chain reaches
     * the new request later.
     */
    private static volatile boolean mRequestConsuming;

    private static Callback mCallback;

    private static FCPermissionInfoBaseDialog mPermissionInfoDialog;

    /**
     * If device api level is under 33 this method immediately callback OnRegisterPermissionListener#onRegisterPermissionsComplete,
     * and execution is finished.
     *
     * @param activity Activity instance.
     * @param listener Listener of permission.
     */
    public static void registerNotificationPermission(final Activity activity,
                                                      final OnRegisterPermissionListener listener) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, the listener
        // completes at once with no denied permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] requestPermissions = {Manifest.permission.POST_NOTIFICATIONS};
            registerPermissions(activity, requestPermissions, listener);
        } else {
            if (listener != null) {
                listener.onRegisterPermissionsComplete();
            }
        }
    }

    /**
     * @param activity  Activity instance.
     * @param type      type of media permission. {@link MediaPermissionType}
     * @param listener  Listener of permission.
     */
    public static void registerReadMediaPermission(final Activity activity,
                                                   MediaPermissionType type,
                                                   final OnRegisterPermissionListener listener) {
        String[] requestPermissions = getMediaPermission(type);
        registerPermissions(activity, requestPermissions, listener);
    }

    /**
     * @param activity  Activity instance.
     * @param listener  Listener of permission.
     */
    public static void registerWriteStoragePermission(final Activity activity, final OnRegisterPermissionListener listener) {
        String[] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        registerPermissions(activity, requestPermissions, listener);
    }

    /**
     * If permissions arguments are null or empty,
     * platform immediately callback
     * OnRegisterPermissionListener#onRegisterPermissionsComplete.
     *
     * @param activity           Activity instance.
     * @param requestPermissions Request Permissions.
     * @param listener           Listener of permission.
     */

    public static void registerPermissions(final Activity activity,
                                           final String[] requestPermissions,
                                           final OnRegisterPermissionListener listener) {
        registerPermissions(activity,
                DEFAULT_REQUEST_CODE,
                requestPermissions,
                permissionInfoEnabled(activity),
                false,
                listener);
    }

    /**
     * @param activity           Activity instance.
     * @param requestPermissions Request Permissions.
     * @param permissionDialog   dialog of permission information with custom view.
     * @param listener           Listener of permission.
     */
    public static void registerPermissions(final Activity activity,
                                           final String[] requestPermissions,
                                           final FCPermissionInfoBaseDialog permissionDialog,
                                           final OnRegisterPermissionListener listener) {
        // Stored statically, so this dialog is also used by every later request until it is
        // replaced.
        mPermissionInfoDialog = permissionDialog;
        registerPermissions(activity,
                DEFAULT_REQUEST_CODE,
                requestPermissions,
                permissionInfoEnabled(activity),
                false,
                listener);
    }

    /**
     * @param activity              Activity instance.
     * @param requestPermissions    Request Permissions.
     * @param enablePermissionInfo  whether the permission info dialog shows or not.
     * @param requestOnce           whether the permission request executes once or not.
     * @param listener              Listener of permission.
     */
    public static void registerPermissions(final Activity activity,
                                           final String[] requestPermissions,
                                           boolean enablePermissionInfo,
                                           boolean requestOnce,
                                           final OnRegisterPermissionListener listener) {
        registerPermissions(activity, DEFAULT_REQUEST_CODE, requestPermissions,
                enablePermissionInfo,
                requestOnce,
                listener);
    }

    /**
     * @param activity              Activity instance.
     * @param requestPermissions    Request Permissions.
     * @param requestOnce           whether the permission request executes once or not.
     * @param listener              Listener of permission.
     */
    public static void registerPermissions(final Activity activity,
                                           final String[] requestPermissions,
                                           boolean requestOnce,
                                           final OnRegisterPermissionListener listener) {
        registerPermissions(activity,
                DEFAULT_REQUEST_CODE,
                requestPermissions,
                true,
                requestOnce,
                listener);
    }

    /**
     * @param activity              Activity Instance.
     * @param requestCode           Permission Request Code.
     * @param permissions           Request Permissions.
     * @param enablePermissionInfo  whether the permission info dialog shows or not.
     * @param requestOnce           whether the permission request executes once or not.
     * @param listener              Listener of permission.
     */
    private static void registerPermissions(Activity activity,
                                            int requestCode,
                                            String[] permissions,
                                            boolean enablePermissionInfo,
                                            boolean requestOnce,
                                            OnRegisterPermissionListener listener) {
        // A null or empty array completes immediately and never enters the queue.
        if (permissions == null || permissions.length == 0) {
            if (listener != null) {
                listener.onRegisterPermissionsComplete();
            }
            return;
        }
        addRequest(activity, requestCode, permissions, enablePermissionInfo, requestOnce, listener);

        // Checked after enqueueing, so the new request is either started here or picked up by the
        // running chain.
        if (!mRequestConsuming) {
            consumeRequest();
        }
    }

    /**
     * Create request instance & offer permissions in request queue.
     */
    private static synchronized void addRequest(Activity activity,
                                                int requestCode,
                                                String[] permissions,
                                                boolean enablePermissionInfo,
                                                boolean requestOnce,
                                                OnRegisterPermissionListener listener) {
        PermissionRequest request = new PermissionRequest(activity,
                requestCode,
                enablePermissionInfo,
                requestOnce,
                listener);
        final boolean isOverPie = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;

        for (String permission : permissions) {
            // && binds tighter than ||, so this reads (above API 28 and WRITE_EXTERNAL_STORAGE) or
            // (below API 33 and POST_NOTIFICATIONS). Those permissions are dropped rather than
            // requested.
            if (isOverPie && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    && Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
                continue;
            }
            /* Offer permission */
            request.permissionsQueue.offer(getPermission(permission));
        }

        mRequestsQueue.offer(request);
    }

    private static void consumeRequest() {
        mRequestConsuming = true;
        PermissionRequest request = mRequestsQueue.peek();

        if (request != null) {
            consumePermission(request);
        } else {
            mRequestConsuming = false;
        }
    }

    private static void consumePermission(final PermissionRequest request) {
        // Peek, not poll: the head permission is the one in flight, and each callback polls it
        // before moving to the next. Results that resolve synchronously (already granted,
        // requestOnce denial) recurse here directly.
        String permission = request.permissionsQueue.peek();

        if (permission != null) {
            requestPermission(request.activity,
                    permission,
                    request.requestCode,
                    request.enablePermissionInfo,
                    request.requestOnce,
                    new Callback() {
                        @Override
                        public void onGranted() {
                            request.permissionsQueue.poll();
                            consumePermission(request);
                        }

                        @Override
                        public void onDenied(String permission) {
                            // deniedSet is a set, so a permission denied twice in one request is
                            // reported once.
                            request.deniedSet.add(permission);
                            // Lives in memory only, so requestOnce short-circuits last until the
                            // process ends. The persisted flag is written separately in
                            // setPermissionDenied.
                            mDeniedPermissions.add(permission);
                            request.permissionsQueue.poll();
                            consumePermission(request);
                        }
                    });
        } else {
            // Reached once the permission queue is empty. This includes a request whose
            // permissions were all skipped in addRequest, which completes with an empty array.
            if (request.listener != null) {
                request.listener.onRegisterPermissionsComplete(getPermissionsArray(request.deniedSet));
            }
            mRequestsQueue.poll();
            consumeRequest();
        }
    }

    /**
     * For each permission, show permission info dialog & permission settings dialog & callback.
     *
     * @param activity              Activity Instance.
     * @param permission            Request Permissions.
     * @param requestCode           Permission Request Code.
     * @param enablePermissionInfo  whether the permission info dialog should show or not.
     * @param requestOnce           whether the permission request is once or not.
     * @param callback              Result of permission request.
     */
    private static void requestPermission(final Activity activity,
                                          String permission,
                                          int requestCode,
                                          boolean enablePermissionInfo,
                                          boolean requestOnce,
                                          Callback callback) {
        // Checked before the grant state, so a permission already in mDeniedPermissions is
        // reported denied without asking or checking again.
        if (requestOnce && mDeniedPermissions.contains(permission)) {
            callback.onDenied(permission);
            return;
        }

        if (isOverMarshmallow()) {
            final boolean permissionGranted = activity.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;

            if (permissionGranted) {
                callback.onGranted();
            } else {
                CharSequence permissionInfoText = getPermissionInfoText(activity, permission);

                // With the info dialog disabled, or no text for this permission (any permission
                // not listed in getPermissionInfoText), the system dialog is shown directly.
                if (!enablePermissionInfo || TextUtils.isEmpty(permissionInfoText)) {
                    // Holds the callback for the single system request in flight.
                    // onRequestPermissionsResult routes the result here, so it must be set before
                    // requestPermissions is called.
                    mCallback = callback;
                    activity.requestPermissions(new String[]{permission}, requestCode);
                } else if (shouldShowPermissionInfoDialog(activity, permission)) {
                    /* if rationale should be shown or user has not denied the permission before */
                    showPermissionInfoDialog(activity, permission, permissionInfoText, requestCode, callback);
                } else {
                    showPermissionSettingsDialog(activity, permission, permissionInfoText, callback);
                }
            }
        } else {
            // Below API 23 permissions are granted at install time.
            callback.onGranted();
        }
    }

    private static boolean shouldShowPermissionInfoDialog(Activity activity, String permission) {
        // Rationale is false both before the first request and after the user chose not to be
        // asked again. The persisted denial flag tells the two apart: never denied shows the info
        // dialog, and denied without rationale goes to the settings dialog.
        return activity.shouldShowRequestPermissionRationale(permission) || !isPermissionDenied(activity, permission);
    }

    public static CharSequence getPermissionInfoText(Activity activity, String permission) {
        // Text from a custom dialog takes priority. An empty instruction falls back to the default
        // strings.
        if (mPermissionInfoDialog != null) {
            CharSequence permissionInstruction = mPermissionInfoDialog.getPermissionInstruction(permission);

            if (!TextUtils.isEmpty(permissionInstruction)) {
                return permissionInstruction;
            }
        }
        /* if user doesn't set customized permission info text,
         * use default text. */
        String appName = AppUtil.getAppName(activity);

        // The trailing space lets the name be placed before the following word in the string. An
        // empty name inserts nothing.
        if (TextUtils.isEmpty(appName)) {
            appName = "";
        } else {
            appName += " ";
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return FCResources.getInstance(activity).getString("fcsdk_permission_info_read_external_storage", appName);

        } else if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
            return FCResources.getInstance(activity).getString("fcsdk_permission_info_read_media_image", appName);

        } else if (Manifest.permission.READ_MEDIA_AUDIO.equals(permission)) {
            return FCResources.getInstance(activity).getString("fcsdk_permission_info_read_media_audio", appName);

        } else if (Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) {
            return FCResources.getInstance(activity).getString("fcsdk_permission_info_read_media_video", appName);

        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return FCResources.getInstance(activity).getString("fcsdk_permission_info_write_external_storage", appName);

        } else if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)){
            return FCResources.getInstance(activity).getString("fcsdk_permission_info_post_notifications", appName);

        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return FCResources.getInstance(activity).getString("fcsdk_permission_info_camera", appName);

        } else {
            // An empty result makes requestPermission skip both dialogs.
            return "";
        }
    }

    private static void showPermissionInfoDialog(final Activity activity,
                                                 final String permission,
                                                 final CharSequence permissionInfo,
                                                 final int requestCode,
                                                 final Callback callback) {
        // Without an activity no dialog can be shown, so the permission counts as denied and the
        // chain continues.
        if (activity == null) {
            callback.onDenied(permission);
            return;
        }

        FCPermissionInfoBaseDialog dialog = getPermissionInfoDialog(activity);
        // Not cancelable, so the chain can only continue through a button. A dismissal without a
        // callback would leave this request at the head of the queue.
        dialog.setCancelable(false);
        dialog.setContentText(permissionInfo);
        dialog.setOnItemClickListener(new FCPermissionInfoBaseDialog.OnItemClickListener() {
            @Override
            public void onCancelClicked(DialogInterface dialog) {
                dialog.dismiss();
                callback.onDenied(permission);
            }

            @Override
            public void onOkClicked(DialogInterface dialog) {
                dialog.dismiss();
                // Always true when reached, because requestPermission shows this dialog only on
                // API 23 and above.
                if (isOverMarshmallow()) {
                    mCallback = callback;
                    activity.requestPermissions(new String[]{permission}, requestCode);
                } else {
                    callback.onGranted();
                }
            }
        });
        dialog.show();
    }

    private static void showPermissionSettingsDialog(final Activity activity,
                                                     final String permission,
                                                     final CharSequence permissionInfo,
                                                     final Callback callback) {
        if (activity == null) {
            callback.onDenied(permission);
            return;
        }

        FCPermissionInfoBaseDialog dialog = getPermissionInfoDialog(activity);
        dialog.setCancelable(false);
        dialog.setContentText(permissionInfo);
        dialog.setOkButtonText(FCResources.getInstance(activity).getString("fcsdk_permission_button_default_setting_text"));
        dialog.setOnItemClickListener(new FCPermissionInfoBaseDialog.OnItemClickListener() {
            @Override
            public void onCancelClicked(DialogInterface dialog) {
                dialog.dismiss();
                callback.onDenied(permission);
            }

            @Override
            public void onOkClicked(DialogInterface dialog) {
                dialog.dismiss();
                // Reported denied before settings open. A grant made in settings is not fed back
                // into this request.
                callback.onDenied(permission);
                PermissionSettingsLauncher.getInstance().launchPermissionSettings(activity);
            }
        });
        dialog.show();
    }

    /**
     * Below API 23 this always reports granted.
     */
    private static boolean permissionGranted(Context context, String permission) {
        if (isOverMarshmallow()) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    private static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * On Granted/Denied Callback on Android API 23 or higher.
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored. Every request here is built with
        // DEFAULT_REQUEST_CODE.
        if (requestCode != DEFAULT_REQUEST_CODE) {
            return;
        }
        List<String> deniedPermissionsList = new ArrayList<>();
        // Taken once per result, so the finished request and its activity are not kept reachable.
        Callback callback = mCallback;
        mCallback = null;

        if (grantResults.length == 0) {
            // An interrupted request delivers no results; the in-flight permission counts as denied.
            PermissionRequest request = mRequestsQueue.peek();
            if (callback != null && request != null && request.permissionsQueue.peek() != null) {
                callback.onDenied(request.permissionsQueue.peek());
            }
            return;
        }

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionsList.add(permissions[i]);
            }
        }
        if (deniedPermissionsList.size() > 0) {
            FCLog.d("Denied");
            // Only one permission is requested per system call, so only the first denied entry is
            // recorded and reported.
            setPermissionDenied(context, deniedPermissionsList.get(0));

            if (callback != null) {
                callback.onDenied(deniedPermissionsList.get(0));
            }
        } else {
            FCLog.d("Granted");
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    public static void onActivityResult(Object object, int requestCode, int resultCode, Intent data) {
    }

    public static void setPermissionInfoDialog(FCPermissionInfoBaseDialog permissionInstructionDialog) {
        mPermissionInfoDialog = permissionInstructionDialog;
    }

    public static FCPermissionInfoBaseDialog getPermissionInfoDialog(Activity activity) {
        if (mPermissionInfoDialog == null) {
            // With a custom dialog, a new instance bound to this activity is created for each
            // display.
            return PermissionInfoDefaultDialog.createDefault(activity);
        } else {
            return mPermissionInfoDialog.recreate(activity);
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        return permissionGranted(context, permission);
    }

    private static boolean permissionInfoEnabled(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            // metaData is null when the app declares no meta-data, and the resulting exception
            // falls through to the default of true.
            return ai.metaData.getBoolean("enable_sdk_permission_info_dialog", true);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Get permission set, return permissions array.
     */
    private static String[] getPermissionsArray(Set<String> permissionsSet) {
        // Never returns null; no denials give a zero-length array.
        if (permissionsSet.isEmpty()) {
            return new String[0];
        } else {
            return permissionsSet.toArray(new String[0]);
        }
    }

    /**
     * Get permission array which depends on VERSION & TYPE of media file.
     */
    private static String[] getMediaPermission(MediaPermissionType type) {
        // A null type yields null, which registerPermissions treats as empty and completes
        // immediately.
        if (type == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (type == MediaPermissionType.IMAGES) {
                return new String[]{Manifest.permission.READ_MEDIA_IMAGES};

            } else if (type == MediaPermissionType.AUDIO) {
                return new String[]{Manifest.permission.READ_MEDIA_AUDIO};

            } else {
                // Any type other than IMAGES or AUDIO maps to video on API 33 and above.
                return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
            }
        } else {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    /**
     * Convert specific READ_MEDIA permission into storage permission depends on VERSION.
     */
    private static String getPermission(String permission) {
        // READ_MEDIA_* permissions exist only from API 33. Earlier versions use the single storage
        // permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)
                    || Manifest.permission.READ_MEDIA_AUDIO.equals(permission)
                    || Manifest.permission.READ_MEDIA_VIDEO.equals(permission)){
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            }
        }

        return permission;
    }

    /**
     * set flag of denied permissions.
     */
    private static void setPermissionDenied(Context context, String permission) {
        SharedPreferences prefPermission = context.getSharedPreferences(PREFS_NAME_DENIED_PERMISSIONS, Context.MODE_PRIVATE);

        // Writes only when the flag is not yet set. The flag is never cleared here.
        if (!prefPermission.getBoolean(permission, false)) {
            prefPermission
                    .edit()
                    .putBoolean(permission, true)
                    .apply();
        }
    }

    /**
     * check whether permission was denied or not.
     */
    private static boolean isPermissionDenied(Context context, String permission) {
        SharedPreferences prefPermission = context.getSharedPreferences(PREFS_NAME_DENIED_PERMISSIONS, Context.MODE_PRIVATE);

        return prefPermission.getBoolean(permission, false);
    }

    /**
     * Permission result callback
     */
    private interface Callback {
        /**
         * Each call must poll the current permission and continue the chain. If neither method is
         * called, the request queue stops advancing.
         */
        void onGranted();

        void onDenied(String permission);
    }

    /**
     * Permission request Listener
     */
    public interface OnRegisterPermissionListener {
        /**
         * Called once per request with the denied permissions, or with none when all were granted
         * or nothing was requested.
         */
        void onRegisterPermissionsComplete(String... permissions);
    }

    /**
     * Single Permission request model.
     */
    private static class PermissionRequest {

        /**
         * Activity which requests the permissions.
         */
        Activity activity;
        /**
         * Permission Request Code
         */
        int requestCode;
        /**
         * whether permission info dialog shows or not.
         */
        boolean enablePermissionInfo;
        /**
         * whether same permission request is one time or not.
         * if it is true, a permission denied before is reported as denied without asking again.
         */
        boolean requestOnce;
        /**
         * after finishing requesting, response denied permissions by this set.
         */
        Set<String> deniedSet;
        /**
         * Permission request result listener.
         */
        OnRegisterPermissionListener listener;
        /**
         * queue of permissions in single request.
         */
        ConcurrentLinkedQueue<String> permissionsQueue;

        PermissionRequest(Activity activity,
                          int requestCode,
                          boolean enablePermissionInfo,
                          boolean requestOnce,
                          OnRegisterPermissionListener listener) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.enablePermissionInfo = enablePermissionInfo;
            this.requestOnce = requestOnce;
            this.deniedSet = new HashSet<>();
            this.listener = listener;
            this.permissionsQueue = new ConcurrentLinkedQueue<>();
        }
    }
}
