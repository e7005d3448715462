/*
 * Finds and caches share providers by channel name. A name is matched case-insensitively against
 * the platform names for the codes from EnumUtil. The matching code selects a provider class
 * loaded by reflection, and the instance is cached in a map keyed by platform name so later calls
 * reuse it. Unknown names and loading failures return null, and failures are not cached.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.domain.interfaces.ShareInterface;

import java.util.HashMap;

public final class ShareProviderFactory {
    /**
     * Keyed by the name SocialPlatformNames gives for the code, not by the caller's string, so
     * differently cased channel strings share one entry.
     */
    public final HashMap providers = new HashMap();

    public final ShareInterface getProvider(Activity activity, String channel) {
        int channelCode = 0;

        // Code 0 is kept for no match, so the first matching key wins and 0 turns into a null
        // return below.
        for (int key : EnumUtil.values(11)) {
            if (SocialPlatformNames.getPlatformName(key).equalsIgnoreCase(channel)) {
                channelCode = key;
                break;
            }
        }

        if (channelCode == 0) {
            return null;
        }

        // The cache lookup comes before reflection, so each provider is built once per factory as
        // long as it loads successfully.
        ShareInterface sharedProvider = (ShareInterface) this.providers.get(SocialPlatformNames.getPlatformName(channelCode));
        if (sharedProvider != null) {
            return sharedProvider;
        }

        try {
            // Each code names one provider class, built with its no-argument constructor through
            // the activity's class loader; a missing class throws and is caught below.
            switch (channelCode) {
                case 2:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.qq.QQShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                case 3:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.wechat.WechatShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                case 4:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.weibo.WeiboShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                case 5:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.facebook.FacebookShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                case 6:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.twitter.TwitterShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                case 7:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.instagram.InstagramShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                case 8:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.line.LineShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                case 9:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.xiaohongshu.XiaohongshuShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                case 10:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.kuaishou.KuaishouShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                case 11:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.douyin.DouyinShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                case 1:
                    sharedProvider = (ShareInterface) activity.getClassLoader().loadClass("com.bellefen.fcsdk.share.system.SystemShareProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
                    break;
                default:
                    throw new NullPointerException();
            }

            // Only successful instances are stored; a failed load is retried on the next call.
            this.providers.put(SocialPlatformNames.getPlatformName(channelCode), sharedProvider);
            return sharedProvider;
        } catch (Exception e) {
            // Any reflection or cast failure is logged with this prefix, and the caller gets null,
            // the same as for an unknown channel.
            ErrorLogger2.logError(e, new StringBuilder("Get share provider failed: "));
            return null;
        }
    }
}
