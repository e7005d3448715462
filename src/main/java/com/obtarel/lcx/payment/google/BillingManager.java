/*
 * Wraps the Google Play Billing client for the SDK. It connects one shared BillingClient, queries
 * product details, launches purchase flows, acknowledges or consumes finished purchases, and lists
 * purchases still waiting to be completed. billingSetup must succeed first, because the other
 * static methods take the BillingClient it hands to the listener. Query results become SDK types
 * (StoreProduct, StoreIncompletePurchases, receipt JSON) and are delivered on the UI thread
 * through onComplete, after Play response codes are mapped to ErrorCode and then to
 * LCXCommonErrorCode. Purchase results arrive through onPurchasesUpdated and go to the
 * PurchaseCallback that purchase stores, while BillingManagerCompatible takes over when the
 * product-details feature is reported unsupported.
 */
package com.obtarel.lcx.payment.google;

import android.app.Activity;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obtarel.lcx.payment.google.error.ErrorCode;
import com.obtarel.lcx.payment.google.model.Receipt;
import com.obtarel.lcx.payment.google.model.SubscriptionInfo;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Static, so every BillingManager instance and every static method works on the same client;
     * billingSetup replaces it and endConnection closes it.
     */
    private static BillingClient billingClient = null;
    /**
     * Static purchase-result receiver: purchase sets it, consumePurchase clears it, and
     * onPurchasesUpdated forwards results only while it is non-null.
     */
    private static PurchaseCallback callback;

    /**
     * Reuses the current client when it is ready; otherwise it builds a new one and connects it
     * asynchronously, reporting the outcome to the listener.
     */
    void billingSetup(final Activity activity, final StartConnectionListener listener) {
        if (billingClient == null || !billingClient.isReady()) {
            // Closes any earlier client that exists but is not ready before the field is
            // overwritten; when the field is still null this does nothing.
            endConnection();
            billingClient = BillingClient
                    .newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        } else {
            // already started.
            listener.onBillingSetupSucceed(billingClient);
            // Returning here skips startConnection, so on this path the listener is called
            // synchronously on the caller's thread.
            return;
        }

        // The listener is called later from the billing client. A disconnect that happens after a
        // successful setup also reaches onBillingSetupFailure, so the listener can see a success
        // followed by a failure.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LCXLog.d("onBillingSetupFinished: ");
                // Success needs both a ready client and an OK code. If the code is OK but the
                // client is not ready, the failure below carries a null error code, because
                // getLCXErrorCode maps OK to null.
                if (billingClient.isReady()) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        listener.onBillingSetupSucceed(billingClient);
                    } else {
                        listener.onBillingSetupFailure("BillingClient start connection failed.",
                                BillingManager.getLCXErrorCode(billingResult.getResponseCode()));
                    }
                } else {
                    listener.onBillingSetupFailure("BillingClient is not ready.",
                            BillingManager.getLCXErrorCode(billingResult.getResponseCode()));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LCXLog.d("onBillingServiceDisconnected: ");
                // No BillingResult exists for a disconnect, so a fixed billing-unavailable code is
                // reported.
                listener.onBillingSetupFailure("Billing service disconnected", ErrorCode.GOOGLE_PURCHASE_BILLING_UNAVAILABLE);
            }
        });
    }

    /**
     * The closed client stays in the field, and billingSetup then sees it as not ready and builds
     * a replacement.
     */
    static void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Asks the client about the feature named by the given string. Only an exact
     * FEATURE_NOT_SUPPORTED answer counts as unsupported; any other code, including errors, leads
     * to the ProductDetails path.
     */
    private static boolean isProductDetailsFeatureNotSupported(BillingClient billingClient) {
        BillingResult billingResult = billingClient.isFeatureSupported("fff");
        return BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED == billingResult.getResponseCode();
    }

    /**
     * Fetches details for the given ids as either all subscriptions or all one-time products, and
     * delivers StoreProduct values on the UI thread. Ids that Play does not return, and products
     * without a usable offer, are left out, so the result can be shorter than the input.
     */
    static void getProductList(final Activity activity,
                               List<String> productIdList,
                               BillingClient billingClient,
                               final boolean isSubscription,
                               final FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback) {
        if (isProductDetailsFeatureNotSupported(billingClient)) {
            // The legacy SKU query takes over and calls the same callback itself.
            BillingManagerCompatible.getProductList(activity, productIdList, billingClient, isSubscription, callback);
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIdList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // A null code means OK; any other code goes to the error branch.
                ErrorCode errorCode = BillingManager.getLCXErrorCode(billingResult.getResponseCode());
                if (errorCode == null) {
                    LCXLog.d("Fetching product list from Google succeeded.");
                    List<StoreProduct> vcProductList = new ArrayList<>();
                    for (ProductDetails productDetails : productDetailsList) {
                        LCXLog.d(productDetails.toString());
                        if (isSubscription) {
                            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                            if (offerDetailsList != null && offerDetailsList.size() > 0) {
                                // Only the first subscription offer is priced, and purchase
                                // launches with this same first offer's token, so the displayed
                                // price matches the flow that is started.
                                ProductDetails.SubscriptionOfferDetails offerDetails = offerDetailsList.get(0);
                                List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                                if (pricingPhases.size() > 0) {
                                    // The last pricing phase is the base plan, because
                                    // introductory phases come before it in the list.
                                    ProductDetails.PricingPhase basePlanPhase = pricingPhases.get(pricingPhases.size() - 1);
                                    // Play gives prices in micros. For example, 1990000 micros
                                    // becomes 1990000 with scale 6, which is 1.990000.
                                    BigDecimal tierPrice = BigDecimal.valueOf(basePlanPhase.getPriceAmountMicros()).scaleByPowerOfTen(-6);
                                    StoreProduct storeProduct = new StoreProduct(
                                            productDetails.getProductId(),
                                            productDetails.getTitle(),
                                            tierPrice,
                                            basePlanPhase.getPriceCurrencyCode(),
                                            basePlanPhase.getFormattedPrice(),
                                            productDetails.getDescription(),
                                            productDetails);
                                    vcProductList.add(storeProduct);
                                }
                            }
                        } else {
                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                            if (offerDetails != null) {
                                BigDecimal tierPrice = BigDecimal.valueOf(offerDetails.getPriceAmountMicros()).scaleByPowerOfTen(-6);
                                StoreProduct storeProduct = new StoreProduct(
                                        productDetails.getProductId(),
                                        productDetails.getTitle(),
                                        tierPrice,
                                        offerDetails.getPriceCurrencyCode(),
                                        offerDetails.getFormattedPrice(),
                                        productDetails.getDescription(),
                                        productDetails);
                                vcProductList.add(storeProduct);
                            }
                        }
                    }
                    // A null error with the list signals success; onComplete posts to the UI
                    // thread.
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
     * Accepts either a ProductDetails or whatever the compatible path accepts, so that both query
     * paths produce valid purchase inputs.
     */
    static boolean isProductDetailsValid(Object productDetail) {
        return (productDetail instanceof ProductDetails) || BillingManagerCompatible.isProductDetailsValid(productDetail);
    }

    /**
     * Stores the callback before launching, so the asynchronous result in onPurchasesUpdated can
     * reach it, then picks the flow by the type of the details object.
     */
    static void purchase(Activity activity,
                         String transactionId,
                         Object productDetails,
                         BillingClient billingClient,
                         PurchaseCallback callback) {
        BillingManager.callback = callback;
        if (productDetails instanceof ProductDetails) {
            ProductDetails details = (ProductDetails)productDetails;
            if (BillingClient.ProductType.SUBS.equals(details.getProductType())) {
                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = details.getSubscriptionOfferDetails();
                if (offerDetailsList != null && offerDetailsList.size() > 0) {
                    // Subscriptions need an offer token; the first offer matches the one priced in
                    // getProductList.
                    String offerToken = offerDetailsList.get(0).getOfferToken();
                    launchBillingFlow(activity, transactionId, details, offerToken, billingClient);
                }
            } else {
                launchBillingFlow(activity, transactionId, details, null, billingClient);
            }
        } else {
            // The compatible path receives the callback, but results still arrive through
            // onPurchasesUpdated and the static field set above.
            BillingManagerCompatible.purchase(activity, transactionId, productDetails, billingClient, callback);
        }
    }

    /**
     * Builds the flow parameters for a single product and starts the Play purchase UI; the outcome
     * is reported later to onPurchasesUpdated.
     */
    private static void launchBillingFlow(Activity activity,
                                          String transactionId,
                                          ProductDetails productDetails,
                                          String offerToken,
                                          BillingClient billingClient) {
        BillingFlowParams.ProductDetailsParams productDetailsParams;
        // A null token means a one-time product, which needs no offer.
        if (offerToken == null) {
            productDetailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build();
        } else {
            productDetailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            // NOTE: Subscriptions are launched with an offer token.
                            .setOfferToken(offerToken)
                            .setProductDetails(productDetails)
                            .build();
        }

        BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder();

        // Set account identifiers
        try {
            billingFlowParams.setObfuscatedAccountId(CommonCapabilities.getInstance().getLcxUserId());
            billingFlowParams.setObfuscatedProfileId(transactionId);
        } catch (Exception e) {
            // If setting the identifiers fails, the flow is still launched, just without them.
            LCXLog.e("Failed to set account identifiers: " + e.getMessage());
        }

        billingFlowParams.setProductDetailsParamsList(Collections.singletonList(productDetailsParams));
        billingClient.launchBillingFlow(activity, billingFlowParams.build());
    }

    /**
     * Finishes a purchase so that Play stops reporting it as pending completion. The product id
     * prefix decides between acknowledge and consume, and both outcomes reach callback with the
     * purchase token.
     */
    static void consumePurchase(String productId,
                                final String purchaseToken,
                                BillingClient billingClient,
                                final FinishPurchaseCallback callback) {
        // Detaches the purchase callback, so later purchase updates are no longer forwarded to the
        // caller that started this purchase.
        BillingManager.callback = null;
        // NOTE: We use the naming rules for product ids in order to distinguish between consumable and non-consumable.
        if (productId.matches("^noncons\\..*") || productId.matches("^subs\\..*")) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // The acknowledge listener gets no token, so the captured purchaseToken is
                    // passed on.
                    callback.onConsumedPurchase(billingResult, purchaseToken);
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // The consume listener supplies the token itself, and that token shadows the
                    // outer parameter.
                    callback.onConsumedPurchase(billingResult, purchaseToken);
                }
            };
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
    }

    /**
     * Lists owned purchases of one product type that the SDK still has to finish. PURCHASED and
     * PENDING purchases are returned as transactions. Purchases in any other state are
     * acknowledged or consumed in place and left out of the result.
     */
    static void getIncompletePurchases(final Activity activity,
                                       final BillingClient billingClient,
                                       boolean isSubscription,
                                       final FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback) {

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        ErrorCode errorCode = BillingManager.getLCXErrorCode(billingResult.getResponseCode());
                        if (errorCode == null) {
                            List<String> receiptJsonString = new ArrayList<>();
                            List<StoreIncompletePurchases.Transaction> incompletePurchaseInfoList = new ArrayList<>();

                            for (Purchase purchase : purchases) {
                                // Only the first product of a purchase is used; a purchase with no
                                // products gives null and is skipped below.
                                String productId = BillingManager.getProductIdFromPurchase(purchase);
                                // Get the obfuscated account ID.
                                String userId = BillingManager.getObfuscatedAccountId(purchase);
                                // Get the obfuscated external transaction ID.
                                String transactionId = BillingManager.getObfuscatedProfileId(purchase);
                                if (productId != null) {
                                    // if it's STATE_PURCHASED or STATE_PENDING, it returns incomplete purchase list.
                                    // otherwise, unexpected status, so acknowledge / consume it forcibly.
                                    if (productId.matches("^noncons\\..*") || productId.matches("^subs\\..*")) {
                                        // Acknowledged non-consumables are already complete.
                                        if (purchase.isAcknowledged()) {
                                            // Acknowledged non-consumables and subscriptions are
                                            // already finished. Consumables stay listed until
                                            // consumePurchase removes them.
                                            continue;
                                        }
                                    }
                                    // A completed payment gets both a receipt and a transaction
                                    // with no error fields.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        Receipt receipt = new Receipt(
                                                purchase.getPurchaseToken(),
                                                productId,
                                                purchase.getOrderId(),
                                                purchase.getPurchaseState());
                                        receiptJsonString.add(receipt.toJsonString());
                                        incompletePurchaseInfoList.add(new StoreIncompletePurchases.Transaction(
                                                userId,
                                                transactionId,
                                                productId,
                                                purchase.getOrderId(),
                                                purchase.getPurchaseToken(),
                                                getLCXPurchaseResult(purchase.getPurchaseState()),
                                                null,
                                                null));
                                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                        // A pending payment gets a transaction with an error code
                                        // and message but no receipt, so the receipt list can be
                                        // shorter than the transaction list.
                                        incompletePurchaseInfoList.add(new StoreIncompletePurchases.Transaction(
                                                userId,
                                                transactionId,
                                                productId,
                                                purchase.getOrderId(),
                                                purchase.getPurchaseToken(),
                                                getLCXPurchaseResult(purchase.getPurchaseState()),
                                                LCXCommonErrorCode.PURCHASE_ERROR.name(),
                                                "purchase pending transaction"));
                                    } else {
                                        // UNSPECIFIED_STATE
                                        BillingManager.consumePurchase(productId, purchase.getPurchaseToken(),
                                                billingClient, new FinishPurchaseCallback() {
                                                    // The result of this forced completion is ignored,
                                                    // and the purchase is not in the returned list
                                                    // either way.
                                                    @Override
                                                    public void onConsumedPurchase(BillingResult billingResult, String purchaseToken) {

                                                    }
                                                });
                                    }
                                }
                            }
                            // The receipt list is turned into its List string form. For example,
                            // two receipts give "[{...}, {...}]" and none gives "[]".
                            StoreIncompletePurchases incompletePurchases = new StoreIncompletePurchases(receiptJsonString.toString(), incompletePurchaseInfoList);
                            BillingManager.onComplete(activity, callback, null, incompletePurchases);
                        } else {
                            // This method always reports PURCHASE_ERROR, whatever the mapped code,
                            // unlike getProductList and getSubscriptionInfo.
                            LCXCommonError error = new LCXCommonError(LCXCommonErrorCode.PURCHASE_ERROR, "getIncompletePurchases billing response error. BillingResponseCode: " + billingResult.getResponseCode());
                            BillingManager.onComplete(activity, callback, error, null);
                        }
                    }
                });
    }

    /**
     * Collects a receipt JSON for every subscription purchase Play returns, whatever its state or
     * acknowledgment, and passes the string form of the SubscriptionInfo result to the callback.
     */
    static void getSubscriptionInfo(final Activity activity,
                                    BillingClient billingClient,
                                    final FunctionalCallback2<LCXCommonError, String> callback) {

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        ErrorCode errorCode = BillingManager.getLCXErrorCode(billingResult.getResponseCode());
                        if (errorCode == null) {
                            List<String> receiptJsonString = new ArrayList<>();
                            for (Purchase purchase : purchases) {
                                // A purchase with no products gives a null product id, and the
                                // receipt is built with it.
                                String productId = getProductIdFromPurchase(purchase);
                                Receipt receipt = new Receipt(
                                        purchase.getPurchaseToken(),
                                        productId,
                                        purchase.getOrderId(),
                                        purchase.getPurchaseState());
                                receiptJsonString.add(receipt.toJsonString());
                            }
                            SubscriptionInfo subscriptionInfo = new SubscriptionInfo(receiptJsonString, null, null);
                            BillingManager.onComplete(activity, callback, null, subscriptionInfo.getSubscriptionInfo().toString());
                        } else {
                            LCXCommonError error = new LCXCommonError(BillingManager.getLCXCommonErrorCode(errorCode), "getSubscriptionInfo billing response error. BillingResponseCode: " + billingResult.getResponseCode());
                            BillingManager.onComplete(activity, callback, error, null);
                        }
                    }
                });
    }

    public interface StartConnectionListener {
        void onBillingSetupSucceed(BillingClient billingClient);
        void onBillingSetupFailure(String message, ErrorCode errorCode);
    }

    /**
     * Play calls this for the client built in billingSetup. Without a stored callback, the result
     * is only logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LCXLog.d(billingResult.getDebugMessage());
        if (callback != null) callback.onPurchasesUpdated(billingResult, purchases);
    }

    public interface PurchaseCallback {
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface FinishPurchaseCallback {
        void onConsumedPurchase(BillingResult billingResult, String purchaseToken);
    }

    /**
     * Any state other than PURCHASED or PENDING, including unknown integers, maps to UNKNOWN.
     */
    static StorePurchaseState getLCXPurchaseResult(int purchaseState) {
        switch (purchaseState) {
            case Purchase.PurchaseState.PURCHASED:
                return StorePurchaseState.PURCHASED;
            case Purchase.PurchaseState.PENDING:
                return StorePurchaseState.PENDING;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
            default:
                return StorePurchaseState.UNKNOWN;
        }
    }

    /**
     * Returns null only for OK, which every caller tests as its success signal. Codes not listed
     * fall back to GOOGLE_PURCHASE_ERROR; for example, USER_CANCELED gives USER_CANCEL, and
     * getLCXCommonErrorCode then turns that into LCXCommonErrorCode.USER_CANCEL.
     */
    static ErrorCode getLCXErrorCode(int billingResponseCode) {
        ErrorCode retErrorCode = ErrorCode.GOOGLE_PURCHASE_ERROR;
        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                return null;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                retErrorCode = ErrorCode.USER_CANCEL;
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                retErrorCode = ErrorCode.GOOGLE_PURCHASE_ITEM_UNAVAILABLE;
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                retErrorCode = ErrorCode.GOOGLE_PURCHASE_ITEM_ALREADY_OWNED;
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                retErrorCode = ErrorCode.GOOGLE_PURCHASE_ITEM_NOT_OWNED;
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                retErrorCode = ErrorCode.GOOGLE_PURCHASE_SERVICE_UNAVAILABLE;
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                retErrorCode = ErrorCode.GOOGLE_PURCHASE_SERVICE_TIMEOUT;
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                retErrorCode = ErrorCode.GOOGLE_PURCHASE_BILLING_UNAVAILABLE;
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                retErrorCode = ErrorCode.GOOGLE_PURCHASE_SERVICE_DISCONNECTED;
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            default:
                break;
        }
        return retErrorCode;
    }

    /**
     * The argument must be non-null, because switching on a null enum throws NullPointerException;
     * callers reach this only in their non-OK branches. Service unavailable and timeout become
     * NETWORK_ERROR, and everything else except cancel becomes PURCHASE_ERROR.
     */
    static LCXCommonErrorCode getLCXCommonErrorCode(ErrorCode errorCode) {
        switch (errorCode) {
            case USER_CANCEL:
                return LCXCommonErrorCode.USER_CANCEL;
            case GOOGLE_PURCHASE_SERVICE_UNAVAILABLE:
            case GOOGLE_PURCHASE_SERVICE_TIMEOUT:
                return LCXCommonErrorCode.NETWORK_ERROR;
            case GOOGLE_PURCHASE_ERROR:
            case GOOGLE_PURCHASE_ITEM_UNAVAILABLE:
            case GOOGLE_PURCHASE_ITEM_ALREADY_OWNED:
            case GOOGLE_PURCHASE_ITEM_NOT_OWNED:
            case GOOGLE_PURCHASE_SERVICE_DISCONNECTED:
            case GOOGLE_PURCHASE_BILLING_UNAVAILABLE:
            default:
                return LCXCommonErrorCode.PURCHASE_ERROR;
        }
    }

    /**
     * Posts the callback to the activity's UI thread, so results from billing listeners reach
     * callers on the main thread. A null callback drops the result, while the activity must be
     * non-null.
     */
    static <T, U> void onComplete(Activity activity, final FunctionalCallback2<T, U> callback, final T error, final U result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(error, result);
                }
            }
        });
    }

    // getObfuscatedAccountId
    // - Returns null or the obfuscated user id.
    static String getObfuscatedAccountId(Purchase purchase) {
        // Identifiers are missing when none were set at launch; any exception is logged and gives
        // null.
        try {
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                LCXLog.d("getObfuscatedAccountId: " + accountIdentifiers.getObfuscatedAccountId());
                return accountIdentifiers.getObfuscatedAccountId();
            }
        } catch (Exception e) {
            LCXLog.e("Failed to get the obfuscated account id: " + e.getMessage());
        }
        return null;
    }

    // getObfuscatedProfileId
    //  - Returns null or the transaction id.
    static String getObfuscatedProfileId(Purchase purchase) {
        // The profile id carries the transactionId that launchBillingFlow or the compatible
        // purchase set at launch.
        try {
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                LCXLog.d("getObfuscatedProfileId: " + accountIdentifiers.getObfuscatedProfileId());
                return accountIdentifiers.getObfuscatedProfileId();
            }
        } catch (Exception e) {
            LCXLog.e("Failed to get the obfuscated profile id: " + e.getMessage());
        }
        return null;
    }

    /**
     * Only the first product is reported for a purchase that holds several; an empty list gives
     * null.
     */
    static String getProductIdFromPurchase(Purchase purchase) {
        List<String> products = purchase.getProducts();
        return !products.isEmpty() ? products.get(0) : null;
    }

    /**
     * The compatible path handles SkuDetails and gives null for any other type.
     */
    static String getProductId(Object productDetails) {
        if (productDetails instanceof ProductDetails) return ((ProductDetails)productDetails).getProductId();
        return BillingManagerCompatible.getProductId(productDetails);
    }
}
