/*
 * Chooses a cutout strategy for the current activity and returns its CutoutRect, next to helpers
 * for display rotation in degrees, the Android P cutout layout mode and clamping negative sizes to
 * 0. StartScreenAdapation picks CutoutAndroidP on API 28 and up. On API 26 and 27 it picks a
 * vendor class reported by PhoneManufacturersJudgeTools. It uses an anonymous ICutout returning a
 * default CutoutRect below API 26 or for any other manufacturer. SetWindowLayoutParams works
 * independently of this selection.
 */
package com.solbenor.plugins.Adaptation;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.solbenor.plugins.ui.GameActivity;

public class ScreenAdaptation {
    public static final String LogTag = "ScreenAdapation";


    /**
     * Maps the Surface rotation constants to degrees; a null activity or an unrecognised value
     * gives 0.
     */
    public static int GetDisplayRotation(Activity activity){
        if(activity == null)
            return 0;
        Display mDisplay = activity.getWindowManager().getDefaultDisplay();
        switch (mDisplay.getRotation()) {
            case Surface.ROTATION_0:  // 对应的值是0
                return 0;
            case Surface.ROTATION_90:  // 对应的值是1
                return 90;
            case Surface.ROTATION_180:  // 对应的值是2
                return 180;
            case Surface.ROTATION_270:  // 对应的值是3
                return 270;
        }
        return 0;
    }
    /**
     * 安卓P 适配
     * @param activity
     */
    public static void SetWindowLayoutParams(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try{
                Window window = activity.getWindow();
                final WindowManager.LayoutParams attributes = window.getAttributes();
                // Lets the window lay out into the cutout area, so keeping content clear of it
                // depends on the inset computed by the cutout strategies.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                window.setAttributes(attributes);
            }catch (Exception e){
                Log.e("安卓P 适配 activity", "not support layoutInDisplayCutoutMode!");
            }
        }
    }

    /**
     * 开启屏幕适配
     */
    public static CutoutRect StartScreenAdapation(){
        // The activity comes from GameActivity's static accessor; several vendor strategies call
        // methods on it without a null check, so it must be available before this runs.
        Activity usingActivity = GameActivity.activity();
        CutoutRect result;
        ICutout mTargetCutout = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            mTargetCutout = new CutoutAndroidP();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            PhoneManufacturersJudgeTools pmjTools = PhoneManufacturersJudgeTools.PMJTools();
            if(pmjTools.isHuaWei()){//华为机型
                mTargetCutout = new CutoutHUAWEI();
            }else if(pmjTools.isXiaoMi()){
                mTargetCutout = new CutoutXIAOMI();
            }else if(pmjTools.isOppo()){
                mTargetCutout = new CutoutOPPO();
            }else if(pmjTools.isVivo()){
                mTargetCutout = new CutoutVIVO();
            }else if(pmjTools.isSmartisan()){
                mTargetCutout = new CutoutSmartisan();
            }
            else{
                // Fallback for any other manufacturer: a default CutoutRect, whose field values
                // come from CutoutRect itself.
                mTargetCutout = new ICutout() {
                    public CutoutRect GetCutoutSize(Activity usingActivity) {
                        return new CutoutRect();
                    }
                };
            }
        }else{
            mTargetCutout = new ICutout() {
                @Override
                public CutoutRect GetCutoutSize(Activity usingActivity) {
                    return new CutoutRect();
                }
            };
        }
        result = mTargetCutout.GetCutoutSize(usingActivity);
        return result;
    }

    public static int NumberClamp0Value(int i)
    {
        // Worked example: -5 gives 0, 0 gives 0, 27 gives 27.
        return i > 0 ? i : 0;
    }
}
