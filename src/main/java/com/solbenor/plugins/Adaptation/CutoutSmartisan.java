/*
 * Detects a notch by reflectively calling a static isFeatureSupport(int) on a vendor display class
 * with the Notch flag, and on success returns a fixed top inset of 104 marked as a cutout. The
 * activity argument is never consulted, and every reflection failure yields a result with isCutout
 * 0.
 */
package com.solbenor.plugins.Adaptation;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CutoutSmartisan implements ICutout {

    private String LogTag = "--------------Smartisan--------------";

    private final int Notch = 1;

    /**
     * 坚果是否为刘海屏手机
     * @param usingActivity
     * @return
     */
    private boolean hasNotBangScreen(Activity usingActivity){
        try {
            Class DisplayUtils = Class.forName("smartisanos.api.DisplayUtilsSmt");
            Method isFeatureSupport = DisplayUtils.getMethod("isFeatureSupport",int.class);
            // Static call through reflection: the class object passed as receiver is ignored, and
            // the cast unboxes the returned Boolean.
            return (boolean) isFeatureSupport.invoke(DisplayUtils,Notch);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 坚果刘海屏手机获取刘海尺寸
     * @param usingActivity
     * @return
     */
    @Override
    public CutoutRect GetCutoutSize(Activity usingActivity) {
        CutoutRect cutoutRect = new CutoutRect();
        cutoutRect.isCutout = 0;
        if(hasNotBangScreen(usingActivity)) {
            // The whole rect is replaced by the fixed one, so isCutout has to be set after this
            // assignment or the 1 would be lost.
            cutoutRect = getCutoutSize();
            cutoutRect.isCutout = 1;
        }
        return  cutoutRect;
    }

    public CutoutRect getCutoutSize(){
        CutoutRect result = new CutoutRect();

        result.top = 104;
        return result;
    }


}
