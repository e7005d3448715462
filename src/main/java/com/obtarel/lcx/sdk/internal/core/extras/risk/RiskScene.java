/*
 * Two risk-check scenes, sign-in and purchase, each holding its string form in desc.
 */
package com.obtarel.lcx.sdk.internal.core.extras.risk;

public enum RiskScene {
    /**
     * サインイン
     */
    SIGN_IN("signin"),

    /**
     * 購入時
     */
    PURCHASE("purchase");

    final String desc;

    RiskScene(String desc) {
        this.desc = desc;
    }
}
