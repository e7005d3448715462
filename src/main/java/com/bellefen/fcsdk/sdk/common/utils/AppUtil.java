/*
 * Gathers app, device, network and locale facts for the SDK, and wraps a few system actions:
 * clipboard access, launcher icon switching, process exit and dp conversion. Many getters catch
 * every exception, log it through FCLog and return a fallback such as "unknown", "", 0 or null
 * instead of throwing. System services and several values (version, name, Android ID, carrier,
 * request stamp) are cached in static fields after the first call, fallback included, so later
 * calls skip the query. getIP chains isWifiConnected with either the Wi-Fi address or an interface
 * scan. The foreground flag is written by setAppForeground and read back by isAppForeground.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bellefen.fcsdk.sdk.common.FCLog;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class AppUtil {

    /**
     * Generated once per process by getRequestStamp and reused for every later call.
     */
    private static String requestStamp = null;

    /**
     * Service handles are cached from whichever Context first asks for them; later Context
     * arguments are ignored once a field is set.
     */
    private static ClipboardManager clipboardManager = null;
    private static ConnectivityManager connectivityManager = null;
    private static WifiManager wifiManager = null;
    private static TelephonyManager telephonyManager = null;
    private static WindowManager windowManager = null;

    /**
     * Lazily filled by their getters. appVersion, appName, androidId and carrier keep whatever
     * fallback they got if the first lookup failed, while oaid stays empty until an id arrives.
     */
    private static String appVersion = null;
    private static String androidId = null;
    private static String appName = null;
    private static String carrier = null;
    private static String oaid = null;

    /**
     * volatile so a value written by setAppForeground on one thread is seen by isAppForeground on
     * another.
     */
    private static volatile boolean isAppForeground = false;

    /**
     * 获取请求唯一标识
     */
    public synchronized static String getRequestStamp() {
        // The synchronized method around this check keeps two first callers from producing
        // different stamps.
        if (TextUtils.isEmpty(requestStamp)) {
            requestStamp = MD5.encode2Hex(UUID.randomUUID().toString());
        }
        return requestStamp;
    }


    /**
     * 获取单次请求标识
     */
    public static String getRequestId(Context context) {
        // A fresh random UUID on each call, unlike getRequestStamp; the context argument is not
        // used.
        return UUID.randomUUID().toString();
    }

    /**
     * Switches the launcher icon: of the app's launcher entries (its activity and activity-alias
     * entries), the one named iconStr (full class name, or the part after the last dot) is
     * enabled and the others disabled. An unknown name changes nothing.
     */
    public static void setAppIcon(Activity activity, String iconStr) {
        if (TextUtils.isEmpty(iconStr)) {
            return;
        }
        PackageManager pm = activity.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        // MATCH_DISABLED_COMPONENTS is needed so that entries disabled by an earlier switch are
        // still listed and can be re-enabled.
        List<ResolveInfo> entries = pm.queryIntentActivities(launcher, PackageManager.MATCH_DISABLED_COMPONENTS);
        String target = null;
        for (ResolveInfo entry : entries) {
            String name = entry.activityInfo.name;
            // Matches "Foo" against "com.x.Foo"; if several entries match, the last one in the
            // query result wins.
            if (name.equals(iconStr) || name.endsWith("." + iconStr)) {
                target = name;
            }
        }
        if (target == null) {
            FCLog.e("No launcher entry named " + iconStr);
            return;
        }
        // Each listed entry gets an explicit state, so only the target is left enabled.
        // DONT_KILL_APP keeps the running process alive during the change.
        for (ResolveInfo entry : entries) {
            String name = entry.activityInfo.name;
            pm.setComponentEnabledSetting(new ComponentName(activity.getPackageName(), name),
                    name.equals(target) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static void setAppForeground(boolean foreground) {
        AppUtil.isAppForeground = foreground;
    }

    public static boolean isAppForeground() {
        // Logs each read at debug level before returning the flag.
        FCLog.d("isAppForeground: " + isAppForeground);
        return AppUtil.isAppForeground;
    }

    /**
     * 拷贝文本到粘贴板
     */
    public static void copyToClipboard(Context context, String text) {
        try {
            // The first caller's Context supplies the manager; any failure, including a null
            // service, is logged and swallowed.
            if (clipboardManager == null) {
                clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            }
            ClipData clipData = ClipData.newPlainText("", text);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception e) {
            FCLog.e("Copy to clipboard error: " + e.getMessage());
        }
    }


    public static String getClipboardText(Context context) {
        try {
            if (clipboardManager == null) {
                clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            }
            // Only the first item's text is read and trimmed; missing, non-text or empty clips
            // fall through to "".
            if (clipboardManager.hasPrimaryClip()) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    CharSequence addedText = clipData.getItemAt(0).getText();
                    if (!TextUtils.isEmpty(addedText)) {
                        return addedText.toString().trim();
                    }
                }
            }
        } catch (Exception e) {
            FCLog.e("Failed to get clipboard text: " + e.getMessage());
        }
        return "";
    }

    /**
     * 清空剪切板内容
     */
    public static void clearClipboard(Context context) {
        try {
            if (clipboardManager == null) {
                clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            }
            // Clearing replaces the primary clip with an empty plain-text clip rather than
            // removing it.
            ClipData clip = ClipData.newPlainText("", "");
            clipboardManager.setPrimaryClip(clip);
        } catch (Exception e) {
            FCLog.w("Clear clipboard error:" + e.getMessage());
        }
    }

    public static String getAppVersion(Context context) {
        // Cached after the first call; a failed lookup stores "unknown" for the rest of the
        // process.
        if (appVersion == null) {
            try {
                PackageManager pm = context.getPackageManager();
                appVersion = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_ACTIVITIES).versionName;
            } catch (Exception e) {
                FCLog.e("Get appVersion failed: " + e.getMessage());
            }
            if (appVersion == null) {
                appVersion = "unknown";
            }
        }
        return appVersion;
    }

    public static String getAppRootDir(Context context) {
        String rootDir = null;
        try {
            File preferDir = null;
            // The external cache dir is preferred only when external storage is mounted.
            // Otherwise, or if it is null, the internal cache dir is used. Null is returned only
            // when both are unavailable or an exception occurs.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                FCLog.d("Get external cache directory successfully!");
                preferDir = context.getExternalCacheDir();
            }
            if (preferDir == null) {
                FCLog.w("Can not get external cache directory, so get internal cache directory instead.");
                preferDir = context.getCacheDir();
            }
            if (preferDir == null) {
                FCLog.e("Can not get external and internal cache directory!");
            } else {
                rootDir = preferDir.getAbsolutePath();
            }
        } catch (Exception e) {
            FCLog.e("Failed to get app root dir: " + e.getMessage());
            return null;
        }
        return rootDir;
    }

    public static String getMetaDataString(Context context, String key) {
        String value = null;
        try {
            // 获取包信息
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the application has no meta-data bundle, metaData is null and the resulting
            // exception is caught, so null is returned. A bundle that lacks the key yields "".
            Object obj = applicationInfo.metaData.get(key);
            if (obj == null) {
                value = "";
            } else {
                value = obj.toString();
            }
        } catch (Exception e) {
            FCLog.e("Get meta-data error: " + e.getMessage());
        }
        FCLog.d("Read meta-data from application. {\nkey: " + key + ", value: " + value + "}");
        return value;
    }

    public static boolean getMetaDataBoolean(Context context, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            // 获取包信息
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any failure, including a missing meta-data bundle, leaves defaultValue as the
            // result.
            value = applicationInfo.metaData.getBoolean(key, defaultValue);

        } catch (Exception e) {
            FCLog.e("Get meta-data error: " + e.getMessage());
        }
        FCLog.d("Read meta-data from application. {\nkey: " + key + ", value: " + value + "}");
        return value;
    }

    public static int getMetaDataInteger(Context context, String key, int defaultValue) {
        int value = defaultValue;
        try {
            // 获取包信息
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Same fallback rule as getMetaDataBoolean: any failure returns defaultValue.
            value = applicationInfo.metaData.getInt(key, defaultValue);
        } catch (Exception e) {
            FCLog.e("Get meta-data error: " + e.getMessage());
        }
        FCLog.d("Read meta-data from application. {\nkey: " + key + ", value: " + value + "}");
        return value;
    }

    public static String getClientSecret(Context context) {
        String clientSecret = null;
        try {
            Signature signature;
            // API 28 added SigningInfo, and older releases read the signatures array instead;
            // either way only the first signer is hashed.
            if (Build.VERSION.SDK_INT >= 28) {
                SigningInfo signingInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                signature = signingInfo.getApkContentsSigners()[0];
            } else {
                signature = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNATURES).signatures[0];
            }
            MessageDigest digestSHA1 = MessageDigest.getInstance("SHA-1");
            digestSHA1.reset();
            digestSHA1.update(signature.toByteArray());
            byte[] hashByte = digestSHA1.digest();
            // BigInteger(1, ...) reads the 20-byte SHA-1 digest as a positive number, and %040x
            // pads it back to 40 hex digits. A digest starting with byte 0x00 therefore still
            // yields 40 characters rather than 38.
            clientSecret = String.format("%040x", new BigInteger(1, hashByte));
        } catch (Exception e) {
            FCLog.e("Failed to get client secret: " + e.getMessage());
        }
        return clientSecret;
    }

    public static String getNetworkType(Context context) {
        String networkType = null;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                // On API 23+ the transport of the active network decides: Wi-Fi gives "wifi", and
                // any other transport, such as cellular or Ethernet, gives "wwan". Older releases
                // compare the legacy network type instead.
                if (Build.VERSION.SDK_INT >= 23) {
                    NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
                    if (networkInfo != null && networkInfo.isConnected() && networkCapabilities != null) {
                        networkType = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi" : "wwan";
                    }
                } else {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        networkType = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ? "wifi" : "wwan";
                    }
                }
            }
        } catch (Exception e) {
            FCLog.e("Failed to get network type: " + e.getMessage());
        }
        // No service, no connection or an exception all end as "unknown".
        if (networkType == null) {
            networkType = "unknown";
        }
        return networkType;
    }

    public static String getAppName(Context context) {
        // Cached like appVersion; the label comes from the application context's PackageManager.
        if (appName == null) {
            try {
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                if (applicationInfo != null) {
                    appName = (String) packageManager.getApplicationLabel(applicationInfo);
                }
            } catch (Exception e) {
                FCLog.e("Failed to get app name: " + e.getMessage());
            }
            if (appName == null) {
                appName = "unknown";
            }
        }
        return appName;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getTimezone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    public static boolean isNotificationEnable(Activity activity) {
        // Defaults to true, so any reflection or service failure reports notifications as enabled.
        boolean flag = true;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
                flag = notificationManager.areNotificationsEnabled();
            } else {
                // For compatibility.
                Class<?> NotificationManagerCompat;
                try {
                    NotificationManagerCompat = Class.forName("androidx.core.app.NotificationManagerCompat");
                } catch (ClassNotFoundException e) {
                    NotificationManagerCompat = Class.forName("android.support.v4.app.NotificationManagerCompat");
                }
                Method from = NotificationManagerCompat.getDeclaredMethod("from", Context.class);
                Object notificationManagerCompat = from.invoke(null, activity);
                Method areNotificationsEnabled = NotificationManagerCompat.getDeclaredMethod("areNotificationsEnabled");
                Object result = areNotificationsEnabled.invoke(notificationManagerCompat);
                flag = result != null && (boolean) result;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public static String getAndroidId(Context context) {
        // A null from Settings, or a failure, is cached as "" rather than "unknown".
        if (androidId == null) {
            try {
                androidId = Settings.Secure
                        .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                FCLog.e("Get Android ID failed: " + e.getMessage());
            }
            if (androidId == null) {
                androidId = "";
            }
        }
        return androidId;
    }

    public static String getLocale() {
        return getDefaultLocale().toLanguageTag();
    }

    public static String getCountryCode() {
        return getDefaultLocale().getCountry();
    }

    public static String getLanguage() {
        // Cuts the tag just before "-<country>": "zh-Hans-CN" with country "CN" gives "zh-Hans",
        // and "en-US" gives "en". With no country the search is for "-" alone, so "zh-Hans" gives
        // "zh". A tag with no match falls back to the bare language code.
        String language = getDefaultLocale().toLanguageTag();
        String country = getDefaultLocale().getCountry();
        int index = language.indexOf("-" + country);
        if (index > 0) {
            return language.substring(0, index);
        }
        return getDefaultLocale().getLanguage();
    }

    public static Locale getDefaultLocale() {
        // On API 24+ the first entry of the user's locale list is used; otherwise the JVM default
        // locale is used.
        if (Build.VERSION.SDK_INT >= 24) {
            return LocaleList.getDefault().get(0);
        }
        return Locale.getDefault();
    }

    public static String getCarrier(Context context) {
        if (carrier == null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // An empty operator name is cached as is; only null becomes "unknown".
                carrier = tm.getNetworkOperatorName();
            } catch (Exception e) {
                FCLog.e("" + e.getMessage());
            }
            if (carrier == null) {
                carrier = "unknown";
            }
        }
        return carrier;
    }

    public static String getOAId(final Context context) {
        // Queries only when no OAID is held and OAIDHelper reports its SDK available. The field is
        // set only when the listener delivers a non-empty id, so if that happens after getId
        // returns, this call returns "" and a later call returns the id.
        if (TextUtils.isEmpty(oaid) && OAIDHelper.sdkAvailable()) {
            try {
                OAIDHelper helper = new OAIDHelper(new OAIDHelper.IdListener() {
                    @Override
                    public void onIdAvailable(String id) {
                        if (!TextUtils.isEmpty(id)) {
                            oaid = id;
                        }
                    }
                });
                helper.getId(context);

            } catch (Exception e) {
                FCLog.e("Failed to get OAID: " + e.getMessage());
            }
        }
        return oaid == null ? "" : oaid;
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        // Cached; if the lookup failed, the field stays null and the next call tries again.
        if (telephonyManager == null) {
            try {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                FCLog.e("Failed to get telephony manager: " + e.getMessage());
            }
        }
        return telephonyManager;
    }

    public static long getTotalRamSize(final Context context) {
        long totalSize = 0;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            // totalMem is in bytes; 0 is returned on any failure.
            totalSize = outInfo.totalMem;
        } catch (Exception e) {
            FCLog.e("Failed to get total ram size: " + e.getMessage());
        }
        return totalSize;
    }


    public static long getTotalRomSize(final Context context) {
        long totalBlocks = 0;
        long blockSize = 0;
        try {
            File path = Environment.getExternalStorageDirectory();
            // Size of the primary external storage volume is block size times block count, e.g.
            // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes; 0 is returned on
            // failure.
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } catch (Exception e) {
            FCLog.e("Failed to get total rom size: " + e.getMessage());
            return 0L;
        }
        return blockSize * totalBlocks;
    }


    public static String getIP(Context context) {
        String ip = null;
        try {
            // On Wi-Fi the address comes from WifiInfo; otherwise the network interfaces are
            // scanned. A null result from either path ends as "".
            if (isWifiConnected(context)) {
                ip = getIpFromWifi(context);
            } else {
                ip = getIpFromMobileNetwork();
            }
        } catch (Exception e) {
            FCLog.e("Get IP failed: " + e.getMessage());
        }
        if (ip == null) {
            ip = "";
        }
        return ip;
    }

    private static String getIpFromMobileNetwork() {
        String ip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface ni = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = ni
                        .getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    // The last non-loopback IPv4 address in enumeration order wins, since each
                    // match overwrites ip; IPv6 addresses are skipped.
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            ip = inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            FCLog.e("Get IP from mobile network failed: " + e.getMessage());
        }
        return ip;
    }

    public static WifiManager getWifiManager(Context context) {
        if (wifiManager == null) {
            try {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            } catch (Exception e) {
                FCLog.e("Failed to get wifi manager: " + e.getMessage());
            }
        }
        return wifiManager;
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            try {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                FCLog.e("Failed to get connectivity manager: " + e.getMessage());
            }
        }
        return connectivityManager;
    }

    private static String getIpFromWifi(Context context) {
        String ip;
        try {
            WifiManager wm = getWifiManager(context);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ip = String.format(
                    "%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
        } catch (Exception e) {
            FCLog.e("Failed to get ip from wifi: " + e.getMessage());
            // Failures here give "unknown", which getIP passes through unchanged.
            ip = "unknown";
        }
        return ip;
    }

    private static boolean isWifiConnected(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = getConnectivityManager(context);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // Compares the legacy type name, so only a connected network reported as "WIFI",
                // in any letter case, counts.
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    isConnected = true;
                }
            }
        } catch (Exception e) {
            FCLog.e("Failed to get network info: " + e.getMessage());
        }
        return isConnected;
    }

    public static boolean isOriginalProcess(Context context) {
        boolean flag = false;
        try {
            if (context != null && context.getPackageName() != null) {
                String processName = getProcessName(context);
                // The main process is named after the package; a null process name makes this
                // false.
                flag = context.getPackageName().equals(processName);
            }
        } catch (Exception e) {
            FCLog.e("Failed to the process name: " + e.getMessage());
        }
        return flag;
    }

    public static String getProcessName(Context context) {
        String processName = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Yields the name of the entry whose pid matches this process, or null when none
            // matches or the list is null.
            List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
            if (l != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
                while (i.hasNext()) {
                    ActivityManager.RunningAppProcessInfo info = i.next();
                    if (info.pid == android.os.Process.myPid()) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            FCLog.e("Failed to get the process name: " + e.getMessage());
        }
        return processName;
    }

    public static void exitApp(Activity activity) {
        try {
            // 通过杀进程彻底退出app
            if (activity != null) {
                ActivityManager mActivityManager =
                        (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
                // The other listed processes are killed first and the activity is finished next.
                // The current process goes last, because killing it ends execution here.
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mList) {
                    if (runningAppProcessInfo.pid != android.os.Process.myPid()) {
                        android.os.Process.killProcess(runningAppProcessInfo.pid);
                    }
                }
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            FCLog.e("Failed to exit the app: " + e.getMessage());
        }
    }

    public static boolean isAlwaysFinishActivitiesOff(Activity activity) {
        // Reads the developer option that destroys activities as soon as they leave the screen; an
        // absent setting counts as 0 (off), so the result is true.
        int alwaysFinishActivities = Settings.Global.getInt(activity.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        return alwaysFinishActivities == 0;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            // Cached from the first Context; unlike the other service getters, nothing is caught
            // here.
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }
}
