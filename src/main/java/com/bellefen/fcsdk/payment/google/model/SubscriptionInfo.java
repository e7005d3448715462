/*
 * Builds a new JSON object on each call from the stored receipt strings and the two ids. Each
 * receipt string must itself be JSON object text.
 */
package com.bellefen.fcsdk.payment.google.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The subscription receipts of the signed-in Google account as one JSON object. A null userId or
 * transactionId leaves its key out.
 */
public class SubscriptionInfo {
    private final List<String> receipts;
    private final String userId;
    private final String transactionId;

    public SubscriptionInfo(List<String> receipts, String userId, String transactionId) {
        this.receipts = receipts;
        this.userId = userId;
        this.transactionId = transactionId;
    }

    public JSONObject getSubscriptionInfo() {
        JSONObject info = new JSONObject();
        try {
            JSONArray receiptArray = new JSONArray();
            // A null receipts list throws NullPointerException, while an empty list still writes
            // an empty "receipts" array.
            for (String receipt : receipts) {
                // Each string is parsed rather than put as a string, so the array holds nested
                // objects; text that is not a JSON object fails here.
                receiptArray.put(new JSONObject(receipt));
            }
            info.put("receipts", receiptArray);
            info.put("userId", userId);
            info.put("transactionId", transactionId);
        } catch (JSONException e) {
            // The parse failure is rethrown unchecked, so callers need no try block, but a bad
            // receipt still aborts the whole object.
            throw new IllegalArgumentException(e);
        }
        return info;
    }
}
