/*
 * Defines what a payment channel must provide: setup from a JSON config, product lookup, starting
 * a purchase, finishing a transaction, listing incomplete purchases, subscription info, and a
 * listener for purchases the store reports on its own. Every asynchronous result comes back
 * through FunctionalCallback2, with FCCommonError as the first type argument and the result as the
 * second.
 */
package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreProduct;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;

import java.util.List;

import org.json.JSONObject;

/**
 * Payment channel contract. Each result arrives through a callback typed with an FCCommonError
 * and the result.
 */
public interface PaymentInterface extends BaseInterface {
    void init(Activity activity, JSONObject jsonObject);

    /**
     * productDetail is typed Object, so each channel decides which detail type it accepts. isSubs
     * selects a subscription purchase instead of a one-time one.
     */
    void purchase(Activity activity, boolean isSubs, String productId, String serverId, Object productDetail,
                  String outOrderId, FunctionalCallback2<FCCommonError, StorePurchaseResult> callback);

    void getProductList(Activity activity, List<String> productIdList, boolean isFinanceManaged, FunctionalCallback2<FCCommonError,
            List<StoreProduct>> callback);

    /**
     * cpOrderIds is a list, so one store transaction can be finished against several order ids.
     */
    void finishPurchaseTransaction(Activity activity, boolean isConsumable, String accountId,
                                   final String transactionId, final List<String> cpOrderIds, FunctionalCallback2<FCCommonError, StoreFinishPurchaseResult> callback);

    void getIncompletePurchases(Activity activity, boolean isConsumable,
                                FunctionalCallback2<FCCommonError, StoreIncompletePurchases> callback);

    void getSubscriptionInfo(Activity activity, FunctionalCallback2<FCCommonError, String> callback);

    /**
     * Purchases the store reports outside a purchase call (restored or completed later).
     */
    void setPurchasesUpdateCallback(Activity activity, FunctionalCallback2<FCCommonError, StorePurchaseResult> callback);
}
