/*
 * Plain data record for one login-history entry: login method, token, account, a displayed
 * account, an id and a timestamp. Gson writes and reads it through its fields, so the field names
 * are the stored JSON keys. Renaming a field stops saved histories from reading back into it.
 */
package com.bellefen.store.fcstore.auth.history;

public class HistoryBean {

    private String loginMethod;
    private String ssoToken;
    private String account;
    private String fcId;
    private String showedAccount;
    /**
     * Sort key in HistoryUtils.saveHistories, where larger values come first.
     */
    private long timeStap;

    /**
     * Lets Gson build an empty instance and then set the fields from the JSON.
     */
    public HistoryBean() {
    }

    /**
     * loginType is stored as loginMethod, which is the name used in JSON.
     */
    public HistoryBean(String loginType, String ssoToken, String account, String fcId, String showedAccount, long timeStap) {
        super();
        this.loginMethod = loginType;
        this.ssoToken = ssoToken;
        this.account = account;
        this.fcId = fcId;
        this.showedAccount = showedAccount;
        this.timeStap = timeStap;
    }

    public String getShowedAccount() {
        return showedAccount;
    }

    public void setShowedAccount(String showedAccount) {
        this.showedAccount = showedAccount;
    }

    public long getTimeStap() {
        return timeStap;
    }

    public void setTimeStap(long timeStap) {
        this.timeStap = timeStap;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFCId() {
        return fcId;
    }

    public void setFCId(String fcId) {
        this.fcId = fcId;
    }
}
