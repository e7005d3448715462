/*
 * Catalog of log events, each bound to a topic string and an action string, grouped under topics
 * such as common, agreement, login, pay, real_name, purchase, restore, risk and game. getValue
 * maps a received topic and action pair back to its constant. The topic is part of the key: some
 * action strings appear under more than one topic, but no topic and action pair repeats.
 */
package com.obtarel.lcx.sdk.common.domain.model;

public enum LogEvent {
    APP_INIT("common", "init"),
    LCX_INIT("common", "lcx_init"),
    LCX_INIT_SUCCESS("common", "lcx_init_success"),
    LCX_INIT_ERROR("common", "lcx_init_error"),
    LCX_REQUEST("common", "sdk_request"),
    ADULTS_INIT("common", "adults_init"),
    ADULTS_YES("common", "adults_yes"),
    ADULTS_NO("common", "adults_no"),
    GUARDIAN_INIT("common", "guardian_init"),
    GUARDIAN_AGREE("common", "guardian_agree"),
    GUARDIAN_DISAGREE("common", "guardian_disagree"),
    REQUEST_LIMIT("common", "request_limit"),
    AGREEMENT_INIT("agreement", "agreement_init"),
    AGREEMENT_AGREE("agreement", "agreement_agree"),
    AGREEMENT_DISAGREE("agreement", "agreement_disagree"),
    AGREEMENT_WEB_ERROR("agreement", "agreement_web_error"),
    AGREEMENT_VERSION_ERROR("agreement", "agreement_version_error"),
    AGREEMENT_VIEW_ERROR("agreement", "agreement_view_web_error"),
    LOGIN_INIT("login", "login_init"),
    LOGIN_SUCCESS("login", "login_success"),
    LOGIN_ERROR("login", "login_error"),
    PAY_INIT("pay", "pay_init"),
    PAY_SUCCESS("pay", "pay_success"),
    PAY_SERVER_SUCCESS("pay", "pay_server_success"),
    GOV_INIT("real_name", "gov_init"),
    GOV_POPUP("real_name", "gov_popup"),
    GOV_SUCCESS("real_name", "gov_success"),
    GOV_WEB_ERROR("real_name", "gov_web_error"),
    WEB_LOG("web", "web_log"),
    WEB_NOT_RESPOND("web", "web_not_responding"),
    MINORS_CURFEW_TIME("minors", "curfew_time"),
    MINORS_LIMIT_TIMEOUT("minors", "limit_timeout"),
    MINORS_LIMIT_PAY("minors", "limit_pay"),
    PURCHASE_INIT("purchase", "purchase_init"),
    /**
     * The constant name and the action string differ. Lookups use the action string
     * "store_query_product", not the name.
     */
    QUERY_PRODUCT_SUCCESS("purchase", "store_query_product"),
    PURCHASE_TRANSACTION_CREATED("purchase", "purchase_create_transaction"),
    STORE_PURCHASE_SUCCESS("purchase", "store_purchase_success"),
    STORE_PURCHASE_ERROR("purchase", "store_purchase_error"),
    PURCHASE_VERIFY_SUCCESS("purchase", "purchase_verify_success"),
    PURCHASE_VERIFY_ERROR("purchase", "purchase_verify_error"),
    PURCHASE_VERIFY_RETRY_SUCCESS("purchase", "purchase_verify_retry_success"),
    PURCHASE_VERIFY_RETRY_ERROR("purchase", "purchase_verify_retry_error"),
    STORE_CONSUME_SUCCESS("purchase", "store_consume_success"),
    STORE_CONSUME_ERROR("purchase", "store_consume_error"),
    /**
     * The restore entries reuse the action strings of the purchase consume entries, so only the
     * topic tells them apart: getValue("restore", "store_consume_success") gives
     * STORE_RETRY_CONSUME_SUCCESS, while "purchase" with the same action gives
     * STORE_CONSUME_SUCCESS.
     */
    PURCHASE_RETRY_SUCCESS("restore", "purchase_retry_success"),
    PURCHASE_RETRY_ERROR("restore", "purchase_retry_error"),
    STORE_RETRY_CONSUME_SUCCESS("restore", "store_consume_success"),
    STORE_RETRY_CONSUME_ERROR("restore", "store_consume_error"),
    AGE_POPUP("age", "age_popup"),
    AGE_WEB_ERROR("age", "age_web_error"),
    CS_POPUP("cs", "cs_popup"),
    CS_WEB_ERROR("cs", "cs_web_error"),
    /**
     * The topic and actions are capitalized, and matching is case-sensitive, so "delete_lid" finds
     * nothing.
     */
    ACCOUNT_CANCELLATION_PAGE_POPUP("Delete_lid", "Delete_lid_webview"),
    ACCOUNT_CANCELLATION_PAGE_ERROR("Delete_lid", "Delete_lid_webview_error"),
    ACCOUNT_CANCELLATION_PAGE_SUBMIT("Delete_lid", "Delete_lid_submit"),
    ACCOUNT_CANCELLATION_REMINDER_POPUP("Delete_lid", "Delete_lid_login"),
    ACCOUNT_CANCELLATION_REMINDER_REVOKED("Delete_lid", "Delete_lid_resume"),
    ACCOUNT_CANCELLATION_REMINDER_PROCEED("Delete_lid", "Delete_lid_cancel"),
    DEBUG_TOOL_POPUP("debug_tool", "debug_tool_popup"),
    ANTI_FRAUD_INIT("risk", "anti_fraud_init"),
    ANTI_FRAUD_INFO_ERROR("risk", "anti_fraud_info_error"),
    ANTI_FRAUD_UPLOAD_ERROR("risk", "anti_fraud_upload_error"),
    ANTI_FRAUD_UPLOAD_SUCCESS("risk", "anti_fraud_upload_success"),
    RISK_REJECT_DISPLAY("risk", "risk_reject_display"),
    RISK_REJECT_CLOSE("risk", "risk_reject_close"),
    RISK_RECHECK_CLOSE("risk", "risk_recheck_close"),
    /**
     * The game actions mix camelCase and hyphenated forms, and they must be passed exactly as
     * written.
     */
    GAME_EVENT_LOGIN_IN("game", "defaultLogin"),
    GAME_EVENT_AGREEMENT_DISPLAY("game", "Game-Event-Agreement-Display"),
    GAME_EVENT_AGREEMENT_ACCEPTED("game", "Game-Event-Agreement-Accepted"),
    GAME_EVENT_AGREEMENT_REJECTED("game", "Game-Event-Agreement-Rejected");

    private final String mTopic;
    private final String mAction;

    LogEvent(String topic, String action) {
        mTopic = topic;
        mAction = action;
    }

    /**
     * Linear scan over all constants. Because each topic and action pair is unique, at most one
     * constant can match. A null or unknown pair returns null.
     */
    public static LogEvent getValue(String topic, String action) {
        for (LogEvent event : values()) {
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
