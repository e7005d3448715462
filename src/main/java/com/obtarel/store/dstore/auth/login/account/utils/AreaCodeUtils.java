/*
 * Builds the phone area-code choices for the mobile login form, chosen by the store region that
 * CommonCapabilities reports. For region "cn" there is a single entry from index 0 of
 * DenaStoreUtils.AREA_CODE_ARR; otherwise there are entries from indices 1 to 3, in that order.
 * Both list builders use the same branch and order, so their results line up index for index, and
 * codeToUnsign turns a displayed code back into bare digits.
 */
package com.obtarel.store.dstore.auth.login.account.utils;

import android.content.Context;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.dstore.auth.login.account.ui.AreaCode;

import java.util.ArrayList;
import java.util.List;

public class AreaCodeUtils {

    public static List<AreaCode> getAreaCodeListData(Context context) {
        final List<AreaCode> areaCodeList = new ArrayList<>();
        // A null region fails this equals check and falls into the three-entry branch.
        if("cn".equals(CommonCapabilities.getInstance().getStoreRegion())){
            areaCodeList.add(new AreaCode("+" + DenaStoreUtils.AREA_CODE_ARR[0],
                    LCXResources.getInstance(context).getString("dena_store_tw_auth_mobile_text_spinner_item_CN")));
        } else {
            areaCodeList.add(new AreaCode("+" + DenaStoreUtils.AREA_CODE_ARR[1],
                    LCXResources.getInstance(context).getString("dena_store_tw_auth_mobile_text_spinner_item_TWN")));
            areaCodeList.add(new AreaCode("+" + DenaStoreUtils.AREA_CODE_ARR[2],
                    LCXResources.getInstance(context).getString("dena_store_tw_auth_mobile_text_spinner_item_MAC")));
            areaCodeList.add(new AreaCode("+" + DenaStoreUtils.AREA_CODE_ARR[3],
                    LCXResources.getInstance(context).getString("dena_store_tw_auth_mobile_text_spinner_item_HK")));
        }
        return areaCodeList;
    }

    public static List<String> getAreaCodeList(Context context) {
        final List<String> areaCodeList = new ArrayList<>();
        if("cn".equals(CommonCapabilities.getInstance().getStoreRegion())){
            areaCodeList.add("+" + DenaStoreUtils.AREA_CODE_ARR[0]);
        } else {
            areaCodeList.add("+" + DenaStoreUtils.AREA_CODE_ARR[1]);
            areaCodeList.add("+" + DenaStoreUtils.AREA_CODE_ARR[2]);
            areaCodeList.add("+" + DenaStoreUtils.AREA_CODE_ARR[3]);
        }
        return areaCodeList;
    }

    /**
     * Strips a single leading plus only: "+12" gives "12", "12" is returned unchanged, and null
     * stays null.
     */
    public static String codeToUnsign(String code){
        if(code == null){
            return null;
        }
        if(code.startsWith("+")){
            return code.substring(1);
        }
        return code;
    }
}
