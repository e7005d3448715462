package com.bellefen.store.fcstore.auth.facebook;

/**
 * The Facebook user of a login: the Graph /me profile with the token it was read with
 * (FacebookUtils fills it, FacebookLoginProvider turns it into the login and bind credentials).
 */
public class FacebookUser {
    public String id;
    public String name;
    public String email;
    public String accessToken;
    /** Expiry of accessToken in epoch milliseconds. */
    public String accessExpire;
}
