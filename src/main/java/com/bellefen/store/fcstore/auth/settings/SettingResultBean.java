package com.bellefen.store.fcstore.auth.settings;

/**
 * Reply of the account setting requests, read by Gson: a code (200 success), a message, and for
 * third-party binds the union id and the user's level.
 */
public class SettingResultBean {
    private int code;
    private String message;
    private String uniId;
    private UserInfoBean userInfo;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getUniId() {
        return uniId;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public static class UserInfoBean {
        private int level;
        private int levelType;

        public int getLevel() {
            return level;
        }

        public int getLevelType() {
            return levelType;
        }
    }
}
