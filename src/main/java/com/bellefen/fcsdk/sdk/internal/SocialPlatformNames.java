/*
 * Maps social platform codes 1 through 11 to their upper-case names; for example, 3 maps to
 * "WECHAT". Any other code reaches throw null, which throws a NullPointerException instead of
 * returning, so callers must pass only known codes.
 */
package com.bellefen.fcsdk.sdk.internal;

public abstract class SocialPlatformNames {
    public static String getPlatformName(int i) {
        switch (i) {
            case 1:
                return "SYSTEM";
            case 2:
                return "QQ";
            case 3:
                return "WECHAT";
            case 4:
                return "WEIBO";
            case 5:
                return "FACEBOOK";
            case 6:
                return "TWITTER";
            case 7:
                return "INSTAGRAM";
            case 8:
                return "LINE";
            case 9:
                return "XIAOHONGSHU";
            case 10:
                return "KUAISHOU";
            case 11:
                return "DOUYIN";
            default:
                throw null;
        }
    }
}
