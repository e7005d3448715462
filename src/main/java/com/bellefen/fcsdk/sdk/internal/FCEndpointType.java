/*
 * Names each server API by its path string; the constructor stores the string, getString returns
 * it and getLevel maps a string back to its constant. Most values are full paths, but some are
 * only pieces: those ending in "/" are prefixes, and a few hold just a query fragment or one part
 * of a path.
 */
package com.bellefen.fcsdk.sdk.internal;

public enum FCEndpointType {
    GET_PRE_SIGN_IN_INFO_ENDPOINT("/identity/pre-sign-in"),
    VERIFICATION_TOKEN_ENDPOINT("/identity/sign-in"),
    MOCK_VERIFICATION_TOKEN_ENDPOINT("/identity/mock-sign-in"),
    MOCK_SPECIFY_VERIFICATION_TOKEN_ENDPOINT("/identity/mock-sign-in/"),
    GET_ACCESS_TOKEN_ENDPOINT("/auth/user-access-token"),
    SIGN_OUT_ENDPOINT("/identity/sign-out"),
    LINK_ENDPOINT("/identity/link"),
    MOCK_LINK_ENDPOINT("/identity/mock-link/"),
    GET_USER_ID_TOKEN_ENDPOINT("/identity/user-id-token/"),
    DEACTIVATE_USER("/identity/deactivate-user"),
    FORCE_SIGN_IN_VERIFICATION_TOKEN_ENDPOINT("/gcp/identity/force-sign-in"),
    GET_ACTIVE_PUBLISH_STORE_ENDPOINT("/gcp/identity/active-published-store"),
    GET_LINK_STATE_ENDPOINT("/identity/link-state/"),
    ACCOUNT_TRANSFER_ENDPOINT("/identity/transfer"),
    GET_ACCOUNT_TRANSFER_CREDENTIAL_SUGGESTION_ENDPOINT("/identity/transfer/suggest"),
    GET_ENVIRONMENT("/environment"),
    GET_MODULE_CONFIG("/module/init"),
    GET_BALANCE_ENDPOINT("/currency-exchange/user-balance"),
    GET_BALANCE_WITH_EXPIRATION_DATE_ENDPOINT("/currency-exchange/user-balance/ts"),
    GET_WALLET_BALANCE("/currency-exchange/wallet/user-balance"),
    GET_PRODUCT_LIST("/iap/product"),
    CREATE_PURCHASE_TRANSACTION("/iap/purchase"),
    /**
     * Differs from CREATE_PURCHASE_TRANSACTION only by the trailing slash; getLevel tells them
     * apart because its match is exact.
     */
    PURCHASE_VERIFY("/iap/purchase/"),
    PURCHASE_VERIFY_RETRY("/iap/purchase/verify/"),
    PURCHASE_RETRY("/iap/purchase/retry-incomplete-purchases"),
    IAP_PURCHASE_SUMMARY("/iap/purchase-summary/"),
    /**
     * These two are query-string fragments, "?from=" and "&to=", not paths.
     */
    IAP_PURCHASE_SUMMARY_FROM("?from="),
    IAP_PURCHASE_SUMMARY_TO("&to="),
    GET_SUBSCRIPTION_PRODUCT_LIST("/subs/product"),
    SUBSCRIBE_VERIFY("/subs/subscribe"),
    /**
     * A head and a tail rather than one path: "/subs/" and "/record" are separate strings.
     */
    GET_SUBSCRIPTION_RECORD_HEAD("/subs/"),
    GET_SUBSCRIPTION_RECORD_TAIL("/record"),
    SUBSCRIBE_RETRY("/subs/retry-incomplete-subscribes"),
    SUBSCRIBE_RECOVER("/subs/recover"),
    NOTIFICATION_SEND_DEVICE_TOKEN_ENDPOINT("/push/user-token/"),
    IN_GAME_USER_INFO("/in-game-user-info"),
    /**
     * Shares its string with GET_ACCOUNT_CANCELLATION_STATUS, so
     * getLevel("/alibaba/identity/deactivate/") returns APPLY_ACCOUNT_CANCELLATION, the one
     * declared first.
     */
    APPLY_ACCOUNT_CANCELLATION("/alibaba/identity/deactivate/"),
    GET_ACCOUNT_CANCELLATION_STATUS("/alibaba/identity/deactivate/"),
    REVOKE_ACCOUNT_CANCELLATION_REQUEST("/alibaba/identity/deactivate/relocate/"),
    SEND_USER_EVENT("/analytics/event"),
    SEND_SDK_LOGS("/sdk-log"),
    ANALYTICS_PERMISSION("/analytics/permission"),
    GET_PRE_ANNOUNCEMENT ("/announcement/pre"),
    GET_POST_ANNOUNCEMENT ("/announcement/post"),
    GET_FORCE_UPDATE("/package"),
    POST_HEART_BEAT ("/heartbeat"),
    GET_GOV_POLICY("/gov/policy"),
    GET_AGE_LIMIT_INFO("/gov/age-limit/info"),
    GET_GOV_REAL_NAME_INFO("/gov/real-name/info"),
    GOV_REAL_NAME_RATING_VERIFY("/gov/age-limit/verify"),
    GOV_REAL_NAME_SECOND_VERIFY("/gov/real-name/verify"),
    GOV_REAL_NAME("/gov/real-name"),
    JP_MINORITY_BIND("/identity/minority/bind/"),
    GET_OAID_CONFIG("/getOAID"),
    ANTI_FRAUD_INIT("/limbo/anti-fraud/init"),
    ANTI_FRAUD_UPLOAD("/limbo/anti-fraud/upload"),
    ANTI_FRAUD_RECHECK("/limbo/anti-fraud/recheck"),
    CS_TICKET_UPDATE("/cs/ticket/update"),
    KUAISHOU_PAY_SIGN("/iap/kuaishou/pay-sign");

    /**
     * Set once by the constructor and only read afterwards.
     */
    private String endpoint;

    FCEndpointType(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getString() {
        return endpoint;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose string equals the
     * argument exactly, case included. No match, or a null argument, returns null.
     */
    public static FCEndpointType getLevel(final String endpoint) {
        for(FCEndpointType lcxEndpoint: values()){
            if(lcxEndpoint.getString().equals(endpoint)){
                return lcxEndpoint;
            }
        }
        return null;
    }
}
