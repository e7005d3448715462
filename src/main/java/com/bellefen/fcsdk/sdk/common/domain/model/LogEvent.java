/*
 * Lists every analytics log event the SDK can record, with each constant pairing a topic (a group
 * such as purchase or login) with an action string. getValue maps a topic and action received as
 * plain strings back to their constant. Action strings alone are not unique across topics:
 * store_consume_success and store_consume_error appear under both purchase and restore. Lookups
 * therefore need both parts.
 */
package com.bellefen.fcsdk.sdk.common.domain.model;

public enum LogEvent {
    /********************************* common *********************************/
    APP_INIT("common", "init"),
    FC_INIT("common", "fc_init"),
    FC_INIT_SUCCESS("common", "fc_init_success"),
    FC_INIT_ERROR("common", "fc_init_error"),
    FC_REQUEST("common", "sdk_request"),
    ADULTS_INIT("common", "adults_init"),
    ADULTS_YES("common", "adults_yes"),
    ADULTS_NO("common", "adults_no"),
    GUARDIAN_INIT("common", "guardian_init"),
    GUARDIAN_AGREE("common", "guardian_agree"),
    GUARDIAN_DISAGREE("common", "guardian_disagree"),
    REQUEST_LIMIT("common", "request_limit"),
    PRODUCT_KEY_ERROR("common", "product_key_error"),

    /********************************* agreement **********************************/
    AGREEMENT_INIT("agreement", "agreement_init"),
    AGREEMENT_AGREE("agreement", "agreement_agree"),
    AGREEMENT_DISAGREE("agreement", "agreement_disagree"),
    AGREEMENT_WEB_ERROR("agreement", "agreement_web_error"),
    AGREEMENT_VERSION_ERROR("agreement", "agreement_version_error"),

    /********************************* agreement view **********************************/
    AGREEMENT_VIEW_ERROR("agreement", "agreement_view_web_error"),

    /********************************* login **********************************/
    LOGIN_INIT("login", "login_init"),
    LOGIN_SUCCESS("login", "login_success"),
    LOGIN_ERROR("login", "login_error"),

    /********************************* one click login **********************************/
    ONE_CLICK_LOGIN_PAGE_ERROR("login", "one_click_login_page_error"),
    ONE_CLICK_LOGIN_CHANGE_SMS_METHOD("login", "one_click_login_change_sms_method"),


    /********************************* pay **********************************/
    PAY_INIT("pay", "pay_init"),
    PAY_SUCCESS("pay", "pay_success"),
    PAY_SERVER_SUCCESS("pay", "pay_server_success"),

    /********************************* gov **********************************/
    GOV_INIT("real_name", "gov_init"),
    GOV_POPUP("real_name", "gov_popup"),
    GOV_SUCCESS("real_name", "gov_success"),
    GOV_WEB_ERROR("real_name", "gov_web_error"),

    /********************************* web **********************************/
    WEB_LOG("web", "web_log"),
    WEB_NOT_RESPOND("web", "web_not_responding"),

    /********************************* minors **********************************/
    MINORS_CURFEW_TIME("minors", "curfew_time"),
    MINORS_LIMIT_TIMEOUT("minors", "limit_timeout"),
    MINORS_LIMIT_PAY("minors", "limit_pay"),

    /********************************* purchase **********************************/
    PURCHASE_INIT("purchase", "purchase_init"),
    QUERY_PRODUCT_SUCCESS("purchase", "store_query_product"),
    PURCHASE_TRANSACTION_CREATED_SUCCESS("purchase", "purchase_create_transaction_success"),
    PURCHASE_TRANSACTION_CREATED_ERROR("purchase", "purchase_create_transaction_error"),
    WALLET_PURCHASE_SUCCESS("purchase", "wallet_purchase_success"),
    STORE_PURCHASE_SUCCESS("purchase", "store_purchase_success"),
    STORE_PURCHASE_ERROR("purchase", "store_purchase_error"),
    PURCHASE_VERIFY_SUCCESS("purchase", "purchase_verify_success"),
    PURCHASE_VERIFY_ERROR("purchase", "purchase_verify_error"),
    PURCHASE_VERIFY_RETRY_SUCCESS("purchase", "purchase_verify_retry_success"),
    PURCHASE_VERIFY_RETRY_ERROR("purchase", "purchase_verify_retry_error"),
    STORE_CONSUME_SUCCESS("purchase", "store_consume_success"),
    STORE_CONSUME_ERROR("purchase", "store_consume_error"),
    STORE_PRODUCT_INFO_UNEQUAL("purchase", "store_product_info_unequal"),

