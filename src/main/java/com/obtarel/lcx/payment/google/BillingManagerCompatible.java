/*
 * Handles the older SkuDetails-based billing path, which BillingManager uses when the
 * product-details feature is unsupported or when purchase receives an object that is not a
 * ProductDetails. It turns SkuDetails query results into StoreProduct values and launches
 * purchases from a SkuDetails. It shares BillingManager's error mapping, UI-thread delivery
 * through onComplete, and the purchase-update listener registered in billingSetup.
 */
package com.obtarel.lcx.payment.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obtarel.lcx.payment.google.error.ErrorCode;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BillingManagerCompatible {
    /**
     * Queries SKU details for the given ids as one product type. Ids that Play does not return are
     * simply absent from the delivered list.
     */
    static void getProductList(final Activity activity,
                               List<String> productIdList,
                               BillingClient billingClient,
                               final boolean isSubscription,
                               final FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback) {
        LCXLog.d("getProductListCompatible");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params
                .setSkusList(productIdList)
                .setType(isSubscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                ErrorCode errorCode = BillingManager.getLCXErrorCode(billingResult.getResponseCode());
                if (errorCode == null) {
                    LCXLog.d("Fetching product list from Google succeeded.");
                    List<StoreProduct> vcProductList = new ArrayList<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        LCXLog.d(skuDetails.toString());
                        // Converts micros to a decimal; for example, 4990000 micros becomes
                        // 4.990000.
                        BigDecimal tierPrice = BigDecimal.valueOf(skuDetails.getPriceAmountMicros()).scaleByPowerOfTen(-6);
                        // The raw SkuDetails is stored so it can be passed back to purchase, and
                        // getPrice supplies the formatted display price.
                        StoreProduct storeProduct = new StoreProduct(
                                skuDetails.getSku(),
                                skuDetails.getTitle(),
                                tierPrice,
                                skuDetails.getPriceCurrencyCode(),
                                skuDetails.getPrice(),
                                skuDetails.getDescription(),
                                skuDetails);
                        vcProductList.add(storeProduct);
                    }
                    BillingManager.onComplete(activity, callback, null, vcProductList);
                } else {
                    LCXLog.e("Fetching product list from Google failed: " + errorCode);
                    LCXCommonErrorCode lcxCommonErrorCode = BillingManager.getLCXCommonErrorCode(errorCode);
                    BillingManager.onComplete(activity, callback,
                            new LCXCommonError(lcxCommonErrorCode, "getProductList billing response error. BillingResponseCode: " + billingResult.getResponseCode()),
                            null);
                }
            }
        });
    }

    /**
     * Launches the flow only when given a SkuDetails; any other object starts nothing. The result
     * arrives in BillingManager.onPurchasesUpdated through the static callback that
     * BillingManager.purchase stored.
     */
    static void purchase(Activity activity,
                         String transactionId,
                         Object skuDetails,
                         BillingClient billingClient,
                         BillingManager.PurchaseCallback callback) {
        LCXLog.d("purchaseCompatible");
        if (skuDetails instanceof SkuDetails) {
            BillingFlowParams.Builder params = BillingFlowParams.newBuilder();

            // Set account identifiers
            try {
                // These are the same account and profile ids that the newer path sets, so
                // incomplete purchases from either path carry the same user id and transactionId.
                params.setObfuscatedAccountId(CommonCapabilities.getInstance().getLcxUserId());
                params.setObfuscatedProfileId(transactionId);
            } catch (Exception e) {
                LCXLog.e("Failed to set account identifiers: " + e.getMessage());
            }

            params.setSkuDetails((SkuDetails) skuDetails);
            billingClient.launchBillingFlow(activity, params.build());
        }
    }

    static boolean isProductDetailsValid(Object skuDetails) {
        return (skuDetails instanceof SkuDetails);
    }

    /**
     * Returns the SKU id for a SkuDetails and null for any other object.
     */
    static String getProductId(Object skuDetails) {
        if (skuDetails instanceof SkuDetails) return ((SkuDetails)skuDetails).getSku();
        return null;
    }
}
