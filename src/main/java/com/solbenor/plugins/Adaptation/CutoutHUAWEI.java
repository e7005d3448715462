/*
 * Reports a display cutout through the ICutout contract by calling a vendor utility class through
 * reflection. GetCutoutSize first asks hasNotchInScreen whether a notch exists, then reads the
 * width and height pair from getCutoutSize and a secure setting. Only when that setting is 0 does
 * it mark the result as a cutout, with the clamped height as its top inset. Both reflective
 * helpers catch every exception and return their defaults (false or {0,0}), so a device without
 * the vendor class gets a result with isCutout 0.
 */
package com.solbenor.plugins.Adaptation;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 华为刘海屏适配类
 */
public class CutoutHUAWEI implements ICutout{

    private String LogTag = "--------------HUAWEI--------------";

    /**
     * 华为刘海屏尺寸
     * @param usingActivity
     * @return
     */
    private int[] getCutoutSize(Activity usingActivity){
        // Width and height both 0, returned unchanged whenever loading the class, finding the
        // method or calling it throws.
        int[] ret = new int[]{0,0};
        try {
            ClassLoader cl=usingActivity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // getNotchSize is called as a static method, so the class object passed as receiver is
            // ignored by reflection.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            // ret[0]: notch width
            // ret[1]: notch height
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error getCutoutSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error getCutoutSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error getCutoutSize Exception:"+e.getMessage());
        } finally {
            // Returning from finally hands back the default or fetched array even if a catch block
            // itself threw, since the return discards any pending exception.
            return ret;
        }
    }

    /**
     * 华为是否为刘海屏手机
     * @param usingActivity
     * @return
     */
    private boolean hasNotchInScreen(Activity usingActivity){
        boolean ret = false;
        try {
            ClassLoader cl=usingActivity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen Exception:"+e.getMessage());
        } finally {
            return ret;
        }
    }

    /**
     * 华为刘海屏手机获取刘海尺寸
     * @param usingActivity
     * @return
     */
    @Override
    public CutoutRect GetCutoutSize(Activity usingActivity) {
        CutoutRect cutoutRect = new CutoutRect();
        cutoutRect.isCutout = 0;
        if(hasNotchInScreen(usingActivity)) {
            int[] result = getCutoutSize(usingActivity);

            // 仅当 display_notch_status 为 0 时按刘海处理
            int res = Settings.Secure.getInt(usingActivity.getContentResolver(),"display_notch_status",0);
            if(res == 0){
                cutoutRect.isCutout = 1;
                // Only index 1, the height, is used, clamped so a negative value becomes 0; the
                // width in index 0 is not stored in the rect.
                cutoutRect.top = ScreenAdaptation.NumberClamp0Value(result[1]);
            }
        }
        return  cutoutRect;
    }
}
