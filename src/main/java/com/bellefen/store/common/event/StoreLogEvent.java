/*
 * Fixed table of store log events, each a topic and action string pair, with a reverse lookup from
 * the pair back to its constant.
 */
package com.bellefen.store.common.event;

public enum StoreLogEvent {
    LOGIN_INIT("login", "login_init"),
    LOGIN_SUCCESS("login", "login_success"),
    LOGIN_APPLE_ERROR("login", "apple_web_error"),
    PAY_INIT("pay", "pay_init"),
    PAY_SUCCESS("pay", "pay_success"),
    PAY_SERVER_SUCCESS("pay", "pay_server_success"),
    PAY_GOOGLE_PENDING("pay", "pay_google_pending"),
    /**
     * These entries have an empty topic, so a lookup for them must pass "" as the topic, not null.
     */
    D_INIT("", "D_init"),
    D_INIT_SUCCESS("", "D_init_success"),
    D_INIT_ERROR("", "D_init_error"),
    D_LOGIN_SUCCESS("", "D_login_success"),
    D_LOGIN_ERROR("", "D_login_error"),
    D_ACCOUNT_LINK_INIT("", "D_account_link_init"),
    D_ACCOUNT_LINK_INQUIRE("", "D_account_link_inquire"),
    D_ACCOUNT_LINK_SUCCESS("", "D_account_link_success");

    private final String mTopic;
    private final String mAction;

    StoreLogEvent(String topic, String action) {
        mTopic = topic;
        mAction = action;
    }

    /**
     * Scans every constant in order; both strings must match exactly and case-sensitively. Returns
     * null when nothing matches or either argument is null.
     */
    public static StoreLogEvent getValue(String topic, String action) {
        for (StoreLogEvent event : values()) {
            if (event.getTopic().equals(topic) && event.getAction().equals(action)) {
                return event;
            }
        }
        return null;
    }

    public String getTopic() {
        return mTopic;
    }

    public String getAction() {
        return mAction;
    }
}
