/*
 * Mutable data holder for a single share request: channel type, scene and content codes, text,
 * link and bitmaps.
 */
package com.obtarel.lcx.sdk.common.domain.model;

import android.graphics.Bitmap;

public class ShareObject {
    public static final int SHARE_SCENE_DEFAULT = 0;
    public static final int SHARE_SCENE_ZONE = 1;
    public static final int SHARE_CONTENT_IMAGE = 0;
    public static final int SHARE_CONTENT_LINK = 1;
    public static final String SHARE_TYPE_WECHAT = "WECHAT";
    public static final String SHARE_TYPE_QQ = "QQ";
    public static final String SHARE_TYPE_FACEBOOK = "FACEBOOK";

    public String shareType;

    /**
     * Both code sets start at 0, so an unset field reads as the default scene and image content.
     */
    public int sceneType;
    public int contentType;

    public String title;
    public String text;
    public String shareUrl;
    public Bitmap imageData;
    public Bitmap thumbImageData;
}
