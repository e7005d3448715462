package com.bellefen.fcsdk.sdk;

/**
 * A Facebook user as the store's friends reply gives it (the player under "user", the friends
 * under "friends").
 */
public class FacebookUser {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
