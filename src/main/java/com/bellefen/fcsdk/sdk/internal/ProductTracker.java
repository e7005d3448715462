/*
 * Turns payment-step data into JSON strings and passes each one to the shared EventTracker
 * instance under a LogEvent chosen per step. The data includes products, store purchase results,
 * consume outcomes, SDK errors and lists of unfinished purchases. All public methods are static
 * and build fresh objects, so calls share no state and need no set order. Two private
 * getJSONObject overloads seed a memo from an error or a store result, and callers then add price,
 * currency code or polling counts to that same object. The purchase-success and verify-success
 * steps send a flat record before the memo record, so one call yields two events.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResult;
import com.bellefen.fcsdk.sdk.PurchaseTransaction;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds analytics payloads for each step of a payment flow and hands them to EventTracker. Two
 * channels are used: logEvent takes flat PAY_* records, and logPurchaseEvent takes records whose
 * "memo" value is itself a JSON object serialized to a string. Every method sends its event even
 * when building the payload fails. A JSONException only truncates the payload; it never suppresses
 * the event.
 */
public class ProductTracker {

    /**
     * Value written to the "sku_type" key of each payload that has one: 0 for an in-app item and 1
     * for a subscription, picked from the isSubscription flag.
     */
    static final int SKU_TYPE_IN_APP = 0;
    static final int SKU_TYPE_SUBS = 1;

