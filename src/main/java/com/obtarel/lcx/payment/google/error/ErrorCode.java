/*
 * Names the Google Play purchase failure kinds, grouped by comments into cancellation, pending or
 * unspecified purchase state, service and item availability, timeout, and a catch-all for unknown
 * errors.
 */
package com.obtarel.lcx.payment.google.error;

public enum ErrorCode {

    USER_CANCEL,

    //pending error
    GOOGLE_PURCHASE_STATE_PENDING_ERROR,

    GOOGLE_PURCHASE_STATE_UNSPECIFIED_ERROR,

    //service error
    GOOGLE_PURCHASE_SERVICE_UNAVAILABLE,
    GOOGLE_PURCHASE_BILLING_UNAVAILABLE,
    GOOGLE_PURCHASE_ITEM_UNAVAILABLE,
    GOOGLE_PURCHASE_ITEM_ALREADY_OWNED,
    GOOGLE_PURCHASE_ITEM_NOT_OWNED,
    GOOGLE_PURCHASE_SERVICE_DISCONNECTED,

    //Timeout
    GOOGLE_PURCHASE_SERVICE_TIMEOUT,

    //Unknown(or unspecified error)
    GOOGLE_PURCHASE_ERROR;
}
