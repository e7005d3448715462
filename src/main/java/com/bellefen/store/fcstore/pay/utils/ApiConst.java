/*
 * Builds the full URLs of the store server's four order endpoints by appending a fixed path to the
 * store domain from StoreBaseApi. The domain is read again on every call, so the next request
 * picks up any change to it.
 */
package com.bellefen.store.fcstore.pay.utils;

import android.content.Context;

import com.bellefen.store.common.utils.StoreBaseApi;

/**
 * The store server's payment endpoints, on the configured store domain (as AuthApi's are).
 */
public class ApiConst {

    /**
     * Each path begins with a slash, so the domain is expected without a trailing one; a domain
     * ending in a slash would give a double slash in the URL.
     */
    private static final String API_ORDER_CREATE = "/order/create";
    private static final String API_PAY_WAY = "/order/payway";
    private static final String API_PURCHASE_INFO = "/order/purchaseInfo";
    private static final String API_STORE_NOTIFY = "/order/notify";

    public static String getOrderCreateAPI(Context context) {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_ORDER_CREATE;
    }

    public static String getPayWayAPI(Context context) {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_PAY_WAY;
    }

    public static String getPurchaseInfoAPI(Context context) {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_PURCHASE_INFO;
    }

    public static String getStoreNotifyAPI(Context context) {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_STORE_NOTIFY;
    }
}