    /********************************* incomplete purchase **********************************/
    INCOMPLETE_PURCHASE_SUCCESS("restore", "incomplete_purchase_success"),
    INCOMPLETE_PURCHASE_ERROR("restore", "incomplete_purchase_error"),
    PURCHASE_RETRY_SUCCESS("restore", "purchase_retry_success"),
    PURCHASE_RETRY_ERROR("restore", "purchase_retry_error"),
    /**
     * This has the same action as STORE_CONSUME_SUCCESS but the restore topic, so
     * getValue("restore", "store_consume_success") returns this constant while the purchase topic
     * returns STORE_CONSUME_SUCCESS.
     */
    STORE_RETRY_CONSUME_SUCCESS("restore", "store_consume_success"),
    STORE_RETRY_CONSUME_ERROR("restore", "store_consume_error"),

    /********************************* age **********************************/
    AGE_POPUP("age", "age_popup"),
    AGE_WEB_ERROR("age", "age_web_error"),

    /********************************* cs **********************************/
    CS_POPUP("cs", "cs_popup"),
    CS_WEB_ERROR("cs", "cs_web_error"),
    CS_POLL_TICKET_ERROR("cs", "cs_poll_ticket_error"),

    /********************************* account cancellation **********************************/
    ACCOUNT_CANCELLATION_PAGE_POPUP("Delete_lid", "Delete_lid_webview"),
    ACCOUNT_CANCELLATION_PAGE_ERROR("Delete_lid", "Delete_lid_webview_error"),
    ACCOUNT_CANCELLATION_PAGE_SUBMIT("Delete_lid", "Delete_lid_submit"),
    ACCOUNT_CANCELLATION_REMINDER_POPUP("Delete_lid", "Delete_lid_login"),
    ACCOUNT_CANCELLATION_REMINDER_REVOKED("Delete_lid", "Delete_lid_resume"),
    ACCOUNT_CANCELLATION_REMINDER_PROCEED("Delete_lid", "Delete_lid_cancel"),

    /********************************* debug tool **********************************/
    DEBUG_TOOL_POPUP("debug_tool", "debug_tool_popup"),

    /********************************* res **********************************/
    CHECK_LANG_RES_ERROR("res", "check_lang_res_error"),
    DOWNLOAD_LANG_RES_ERROR("res", "download_lang_res_error"),

    /********************************* referrer **********************************/
    INSTALL_REFERRER("referrer", "install_referrer"),

    /********************************* GetIp **********************************/
    IP_PARSE_ERROR("dns", "get_ip_error"),
    IP_REQUEST_ERROR("dns", "ip_request_error"),

    /********************************* risk **********************************/
    RISK_REJECT_DISPLAY("risk", "risk_reject_display"),
    RISK_REJECT_CLOSE("risk","risk_reject_close"),
    RISK_RECHECK_CLOSE("risk","risk_recheck_close"),

    /********************************* Queue **********************************/
    REQUEST_QUEUE_INIT("queue", "queue_init"),
    REQUEST_QUEUE_ROLL("queue", "queue_roll"),
    REQUEST_QUEUE_SUCCESS("queue", "queue_success"),
    REQUEST_QUEUE_ERROR("queue", "queue_error"),

    /********************************* game **********************************/
    GAME_EVENT_LOGIN_IN("game", "defaultLogin"),
    GAME_EVENT_AGREEMENT_DISPLAY("game", "Game-Event-Agreement-Display"),
    GAME_EVENT_AGREEMENT_ACCEPTED("game", "Game-Event-Agreement-Accepted"),
    GAME_EVENT_AGREEMENT_REJECTED("game", "Game-Event-Agreement-Rejected")
    ;


    /**
     * Topic and action are set once in the constructor, and every declared constant passes
     * non-null literals.
     */
    private final String mTopic;
    private final String mAction;

    LogEvent(String topic, String action) {
        mTopic = topic;
        mAction = action;
    }

    /**
     * Scans all constants in declaration order and returns the first whose topic and action both
     * equal the arguments, or null when none does. Because equals is called on the constant's own
     * non-null fields, a null topic or action simply fails to match instead of throwing. For
     * example, getValue("pay", "pay_init") returns PAY_INIT, while getValue("purchase",
     * "pay_init") returns null. Callers must handle the null result.
     */
    public static LogEvent getValue(String topic, String action) {
        for (LogEvent value : LogEvent.values()) {
            if (value.getTopic().equals(topic) && value.getAction().equals(action)) {
                return value;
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
