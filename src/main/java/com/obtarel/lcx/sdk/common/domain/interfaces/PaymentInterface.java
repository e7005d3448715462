package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;

import java.util.List;

import org.json.JSONObject;

/**
 * Payment channel contract. Each result arrives through a callback typed with an LCXCommonError
 * and the result.
 */
public interface PaymentInterface extends BaseInterface {
    void init(Activity activity, JSONObject jsonObject);

    void purchase(Activity activity, String productId, String cpOrderId, Object purchaseParams,
                  String accountId, FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback);

    /**
     * isFinanceManaged is passed through as is; its meaning is up to the implementation.
     */
    void getProductList(Activity activity, List<String> productIdList, boolean isFinanceManaged, FunctionalCallback2<LCXCommonError,
            List<StoreProduct>> callback);

    /**
     * Takes Object, so each implementation decides which product detail type it accepts.
     */
    boolean isProductDetailValid(Object productDetail);

    /**
     * Takes a list of cpOrderIds, while purchase takes a single cpOrderId.
     */
    void finishPurchaseTransaction(Activity activity, boolean isConsumable, String accountId,
                                   final String transactionId, final List<String> cpOrderIds, FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback);

    void getIncompletePurchases(Activity activity, boolean isConsumable,
                                FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback);

    void getSubscriptionInfo(Activity activity, FunctionalCallback2<LCXCommonError, String> callback);
}
