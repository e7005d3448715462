package com.bellefen.store.fcstore.auth.model;

/**
 * Plain holder for a login response. Every field starts at the Java default until a setter is
 * called.
 */
public class LoginResult {

    private String accessToken;
    private UserInfoBean userInfo;
    private String ssoToken;
    /**
     * The real-name fields are plain ints. This class gives their values no meaning and does no
     * range checks.
     */
    private int realNameType;
    private int hasRealName;
    private int realNameCanSkip;
    private boolean canBind;
    private boolean newUserFlag;
    /**
     * The number a mobile-auth login was made with, as the server resolved it.
     */
    private String realMobile;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public int getRealNameType() {
        return realNameType;
    }

    public void setRealNameType(int realNameType) {
        this.realNameType = realNameType;
    }

    public int getHasRealName() {
        return hasRealName;
    }

    public void setHasRealName(int hasRealName) {
        this.hasRealName = hasRealName;
    }

    public int getRealNameCanSkip() {
        return realNameCanSkip;
    }

    public void setRealNameCanSkip(int realNameCanSkip) {
        this.realNameCanSkip = realNameCanSkip;
    }

    /**
     * Named getCanBind while the other boolean uses isNewUserFlag. Keep both names if anything
     * maps fields by accessor name.
     */
    public boolean getCanBind() {
        return canBind;
    }

    public void setCanBind(boolean canBind) {
        this.canBind = canBind;
    }

    public boolean isNewUserFlag() {
        return newUserFlag;
    }

    public void setNewUserFlag(boolean newUserFlag) {
        this.newUserFlag = newUserFlag;
    }

    public String getRealMobile() {
        return realMobile;
    }

    public static class UserInfoBean {

        /**
         * Both ids are ints, so values outside the int range cannot be held here.
         */
        private int openId;
        private int mid;

        public int getOpenId() {
            return openId;
        }

        public void setOpenId(int openId) {
            this.openId = openId;
        }

        public int getMid() {
            return mid;
        }

        public void setMid(int mid) {
            this.mid = mid;
        }
    }
}
