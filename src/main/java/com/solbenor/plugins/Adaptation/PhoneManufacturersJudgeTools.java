/*
 * Identifies the phone's maker by comparing a fixed lower-case name, ignoring case, against both
 * Build.MANUFACTURER and Build.BRAND; a match on either field counts. Callers reach the checks
 * through the one shared instance from PMJTools, which holds no state.
 */
package com.solbenor.plugins.Adaptation;

import android.os.Build;

/**
 * Tells the phone's maker from Build.MANUFACTURER or Build.BRAND, ignoring case.
 */
public class PhoneManufacturersJudgeTools {

    private static final PhoneManufacturersJudgeTools tools = new PhoneManufacturersJudgeTools();

    public static PhoneManufacturersJudgeTools PMJTools() {
        return tools;
    }

    private static boolean is(String maker) {
        // maker is always a literal, so calling equalsIgnoreCase on it copes with a null build
        // field.
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }

    public boolean isHuaWei() {
        return is("huawei");
    }

    public boolean isXiaoMi() {
        return is("xiaomi");
    }

    public boolean isOppo() {
        return is("oppo");
    }

    public boolean isVivo() {
        return is("vivo");
    }

    public boolean isSmartisan() {
        return is("smartisan");
    }
}
