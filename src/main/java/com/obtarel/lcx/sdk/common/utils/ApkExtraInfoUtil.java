/*
 * Looks up values stored as extra info in the installed APK. The path comes from
 * ApplicationInfo.sourceDir, ExtraInfoReader reads that file, and getExtraValue picks one key from
 * the resulting map. A missing path, missing info or missing key yields null rather than an
 * exception.
 */
package com.obtarel.lcx.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.dgame.reader.ExtraInfo;
import com.dgame.reader.ExtraInfoReader;

import java.io.File;

/**
 * 渠道信息工具类
 */
public final class ApkExtraInfoUtil {

    private ApkExtraInfoUtil() {

    }

    /**
     * 获取渠道包额外信息中指定键的值
     */
    public static String getExtraValue(Context context,String key) {
        // Returns null if no info was read or the key is absent; the stored value is cast to
        // String.
        ExtraInfo channelInfo = getExtraInfo(context.getApplicationContext());
        String result = null;
        if (channelInfo != null) {
            LCXLog.d("channelInfo.getExtraInfo=" + channelInfo.getExtraInfo());
            if ((channelInfo.getExtraInfo() != null) && channelInfo.getExtraInfo().containsKey(key)) {
                result = (String) channelInfo.getExtraInfo().get(key);
            }
        }
        return result;
    }


    /**
     * 获得渠道包信息
     */
    public static ExtraInfo getExtraInfo(final Context context) {
        String apkPath = getApkPath(context);

        // Without a source path there is no file to read, so null is returned before the reader is
        // called.
        if (TextUtils.isEmpty(apkPath))
            return null;

        return ExtraInfoReader.get(new File(apkPath));
    }

    private static String getApkPath(final Context context) {
        String apkPath = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();

            if (applicationInfo == null) {
                return null;
            }

            // sourceDir is the path of the installed base APK; any Throwable while reading it is
            // swallowed and leaves null.
            apkPath = applicationInfo.sourceDir;
        } catch (Throwable e) {
        }

        return apkPath;
    }
}
