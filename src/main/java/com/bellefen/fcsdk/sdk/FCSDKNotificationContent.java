package com.bellefen.fcsdk.sdk;

/**
 * What a local notification shows. iconName names a drawable of the app; without one the app's
 * default notification icon is used.
 */
public class FCSDKNotificationContent {
    private final String title;
    private final String body;
    private final String iconName;

    public FCSDKNotificationContent(String title, String body, String iconName) {
        this.title = title;
        this.body = body;
        this.iconName = iconName;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIconName() {
        return iconName;
    }
}
