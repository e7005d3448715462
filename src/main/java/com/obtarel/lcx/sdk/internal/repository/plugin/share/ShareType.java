/*
 * Lists the supported share types with the fully qualified provider class for each; ShareManager
 * loads that class reflectively and uses the type name as its cache key.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.share;

public enum ShareType {
    QQ("QQ", "com.obtarel.lcx.share.qq.QQShareProvider"),
    WECHAT("WECHAT", "com.obtarel.lcx.share.wechat.WechatShareProvider"),
    FACEBOOK("FACEBOOK", "com.obtarel.lcx.share.facebook.FacebookShareProvider")
    ;

    private final String typeName;
    private final String className;

    ShareType(String typeName, String className) {
        this.typeName = typeName;
        this.className = className;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Case-insensitive match on the type name; a null or unknown string returns null, which
     * ShareManager treats as an unsupported type.
     */
    public static ShareType find(final String typeString) {
        ShareType[] shareTypes = ShareType.values();
        for (ShareType shareType : shareTypes) {
            if (shareType.typeName.equalsIgnoreCase(typeString)) {
                return shareType;
            }
        }
        return null;
    }
}