    /**
     * Sends PURCHASE_INIT with the fullest product memo of all the methods: title, description,
     * raw price, display price and currency code. It has no tx_id key because no purchase token is
     * passed in.
     */
    public static void trackProduct(Product product, boolean isSubscription) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("sku", product.getProductId());
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            JSONObject memoObj = new JSONObject();
            memoObj.put("title", product.getTitle());
            memoObj.put("desc", product.getDescription());
            memoObj.put("price", product.getPrice());
            memoObj.put("display_price", product.getDisplayPrice());
            memoObj.put("currency_code", product.getPriceCode());
            // The memo is stored as a string, so the receiver gets escaped JSON inside JSON, for
            // example "memo":"{\"price\":...}". Readers must parse the memo a second time.
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.PURCHASE_INIT, purchaseObj.toString());
    }

    /**
     * Sends QUERY_PRODUCT_SUCCESS with a slimmer memo than trackProduct: only price and
     * currency_code.
     */
    public static void logQueryProductSuccess(Product product, boolean isSubscription) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("sku", product.getProductId());
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            JSONObject memoObj = new JSONObject();
            memoObj.put("price", product.getPrice());
            memoObj.put("currency_code", product.getPriceCode());
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.QUERY_PRODUCT_SUCCESS, purchaseObj.toString());
    }

    /**
     * Sends two events in order. First comes a flat PAY_SUCCESS record through logEventWithData,
     * then a STORE_PURCHASE_SUCCESS memo record through logPurchaseWithData. The same token
     * appears as fc_order_id in the first record and as tx_id in the second.
     */
    public static void logPurchaseSuccess(Product product, boolean isSubscription, String fcPurchaseToken,
                            final StorePurchaseResult result, boolean skipStoreSdkPurchase) {
        Map<String, Object> props = new HashMap<>();
        props.put("sku", product.getProductId());
        props.put("price", product.getPrice());
        // A null result gives an empty store_order_id string rather than failing. Further down,
        // getJSONObject(result) also accepts null.
        props.put("store_order_id", result == null ? "" : result.getStoreOrderId());
        props.put("fc_order_id", fcPurchaseToken);
        props.put("currency_code", product.getPriceCode());
        // The key is present only when the flag is set, and its value is the number 1, not true. A
        // call with false writes no key at all.
        if (skipStoreSdkPurchase) {
            props.put("skipStoreSdkPurchase", 1);
        }
        EventTracker.getInstance().logEventWithData(LogEvent.PAY_SUCCESS, new JSONObject(props).toString());

        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("tx_id", fcPurchaseToken);
            purchaseObj.put("sku", product.getProductId());
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // The helper returns a new object on each call, so adding price and currency_code here
            // changes only this memo. With a null result the memo holds just those two keys.
            JSONObject memoObj = getJSONObject(result);
            memoObj.put("price", product.getPrice());
            memoObj.put("currency_code", product.getPriceCode());
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.STORE_PURCHASE_SUCCESS, purchaseObj.toString());
    }

    /**
     * Sends STORE_PURCHASE_ERROR. The memo starts from the error's code, message and
     * internal_error, then gains price and currency_code. A null error leaves only the two product
     * fields.
     */
    public static void logPurchaseError(Product product, boolean isSubscription, String fcPurchaseToken, final FCSDKError error) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("tx_id", fcPurchaseToken);
            purchaseObj.put("sku", product.getProductId());
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            JSONObject memoObj = getJSONObject(error);
            memoObj.put("price", product.getPrice());
            memoObj.put("currency_code", product.getPriceCode());
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.STORE_PURCHASE_ERROR, purchaseObj.toString());
    }

    /**
     * Follows the same two-event pattern as logPurchaseSuccess, but for server verification:
     * PAY_SERVER_SUCCESS first, then PURCHASE_VERIFY_SUCCESS. It never writes the
     * skipStoreSdkPurchase key.
     */
    public static void logPurchaseVerifySuccess(Product product, boolean isSubscription, String fcPurchaseToken,
                                  final StorePurchaseResult result) {
        Map<String, Object> props = new HashMap<>();
        props.put("sku", product.getProductId());
        props.put("price", product.getPrice());
        props.put("store_order_id", result == null ? "" : result.getStoreOrderId());
        props.put("fc_order_id", fcPurchaseToken);
        props.put("currency_code", product.getPriceCode());
        EventTracker.getInstance().logEventWithData(LogEvent.PAY_SERVER_SUCCESS, new JSONObject(props).toString());

        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("tx_id", fcPurchaseToken);
            purchaseObj.put("sku", product.getProductId());
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            JSONObject memoObj = getJSONObject(result);
            memoObj.put("price", product.getPrice());
            memoObj.put("currency_code", product.getPriceCode());
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.PURCHASE_VERIFY_SUCCESS, purchaseObj.toString());
    }

    /**
     * Builds the same payload as logPurchaseError and differs only in the event it sends,
     * PURCHASE_VERIFY_ERROR.
     */
    public static void logPurchaseVerifyError(Product product, boolean isSubscription, String fcPurchaseToken, final FCSDKError error) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("tx_id", fcPurchaseToken);
            purchaseObj.put("sku", product.getProductId());
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            JSONObject memoObj = getJSONObject(error);
            memoObj.put("price", product.getPrice());
            memoObj.put("currency_code", product.getPriceCode());
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.PURCHASE_VERIFY_ERROR, purchaseObj.toString());
    }

    /**
     * Retry payloads carry only tx_id and memo, with no sku or sku_type. For example, three polls
     * add "polling_times":3 next to the order_id, receipt and original_order_id keys from the
     * store result.
     */
    public static void logPurchaseVerifyRetrySuccess(String fcPurchaseToken, int verifyPollingTimes, final StorePurchaseResult result) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("tx_id", fcPurchaseToken);

            JSONObject memoObj = getJSONObject(result);
            memoObj.put("polling_times", verifyPollingTimes);
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.PURCHASE_VERIFY_RETRY_SUCCESS, purchaseObj.toString());
    }

    /**
     * The error version of the verify retry record: the memo holds code, message and
     * internal_error, plus polling_times.
     */
    public static void logPurchaseVerifyRetryError(String fcPurchaseToken, int verifyPollingTimes, final FCSDKError error) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("tx_id", fcPurchaseToken);

            JSONObject memoObj = getJSONObject(error);
            memoObj.put("polling_times", verifyPollingTimes);
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.PURCHASE_VERIFY_RETRY_ERROR, purchaseObj.toString());
    }

    /**
     * Sorts the store's finished transactions into succeed and failed lists. The event then
     * depends on isRetryPurchaseConsume: STORE_RETRY_CONSUME_SUCCESS for a retry, otherwise
     * STORE_CONSUME_SUCCESS.
     */
    public static void logConsumeSuccess(Product product, boolean isSubscription, String fcPurchaseToken,
                           final StoreFinishPurchaseResult result, boolean isRetryPurchaseConsume) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("tx_id", fcPurchaseToken);
            // A null product is accepted here and gives an empty sku string, unlike the purchase
            // and verify methods above.
            purchaseObj.put("sku", product == null ? "" : product.getProductId());
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);
            JSONObject memoObj = new JSONObject();

            // With no result, or a null transaction list, the memo stays empty and is sent as the
            // string "{}".
            if (result != null && result.getTransactions() != null) {
                JSONArray succeedArrayObj = new JSONArray();
                JSONArray failedArrayObj = new JSONArray();

                List<StoreIncompletePurchases.Transaction> transactionList = result.getTransactions();
                for (StoreIncompletePurchases.Transaction transaction : transactionList) {
                    JSONObject transactionObj = new JSONObject();
                    transactionObj.put("sku", transaction.getProductId());
                    transactionObj.put("order_id", transaction.getStoreOrderId());
                    transactionObj.put("original_order_id", transaction.getOriginalOrderId());
                    // With org.json, putting a null value removes the key. So entries whose error
                    // code or message is null simply lack "code" or "message".
                    transactionObj.put("code", transaction.getErrorCode());
                    transactionObj.put("message", transaction.getErrorMessage());
                    transactionObj.put("state", transaction.getState());

                    // A transaction counts as succeeded only when its error code is null. Any
                    // non-null code sends it to the failed list. For example, a batch with one
                    // null-code and one coded transaction gives one entry in each list.
                    if (transaction.getErrorCode() == null) {
                        succeedArrayObj.put(transactionObj);
                    } else {
                        failedArrayObj.put(transactionObj);
                    }
                }

                // Empty lists are left out, so a key appears only when at least one transaction
                // falls on that side.
                if (succeedArrayObj.length() > 0) {
                    memoObj.put("succeed_list", succeedArrayObj);
                }
                if (failedArrayObj.length() > 0) {
                    memoObj.put("failed_list", failedArrayObj);
                }
            }
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }

        LogEvent event = isRetryPurchaseConsume ? LogEvent.STORE_RETRY_CONSUME_SUCCESS : LogEvent.STORE_CONSUME_SUCCESS;
        EventTracker.getInstance().logPurchaseWithData(event, purchaseObj.toString());
    }

    /**
     * Sends STORE_CONSUME_ERROR, or STORE_RETRY_CONSUME_ERROR when isRetryPurchaseConsume is set.
     * The memo is the error's fields plus the store order ids the consume was attempted on.
     */
    public static void logConsumeError(Product product, boolean isSubscription, String fcPurchaseToken,
                         List<String> storeOrderIdList, final FCSDKError error, boolean isRetryPurchaseConsume) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("tx_id", fcPurchaseToken);
            purchaseObj.put("sku", product == null ? "" : product.getProductId());
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            JSONObject memoObj = getJSONObject(error);
            // A null list leaves out the key entirely, while an empty list writes "order_id":[].
            // The key name is singular but its value is an array.
            if (storeOrderIdList != null) {
                JSONArray orderIdArrayObj = new JSONArray();
                for (String orderId : storeOrderIdList) {
                    orderIdArrayObj.put(orderId);
                }
                memoObj.put("order_id", orderIdArrayObj);

            }
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }

        LogEvent event = isRetryPurchaseConsume ? LogEvent.STORE_RETRY_CONSUME_ERROR : LogEvent.STORE_CONSUME_ERROR;
        EventTracker.getInstance().logPurchaseWithData(event, purchaseObj.toString());
    }

    /**
     * Summarises a retry across several purchases, so tx_id and sku are written as blank strings.
     * The per-item detail lives in the memo's lists.
     */
    public static void logPurchaseRetrySuccess(boolean isSubscription, PurchaseResult result) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("tx_id", "");
            purchaseObj.put("sku", "");
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            JSONObject memoObj = new JSONObject();
            if (result != null) {
                // Each list is written only when it is non-null and non-empty, so an empty
                // PurchaseResult gives the memo "{}".
                if (result.getPurchaseSucceedTransactions() != null && !result.getPurchaseSucceedTransactions().isEmpty()) {
                    JSONArray succeedTransactionArrayObj = new JSONArray();
                    List<PurchaseResult.PurchaseSucceedTransaction> succeedTransactionList = result.getPurchaseSucceedTransactions();
                    for (PurchaseResult.PurchaseSucceedTransaction transaction : succeedTransactionList) {
                        JSONObject succeedTransactionObj = new JSONObject();
                        succeedTransactionObj.put("sku", transaction.getProductId());
                        succeedTransactionObj.put("order_id", transaction.getStoreOrderId());
                        succeedTransactionObj.put("original_order_id", transaction.getOriginalOrderId());
                        succeedTransactionArrayObj.put(succeedTransactionObj);
                    }
                    memoObj.put("succeed_list", succeedTransactionArrayObj);
                }

                if (result.getPurchaseFailedTransactions() != null && !result.getPurchaseFailedTransactions().isEmpty()) {
                    JSONArray failedTransactionArrayObj = new JSONArray();
                    List<PurchaseResult.PurchaseFailedTransaction> failedTransactionList = result.getPurchaseFailedTransactions();
                    for (PurchaseResult.PurchaseFailedTransaction transaction : failedTransactionList) {
                        // Each failed entry starts from its own error's fields, so code, message
                        // and internal_error sit beside sku, the order ids and state in one flat
                        // object. A null error leaves only the transaction fields.
                        JSONObject failedTransactionObj = getJSONObject(transaction.getError());

                        failedTransactionObj.put("sku", transaction.getProductId());
                        failedTransactionObj.put("order_id", transaction.getStoreOrderId());
                        failedTransactionObj.put("original_order_id", transaction.getOriginalOrderId());
                        // The state is written as its enum constant name. A null state gives ""
                        // instead of dropping the key, so every failed entry has a "state" key.
                        failedTransactionObj.put("state", transaction.getState() == null ? "" : transaction.getState().name());
                        failedTransactionArrayObj.put(failedTransactionObj);
                    }
                    memoObj.put("failed_list", failedTransactionArrayObj);
                }
            }

            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.PURCHASE_RETRY_SUCCESS, purchaseObj.toString());
    }

    /**
     * Sends PURCHASE_RETRY_ERROR. The memo holds the error's fields, plus an incomplete_purchases
     * array when an entity is given. A null entity leaves just the error fields.
     */
    public static void logPurchaseRetryError(boolean isSubscription, IncompletePurchasesEntity purchasesEntity, final FCSDKError error) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("tx_id", "");
            purchaseObj.put("sku", "");
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            JSONObject memoObj = getJSONObject(error);
            if (purchasesEntity != null) {
                JSONArray failedTransactionArrayObj = new JSONArray();
                List<PurchaseTransaction> failedTransactionList = purchasesEntity.getPurchaseFailedTransactions();
                // Entries here include "state", which the INCOMPLETE_PURCHASE_SUCCESS record from
                // trackIncompletePurchases leaves out.
                for (PurchaseTransaction transaction : failedTransactionList) {
                    JSONObject failedTransactionObj = new JSONObject();
                    failedTransactionObj.put("sku", transaction.getProductId());
                    failedTransactionObj.put("order_id", transaction.getStoreOrderId());
                    failedTransactionObj.put("original_order_id", transaction.getOriginalOrderId());
                    failedTransactionObj.put("state", transaction.getState() == null ? "" : transaction.getState().name());
                    failedTransactionArrayObj.put(failedTransactionObj);
                }
                memoObj.put("incomplete_purchases", failedTransactionArrayObj);
            }

            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.PURCHASE_RETRY_ERROR, purchaseObj.toString());
    }

    /**
     * Result of fetching the store's unfinished purchases: the error, or the transactions found.
     */
    public static void trackIncompletePurchases(final FCSDKError error, boolean isSubscription) {
        // Sends only sku_type and the memo, with no tx_id or sku. A null error gives the memo
        // "{}".
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);
            purchaseObj.put("memo", getJSONObject(error).toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.INCOMPLETE_PURCHASE_ERROR, purchaseObj.toString());
    }

    /**
     * Sends INCOMPLETE_PURCHASE_SUCCESS. "incomplete_purchases" is written in every case and
     * becomes an empty array when the entity or its list is null. Entries carry the sku and both
     * order ids, but no state.
     */
    public static void trackIncompletePurchases(IncompletePurchasesEntity purchasesEntity, boolean isSubscription) {
        JSONObject purchaseObj = new JSONObject();
        try {
            purchaseObj.put("sku_type", isSubscription ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);
            JSONArray transactionArrayObj = new JSONArray();
            if (purchasesEntity != null && purchasesEntity.getPurchaseFailedTransactions() != null) {
                for (PurchaseTransaction transaction : purchasesEntity.getPurchaseFailedTransactions()) {
                    JSONObject transactionObj = new JSONObject();
                    transactionObj.put("sku", transaction.getProductId());
                    transactionObj.put("order_id", transaction.getStoreOrderId());
                    transactionObj.put("original_order_id", transaction.getOriginalOrderId());
                    transactionArrayObj.put(transactionObj);
                }
            }
            JSONObject memoObj = new JSONObject();
            memoObj.put("incomplete_purchases", transactionArrayObj);
            purchaseObj.put("memo", memoObj.toString());
        } catch (JSONException e) {
            FCLog.e(e.getMessage());
        }
        EventTracker.getInstance().logPurchaseWithData(LogEvent.INCOMPLETE_PURCHASE_SUCCESS, purchaseObj.toString());
    }

    /**
     * Seeds the memo for error events and returns a new object, which is empty for a null error. A
     * JSONException is logged here rather than passed up, so the caller still gets whatever keys
     * were put before the failure.
     */
    private static JSONObject getJSONObject(final FCSDKError error) {
        JSONObject object = new JSONObject();

        if (error != null) {
            try {
                // The code is put first, so a failure on the later fields still leaves it in the
                // memo.
                object.put("code", error.getErrorCode());

                if (error.getErrorMessage() != null) {
                    // The regex "\\\\" matches one literal backslash, and replaceAll removes every
                    // one. For example, the message a\b becomes ab.
                    object.put("message", error.getErrorMessage().replaceAll("\\\\", ""));
                }

                if (error.getInternalError() != null) {
                    // The internal error is stored as its toString text, not as a nested JSON
                    // object.
                    object.put("internal_error", error.getInternalError().toString());
                }
            } catch (JSONException e) {
                FCLog.e(e.getMessage());
            }
        }

        return object;
    }

    /**
     * Same contract as the FCSDKError overload. A null result gives an empty memo. With org.json, a
     * null getter value removes the key rather than writing JSON null.
     */
    private static JSONObject getJSONObject(final StorePurchaseResult result) {
        JSONObject object = new JSONObject();
        if (result != null) {
            try {
                object.put("order_id", result.getStoreOrderId());
                object.put("receipt", result.getReceipt());
                object.put("original_order_id", result.getOriginalOrderId());
            } catch (JSONException e) {
                FCLog.e(e.getMessage());
            }
        }

        return object;
    }
}
