/*
 * Decides whether the screen has a notch or rounded corners by querying a framework feature class
 * through reflection with two flag values. If either flag is reported, it returns a cutout whose
 * top is 27 dp converted to pixels with the activity's display metrics. Any reflection failure
 * makes hasNotBangScreen return false, and the result then carries isCutout 0.
 */
package com.solbenor.plugins.Adaptation;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.lang.reflect.Method;

/**
 vivo刘海屏适配类
 */
public class CutoutVIVO implements ICutout{
    private String LogTag = "--------------VIVO--------------";
    private final int VIVO_NOTCH= 0x00000020;//是否有刘海
    private final int VIVO_FILLET = 0x00000008;//是否有圆角

    private CutoutRect getCutoutSize(Activity usingActivity){
        CutoutRect result = new CutoutRect();
        if(usingActivity != null)
        {
            DisplayMetrics dm = usingActivity.getResources().getDisplayMetrics();
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm);
            // Worked example: at density 3.0, 27 dp becomes 81.0 pixels and the int cast keeps 81;
            // at density 2.75 it becomes 74.25, truncated to 74.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, dm);
            result.top = ScreenAdaptation.NumberClamp0Value(height);
        }
        return result;
    }

    @Override
    public CutoutRect GetCutoutSize(Activity usingActivity) {
        CutoutRect cutoutRect = new CutoutRect();
        cutoutRect.isCutout = 0;
        if(hasNotBangScreen(usingActivity)) {
            cutoutRect.isCutout = 1;
            CutoutRect result = getCutoutSize(usingActivity);
            cutoutRect.top = result.top;
        }
        return  cutoutRect;
    }

    public boolean hasNotBangScreen(Activity usingActivity){
        boolean notch =false;
        boolean fillet = false;
        try {
            // A null activity throws NullPointerException here, which the generic Exception catch
            // turns into false.
            ClassLoader cl=usingActivity.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
            notch = (boolean) isFeatureSupport.invoke(FtFeature, VIVO_NOTCH);
            fillet = (boolean) isFeatureSupport.invoke(FtFeature, VIVO_FILLET);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "hasNotchInScreen ClassNotFoundException");
            return  false;
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "hasNotchInScreen NoSuchMethodException");
            return  false;
        } catch (Exception e) {
            Log.e(LogTag, "hasNotchInScreen Exception");
            return  false;
        } catch (Throwable e) {
            return  false;
        }
        // Both flags were already evaluated, so the non-short-circuit OR is enough; either feature
        // alone counts as a cutout.
        return notch|fillet;
    }
}
