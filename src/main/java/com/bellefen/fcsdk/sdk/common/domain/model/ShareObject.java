/*
 * A plain data holder describing one share request: a target channel, a content kind, a scene,
 * text fields, and either a media path or bitmaps. Its int and String constants give the
 * recognised codes, but the public fields carry no validation, so any value can be assigned.
 */
package com.bellefen.fcsdk.sdk.common.domain.model;

import android.graphics.Bitmap;

public class ShareObject {
    //图片
    public static final int SHARE_CONTENT_IMAGE = 0;
    //链接
    public static final int SHARE_CONTENT_LINK = 1;
    //视频
    public static final int SHARE_CONTENT_VIDEO = 2;

    //默认场景
    public static final int SHARE_SCENE_DEFAULT = 0;
    //好友动态
    public static final int SHARE_SCENE_ZONE = 1;

    //默认的系统分享列表
    public static final String SHARE_TYPE_SYSTEM = "SYSTEM";
    //微信、微信朋友圈
    public static final String SHARE_TYPE_WECHAT = "WECHAT";
    //QQ
    public static final String SHARE_TYPE_QQ = "QQ";
    //微博
    public static final String SHARE_TYPE_WEIBO = "WEIBO";
    //Facebook
    public static final String SHARE_TYPE_FACEBOOK = "FACEBOOK";
    //Twitter
    public static final String SHARE_TYPE_TWITTER = "TWITTER";
    //Line
    public static final String SHARE_TYPE_LINE = "LINE";
    //小红书
    public static final String SHARE_TYPE_XIAOHONGSHU = "XIAOHONGSHU";
    //Instagram
    public static final String SHARE_TYPE_INSTAGRAM = "INSTAGRAM";
    //抖音
    public static final String SHARE_TYPE_DOUYIN = "DOUYIN";
    //快手
    public static final String SHARE_TYPE_KUAISHOU = "KUAISHOU";


    /**
     * Nothing ties this field to the SHARE_SCENE_* codes; any int can be stored.
     */
    public int sceneType;

    public String shareType;

    public int contentType;

    public String title;

    public String text;

    public String shareUrl;

    public String mediaPath;

    /**
     * Both bitmaps are held by reference, so they stay reachable for as long as this object does.
     */
    public Bitmap imageData;

    public Bitmap thumbImageData;
}
