/*
 * Supplies calling-code strings for the account screens: getUnsignedCode removes one leading '+',
 * and getAreaCodeList builds '+'-prefixed choices from FCStoreUtils.AREA_CODE_ARR according to the
 * store region.
 */
package com.bellefen.store.fcstore.auth.login.account.utils;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.store.common.utils.FCStoreUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaCodeUtils {

    public static String getUnsignedCode(String signedAreaCode) {
        // Null stays null and a code without '+' is returned as it is; for example "+852" gives
        // "852".
        return signedAreaCode == null ? null : signedAreaCode.startsWith("+") ? signedAreaCode.substring(1) : signedAreaCode;
    }

    public static List<String> getAreaCodeList() {
        List<String> list = new ArrayList<>();
        String region = CommonCapabilities.getInstance().getStoreRegion();
        // Region "cn" offers entry 0 only. Every other region, including a null one, offers
        // entries 1, 2 and 3 in that order.
        if ("cn".equals(region)) {
            list.add("+" + FCStoreUtils.AREA_CODE_ARR[0]);
        } else {
            list.add("+" + FCStoreUtils.AREA_CODE_ARR[1]);
            list.add("+" + FCStoreUtils.AREA_CODE_ARR[2]);
            list.add("+" + FCStoreUtils.AREA_CODE_ARR[3]);
        }
        return list;
    }

}
