/*
 * Holds one login option's icon, name, background and name-color values plus its login method
 * string, with an integer priority that orders options ascending when a list of them is sorted
 * through compareTo.
 */
package com.bellefen.store.fcstore.auth.login.bean;

/**
 * Entry of Login
 */

public class LoginTypeBean implements Comparable<LoginTypeBean> {

    private String iconResId;
    private String nameResId;
    private String bgResId;
    private String loginMethod;
    /**
     * Stays -1 until setNameResColor is called.
     */
    private int nameResColor = -1;
    private int priority;  // 排序优先级，按升序排列

    public String getIconResId() {
        return iconResId;
    }

    public void setIconResId(String iconResId) {
        this.iconResId = iconResId;
    }

    public String getNameResId() {
        return nameResId;
    }

    public void setNameResId(String nameResId) {
        this.nameResId = nameResId;
    }

    public String getBgResId() {
        return bgResId;
    }

    public void setBgResId(String bgResId) {
        this.bgResId = bgResId;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setNameResColor(int nameResColor) {
        this.nameResColor = nameResColor;
    }

    public int getNameResColor() {
        return nameResColor;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(LoginTypeBean loginTypeBean) {
        // Negative when this priority is lower: priorities 1 and 3 give 1 - 3 = -2, so the option
        // with priority 1 sorts first, and equal priorities compare as 0.
        return this.priority - loginTypeBean.getPriority();
    }
}
