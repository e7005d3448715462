/*
 * Integer codes that GovernmentProvider.checkGovPolicyState switches on to choose a real-name
 * prompt or a minor's curfew, play-time, duration or deposit-limit dialog.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

public class GovPolicyConstant {

    /**
     * 实名认证
     */
    public static final int GOV_CODE_NEED_REAL_NAME_AUTH_CANCELABLE = 9991900;
    public static final int GOV_CODE_NEED_REAL_NAME_AUTH = 9991901;
    public static final int GOV_SECOND_REMIND_REQUIRED = 1008000; // 二次提醒

    /**
     * 未成年限制游戏时间
     */
    public static final int GOV_CAN_NOT_PLAY_IN__GIVEN_PERIOD = 9992000;
    public static final int GOV_PLAY_TIME_ALMOST_EXCEED = 9992001;
    public static final int GOV_DURATION_EXCEED = 9992002;
    /**
     * checkGovPurchaseState sends this code as a string, and optInt still reads it as this value.
     */
    public static final int GOV_REACHING_DEPOSIT_LIMIT = 9993000;
    public static final int GOV_REAL_NAME_AGE_LIMITED = 9994000;

}
