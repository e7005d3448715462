// Stand-in for the Facebook SDK's com.facebook.AccessToken: the signed-in user's token, and the
// current one, whose changes are told to every AccessTokenTracker. The stand-in login never signs
// in, so there is no current token unless one is set.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        AccessTokenTracker.notifyAll(old, token);
    }

    public static boolean isCurrentAccessTokenActive() {
        return current != null && current.expires.after(new Date());
    }

    public static boolean isDataAccessActive() {
        return isCurrentAccessTokenActive();
    }

    /** There is no Graph API to refresh against: the current token is set again as it is. */
    public static void refreshCurrentAccessTokenAsync() {
        setCurrentAccessToken(current);
    }
}
