/*
 * Wraps the Play Billing client for the SDK: it sets up one shared connection, queries product
 * details, starts purchase flows, finishes purchases and lists outstanding or subscription
 * purchases. Callers first run billingSetup, then pass the connected client handed to their
 * StartConnectionListener into the static query, purchase and finish methods. Purchase results
 * come back through the shared static PurchaseCallback, which purchase installs and
 * onPurchasesUpdated forwards to. Query results are posted to the activity's UI thread through
 * onComplete. A successful billing response is detected by getFCErrorCode returning null, and
 * other codes are turned into SDK error codes.
 */
package com.bellefen.fcsdk.payment.google;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.bellefen.fcsdk.payment.google.error.ErrorCode;
import com.bellefen.fcsdk.payment.google.model.Receipt;
import com.bellefen.fcsdk.payment.google.model.SubscriptionInfo;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreProduct;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the BillingClient's purchase-update listener. The client and the callback are static,
 * so every instance shares one connection and one purchase callback.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * The most recent callback passed to purchase or setPurchaseCallback. Purchase updates, launch
     * failures and invalid-product errors all go to it; a later purchase call replaces it.
     */
    private static PurchaseCallback callback;
    /**
     * Created lazily by billingSetup and set back to null by endConnection so that the next setup
     * builds a fresh client.
     */
    private static BillingClient mBillingClient;

    /**
     * Receives the raw billing result and purchases for a purchase attempt; purchases is null when
     * the flow failed to launch or the product was invalid.
     */
    public interface PurchaseCallback {
        void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
    }

    /**
     * Receives the result of acknowledging or consuming a purchase, together with the token that
     * was handled.
     */
    public interface FinishPurchaseCallback {
        void onConsumedPurchase(BillingResult billingResult, String purchaseToken);
    }

    /**
     * Callbacks for initialization of Client
     */
    static abstract class StartConnectionListener {
        /**
         * Set by whichever outcome arrives first; any later success or failure on the same
         * instance is ignored, so each listener reports at most once.
         */
        private boolean calledBack;

        /**
         * Forwards only if nothing was reported before, so a listener object reused for a second
         * setup stays silent.
         */
        public void onConnectionSetupSucceed(BillingClient billingClient) {
            if (!calledBack) {
                calledBack = true;
                onBillingSetupSucceed(billingClient);
            }
        }

        /**
         * Uses the same one-shot guard as the success path, so a failure after a success, or a
         * second failure, is dropped.
         */
        public void onConnectionSetupFailure(String errorMessage, ErrorCode errorCode) {
            if (!calledBack) {
                calledBack = true;
                onBillingSetupFailure(errorMessage, errorCode);
            }
        }

        /**
         * Called by a {@link BillingManager} when setup for a {@link BillingClient} completes
         * successfully.
         */
        public abstract void onBillingSetupSucceed(BillingClient billingClient);

        /**
         * Called by a {@link BillingManager} if setup for a {@link BillingClient} was not successful.
         */
        public abstract void onBillingSetupFailure(@Nullable String errorMessage, ErrorCode errorCode);
    }

    /**
     * Listener on purchase completed
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Logs the response code, sub-response code and debug message. The update is then
        // forwarded only if a purchase callback has been registered.
        FCLog.d("onPurchasesUpdated: " + getBillingResultDetails(billingResult));
        if (callback != null) {
            callback.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * Reports success straight away, on the caller's thread, when a ready client already exists.
     * Otherwise it creates the client if needed and reports from the library's setup callback.
     */
    public void billingSetup(@NonNull Activity activity, @NonNull StartConnectionListener listener) {
        FCLog.d("start billing connection: ");
        // A client that exists but is not ready is reused, and startConnection is called on it
        // again rather than building a second one.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            if (mBillingClient == null) {
                // Enables pending-purchase support for one-time products and prepaid plans.
                // Without this, purchases that finish later cannot arrive in the PENDING state
                // seen by getIncompletePurchases.
                PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .enablePrepaidPlans()
                        .build();

                // Registers this instance as the purchase listener, so the instance that first
                // builds the client receives every purchase update. Automatic service reconnection
                // is turned on, which is why the disconnect handler below only logs.
                mBillingClient = BillingClient.newBuilder(activity)
                        .enablePendingPurchases(pendingPurchasesParams)
                        .enableAutoServiceReconnection()
                        .setListener(this)
                        .build();
            }

            // The outcome is delivered asynchronously through the listener's one-shot methods.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    FCLog.d("onBillingSetupFinished: ");
                    // Readiness is checked before the response code. A client that is not ready
                    // counts as a failure even if the code says OK, and then getFCErrorCode(OK)
                    // passes a null ErrorCode to the listener.
                    if (mBillingClient.isReady()) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            listener.onConnectionSetupSucceed(mBillingClient);
                        } else {
                            listener.onConnectionSetupFailure("BillingClient start connection failed.", getFCErrorCode(billingResult.getResponseCode()));
                        }
                    } else {
                        listener.onConnectionSetupFailure("BillingClient is not ready.", getFCErrorCode(billingResult.getResponseCode()));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Nothing is reported to the setup listener here; reconnection is left to the
                    // client built with automatic service reconnection.
                    FCLog.d("onBillingServiceDisconnected: automatic reconnection is enabled.");
                }
            });
        } else {
            FCLog.d("onBillingSetupFinished: ");
            listener.onConnectionSetupSucceed(mBillingClient);
        }
    }

    /**
     * Ends the shared connection for all users of this class. Methods that still hold the old
     * BillingClient reference will keep using a closed client.
     */
    void endConnection() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Fetches product information from the product ID list.
     * @param productIdList product ID list.
     * @param billingClient  the billing client.
     * @param isSubscription If true, only get subscription items. if isSubscription is false, only get purchase items.
     * @param callback       the callback for fetching the product information list.
     */
    static void getProductList(Activity activity, List<String> productIdList, BillingClient billingClient, boolean isSubscription, FunctionalCallback2<FCCommonError, List<StoreProduct>> callback) {
        // Each ID is queried with the same product type, so a mixed list of subscription and
        // one-time IDs returns only the matching kind; the others appear among the unfetched
        // products.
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
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                // A null ErrorCode means the response was OK; any other code leads to the failure
                // branch below.
                ErrorCode errorCode = getFCErrorCode(billingResult.getResponseCode());
                if (errorCode == null) {
                    FCLog.d("Fetching product list from Google succeeded.");
                    List<StoreProduct> vcProductList = new ArrayList<>();
                    // The null check covers a missing result object; an empty list simply yields
                    // an empty product list passed to the callback.
                    List<ProductDetails> list = queryProductDetailsResult != null ? queryProductDetailsResult.getProductDetailsList() : Collections.emptyList();

                    // Log products that Google could not return
                    logUnfetchedProducts(queryProductDetailsResult);

                    // Products with no offer, or a subscription offer with no pricing phases, are
                    // skipped without error. The returned list can therefore be shorter than
                    // productIdList.
                    for (ProductDetails productDetails : list) {
                        FCLog.d(productDetails.toString());

                        if (isSubscription) {
                            // Only the first offer in the library's list is used; no eligibility
                            // filtering is done beyond taking index 0.
                            ProductDetails.SubscriptionOfferDetails offerDetails = firstEligibleOffer(productDetails.getSubscriptionOfferDetails());

                            if (offerDetails != null) {
                                List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                                // Example: with phases [free trial 0, then 4990000 micros
                                // monthly], the last phase is chosen, so the listed price is 4.99
                                // and not the trial price.
                                if (!pricingPhases.isEmpty()) {
                                    // The last pricing phase is the regular subscription (base plan) price.
                                    ProductDetails.PricingPhase basePlanPhase = pricingPhases.get(pricingPhases.size() - 1);
                                    // Micros are converted to currency units by shifting the
                                    // decimal point six places. For example, 1990000 micros gives
                                    // a BigDecimal of 1.990000 with scale 6.
                                    BigDecimal tierPrice = java.math.BigDecimal
                                            .valueOf(basePlanPhase.getPriceAmountMicros())
                                            .scaleByPowerOfTen(-6);

                                    // Keeps the native details and the chosen offer token
                                    // together, so purchase can launch the flow with the same
                                    // offer whose price was shown.
                                    GoogleProductDetails googleProductDetails = new GoogleProductDetails(productDetails, offerDetails.getOfferToken());
                                    StoreProduct storeProduct = new StoreProduct(productDetails.getProductId(), productDetails.getTitle(), tierPrice, basePlanPhase.getPriceCurrencyCode(), basePlanPhase.getFormattedPrice(), productDetails.getDescription(), googleProductDetails);
                                    vcProductList.add(storeProduct);
                                }
                            }
                        } else {
                            // One-time products follow the same first-offer rule. The offer's own
                            // price is used directly, since there are no pricing phases here.
                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = firstEligibleOffer(productDetails.getOneTimePurchaseOfferDetailsList());
                            if (offerDetails != null) {
                                BigDecimal tierPrice = java.math.BigDecimal
                                        .valueOf(offerDetails.getPriceAmountMicros())
                                        .scaleByPowerOfTen(-6);

                                GoogleProductDetails googleProductDetails = new GoogleProductDetails(productDetails, offerDetails.getOfferToken());
                                StoreProduct storeProduct = new StoreProduct(productDetails.getProductId(), productDetails.getTitle(), tierPrice, offerDetails.getPriceCurrencyCode(), offerDetails.getFormattedPrice(), productDetails.getDescription(), googleProductDetails);
                                vcProductList.add(storeProduct);
                            }
                        }
                    }

                    // Reaches the caller on the UI thread with a null error, even when every
                    // product was skipped.
                    onComplete(activity, callback, null, vcProductList);
                } else {
                    FCLog.e("Fetching product list from Google failed: " + errorCode);
                    // Only user cancel, service unavailable and network errors are distinguished;
                    // every other billing code becomes PURCHASE_ERROR.
                    FCCommonErrorCode fcCommonErrorCode = getFCCommonErrorCode(errorCode);
                    onComplete(activity, callback, new FCCommonError(fcCommonErrorCode, "getProductList billing response error. BillingResponseCode: "+billingResult.getResponseCode()), null);
                }
            }
        });
    }

    /**
     * Replaces the shared static callback. The call affects every pending and future purchase
     * update, not just one flow.
     */
    static void setPurchaseCallback(PurchaseCallback callback) {
        BillingManager.callback = callback;
    }

    /**
     * Purchase Products.
     * @param activity      Activity
     * @param transactionId transaction id, passed to Google as the obfuscated profile id
     * @param productDetails see {@link #getProductList(Activity, List, BillingClient, boolean, FunctionalCallback2) getProductList}
     *                      product details from add product callback
     * @param billingClient  the billing client.
     * @param callback       the callback for purchase updates.
     */
    static void purchase(Activity activity, String transactionId, Object productDetails, BillingClient billingClient, PurchaseCallback callback) {
        // The callback is installed before launching, so both the listener path and the
        // launch-failure path in launchBillingFlow reach this callback.
        setPurchaseCallback(callback);
        // Accepts either the wrapper produced by getProductList or raw ProductDetails; a raw
        // object gets its first offer's token picked here.
        GoogleProductDetails googleProductDetails = resolveGoogleProductDetails(productDetails);
        if (googleProductDetails != null && googleProductDetails.getProductDetails() != null) {
            launchBillingFlow(activity, transactionId, googleProductDetails.getProductDetails(), googleProductDetails.getOfferToken(), billingClient);
            return;
        }

        // Nothing is launched. The callback receives a synthetic DEVELOPER_ERROR result with null
        // purchases.
        notifyPurchaseError(callback, "Product detail or eligible offer is invalid.");
    }

    private static void launchBillingFlow(Activity activity, String transactionId, ProductDetails productDetails, @Nullable String offerToken, BillingClient billingClient) {
        BillingFlowParams.ProductDetailsParams productDetailsParams;
        // A null token builds parameters without an offer. This happens when a wrapper was made
        // with a null token.
        if (offerToken == null) {
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
        } else {
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setOfferToken(offerToken)
                    .setProductDetails(productDetails)
                    .build();
        }

        BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder();
        // If looking up the SDK user ID or setting either identifier throws, the error is logged
        // and the flow still launches. In that case the purchase may lack the identifiers that
        // getIncompletePurchases later reads back.
        try {
            billingFlowParams.setObfuscatedAccountId(CommonCapabilities.getInstance().getFCUserId());
            billingFlowParams.setObfuscatedProfileId(transactionId);
        } catch (Exception e) {
            FCLog.e("Failed to set account identifiers: " + e.getMessage());
        }

        // Exactly one product is sent per flow.
        billingFlowParams.setProductDetailsParamsList(Collections.singletonList(productDetailsParams));
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams.build());
        FCLog.d("launchBillingFlow: " + getBillingResultDetails(billingResult));
        // Only a failed launch is reported here. A successful launch reports its outcome later
        // through onPurchasesUpdated, using the static callback rather than a parameter.
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            if (callback != null) {
                callback.onPurchasesUpdated(billingResult, null);
            }
        }
    }

    /**
     * Consumes a consumable purchase, or acknowledges a non-consumable or subscription purchase.
     *
     * @param purchaseToken purchase token
     * @param billingClient the billing client
     * @param callback      the callback for the consume or acknowledge result.
     */
    static void consumePurchase(String productId, final String purchaseToken, BillingClient billingClient, FinishPurchaseCallback callback) {
        // Choice is made by product ID prefix alone: IDs starting with "noncons." or "subs." are
        // acknowledged and kept owned, while any other ID is consumed so it can be bought again. A
        // null productId throws here.
        if (productId.matches("^noncons\\..*") || productId.matches("^subs\\..*")) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            // Acknowledge results carry no token, so the token that was passed in
                            // is echoed back to the caller.
                            callback.onConsumedPurchase(billingResult, purchaseToken);
                        }
                    });
        } else {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                    // The consume response supplies the token itself, and that token is passed on.
                    callback.onConsumedPurchase(billingResult, outToken);
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * List the Incomplete Purchases
     *
     * @param billingClient the billing client.
     * @param callback      the callback for the purchase information list of not purchased products.
     */
    static void getIncompletePurchases(Activity activity, BillingClient billingClient, boolean isSubscription, FunctionalCallback2<FCCommonError, StoreIncompletePurchases> callback) {
        // Returns only purchases of one product type per call, so callers needing both one-time
        // and subscription purchases must call twice.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        ErrorCode errorCode = getFCErrorCode(billingResult.getResponseCode());
                        if (errorCode == null) {
                            final List<String> receiptJsonString = new ArrayList<>();
                            List<StoreIncompletePurchases.Transaction> incompletePurchaseInfoList = new ArrayList<>();
                            // Keeps purchases that still need server-side handling. Purchases with
                            // no product ID are skipped, as are acknowledged purchases whose IDs
                            // carry the "noncons." or "subs." prefix. Consumable IDs are included
                            // whatever their acknowledgement state.
                            for (Purchase purchase : purchases) {

                                String productId = getProductIdFromPurchase(purchase);
                                // Both identifiers come back null when the purchase has no account
                                // identifiers or reading them throws.
                                String userId = getObfuscatedAccountId(purchase);   // see setObfuscatedAccountId() from launchBillingFlow()
                                String transactionId = getObfuscatedProfileId(purchase);   // see setObfuscatedProfileId() from launchBillingFlow()

                                if (productId == null) {
                                    continue;
                                }
                                else if ((productId.matches("^noncons\\..*") || productId.matches("^subs\\..*"))) {
                                    // An acknowledged non-consumable or subscription is already
                                    // finished, so it is left out of the result.
                                    if (purchase.isAcknowledged()) {
                                        continue;
                                    }
                                }

                                // Purchased items carry no error fields; pending items below carry
                                // PURCHASE_ERROR and a message, so callers can tell them apart
                                // without reading the state.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Receipt mReceipt = new Receipt(purchase.getPurchaseToken(), productId, purchase.getOrderId(), purchase.getPurchaseState());
                                    receiptJsonString.add(mReceipt.toJsonString());
                                    incompletePurchaseInfoList.add(new StoreIncompletePurchases.Transaction(userId, transactionId, productId, purchase.getOrderId(), purchase.getPurchaseToken(), getFCPurchaseResult(purchase.getPurchaseState()), null, null));
                                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    Receipt mReceipt = new Receipt(purchase.getPurchaseToken(), productId, purchase.getOrderId(), purchase.getPurchaseState());
                                    receiptJsonString.add(mReceipt.toJsonString());
                                    incompletePurchaseInfoList.add(new StoreIncompletePurchases.Transaction(userId, transactionId, productId, purchase.getOrderId(), purchase.getPurchaseToken(), getFCPurchaseResult(purchase.getPurchaseState()), FCCommonErrorCode.PURCHASE_ERROR.name(), "purchase pending transaction"));
                                } else {
                                    // Any purchase that is neither PURCHASED nor PENDING is
                                    // finished immediately, acknowledged or consumed by its
                                    // prefix, and left out of the result. The outcome of that call
                                    // is ignored.
                                    consumePurchase(productId, purchase.getPurchaseToken(), billingClient, new FinishPurchaseCallback() {
                                        @Override
                                        public void onConsumedPurchase(@NonNull BillingResult billingResult, String purchaseToken) {
                                        }
                                    });
                                }
                            }

                            // List.toString joins the receipt JSON strings as "[a, b]", giving an
                            // array-shaped string; no purchases gives "[]".
                            StoreIncompletePurchases incompletePurchases = new StoreIncompletePurchases(receiptJsonString.toString(), incompletePurchaseInfoList);
                            onComplete(activity, callback, null, incompletePurchases);
                        } else {
                            // Unlike getProductList and getSubscriptionInfo, every failing code
                            // maps to PURCHASE_ERROR here, including user cancel and network
                            // errors.
                            FCCommonError error = new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, "getIncompletePurchases billing response error. BillingResponseCode: "+billingResult.getResponseCode());
                            onComplete(activity, callback, error, null);
                        }
                    }
                });
    }

    /**
     * List the subscription information
     * @param billingClient the billing client.
     * @param callback      the callback for the subscription information string.
     */
    static void getSubscriptionInfo(Activity activity, BillingClient billingClient, FunctionalCallback2<FCCommonError, String> callback) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        ErrorCode errorCode = getFCErrorCode(billingResult.getResponseCode());
                        if (errorCode == null) {
                            final List<String> receiptJsonString = new ArrayList<>();
                            // Every subscription purchase is included whatever its state or
                            // acknowledgement; the product ID passed to Receipt may be null if the
                            // purchase lists no products.
                            purchases.forEach(purchase -> {
                                String productId = getProductIdFromPurchase(purchase);
                                Receipt mReceipt = new Receipt(purchase.getPurchaseToken(), productId, purchase.getOrderId(), purchase.getPurchaseState());
                                receiptJsonString.add(mReceipt.toJsonString());
                            });

                            // The two null arguments are passed as given. The string passed on is
                            // whatever getSubscriptionInfo() returns, in its toString form.
                            SubscriptionInfo subscriptionInfo = new SubscriptionInfo(receiptJsonString, null, null);
                            onComplete(activity, callback, null, subscriptionInfo.getSubscriptionInfo().toString());
                        } else {
                            FCCommonError error = new FCCommonError(getFCCommonErrorCode(errorCode), "getSubscriptionInfo billing response error. BillingResponseCode: "+billingResult.getResponseCode());
                            onComplete(activity, callback, error, null);
                        }
                    }
                });
    }

    /**
     * Only the PURCHASED and PENDING states are mapped to their own values; any other state
     * becomes UNKNOWN.
     */
    static StorePurchaseState getFCPurchaseResult(int purchaseState) {
        switch (purchaseState) {
            case Purchase.PurchaseState.PURCHASED:
                return StorePurchaseState.PURCHASED;
            case Purchase.PurchaseState.PENDING:
                return StorePurchaseState.PENDING;
            default:
                return StorePurchaseState.UNKNOWN;
        }
    }

    @Nullable
    static ErrorCode getFCErrorCode(int billingResponseCode) {
        // Returns null only for OK, and every caller uses that null to mean success. Codes not
        // listed, such as DEVELOPER_ERROR or FEATURE_NOT_SUPPORTED, fall into the generic
        // GOOGLE_PURCHASE_ERROR.
        switch (billingResponseCode) {
            case BillingResponseCode.OK:
                return null;
            case BillingResponseCode.USER_CANCELED:
                return ErrorCode.USER_CANCEL;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return ErrorCode.GOOGLE_PURCHASE_SERVICE_UNAVAILABLE;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return ErrorCode.GOOGLE_PURCHASE_BILLING_UNAVAILABLE;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return ErrorCode.GOOGLE_PURCHASE_ITEM_UNAVAILABLE;
            case BillingResponseCode.ITEM_ALREADY_OWNED:        // non consume products
                return ErrorCode.GOOGLE_PURCHASE_ITEM_ALREADY_OWNED;
            case BillingResponseCode.ITEM_NOT_OWNED:
                return ErrorCode.GOOGLE_PURCHASE_ITEM_NOT_OWNED;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return ErrorCode.GOOGLE_PURCHASE_SERVICE_DISCONNECTED;
            case BillingResponseCode.NETWORK_ERROR:
                return ErrorCode.GOOGLE_PURCHASE_NETWORK_ERROR;
            default:
                return ErrorCode.GOOGLE_PURCHASE_ERROR;
        }
    }

    static FCCommonErrorCode getFCCommonErrorCode(ErrorCode errorCode) {
        // Switching on a null enum throws NullPointerException, so callers reach this only after
        // the OK case has been ruled out.
        switch (errorCode) {
            case USER_CANCEL:
                return FCCommonErrorCode.USER_CANCEL;

            case GOOGLE_PURCHASE_SERVICE_UNAVAILABLE:
            case GOOGLE_PURCHASE_NETWORK_ERROR:
                return FCCommonErrorCode.NETWORK_ERROR;

            default:
                return FCCommonErrorCode.PURCHASE_ERROR;
        }
    }

    /**
     * Posts delivery to the activity's UI thread, so callers get results on the main thread even
     * though billing responses may arrive on another thread. A null callback simply drops the
     * result.
     */
    static <T, U> void onComplete(Activity activity, FunctionalCallback2<T, U> callback, T error, U result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(error, result);
                }
            }
        });
    }

    @Nullable
    static String getObfuscatedAccountId(Purchase purchase) {
        String obfuscatedAccountId = null;
        // Returns null when the purchase has no identifiers or reading them throws. It reads back
        // the account ID set from the SDK user ID in launchBillingFlow.
        try {
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
                FCLog.d("getObfuscatedAccountId: "+obfuscatedAccountId);
            }
        } catch (Exception e) {
            FCLog.e("Failed to get the obfuscated account id: " + e.getMessage());
        }

        return obfuscatedAccountId;
    }

    @Nullable
    static String getObfuscatedProfileId(Purchase purchase) {
        String obfuscatedProfileId = null;
        try {
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
                FCLog.d("getObfuscatedProfileId: "+obfuscatedProfileId);
            }
        } catch (Exception e) {
            FCLog.e("Failed to get the obfuscated profile id: " + e.getMessage());
        }

        return obfuscatedProfileId;
    }

    /**
     * @param purchase get purchased detail product items
     * @return product ID
     */
    @Nullable
    static String getProductIdFromPurchase(Purchase purchase) {
        // Only the first product is returned, so a purchase listing several products is treated as
        // the first one alone.
        List<String> productIDs = purchase.getProducts();
        return productIDs.isEmpty() ? null : productIDs.get(0);
    }

    @Nullable
    static String getProductId(Object productDetails) {
        // Accepts the same two shapes as resolveGoogleProductDetails; any other object, including
        // null, gives null.
        if (productDetails instanceof GoogleProductDetails) {
            ProductDetails nativeDetails = ((GoogleProductDetails) productDetails).getProductDetails();
            return nativeDetails != null ? nativeDetails.getProductId() : null;
        } else if (productDetails instanceof ProductDetails) {
            return ((ProductDetails) productDetails).getProductId();
        }

        return null;
    }

    @Nullable
    static <T> T firstEligibleOffer(List<T> offers) {
        // A null list and an empty list both yield null, which callers treat as "no usable offer".
        return offers == null || offers.isEmpty() ? null : offers.get(0);
    }

    static String getBillingResultDetails(BillingResult billingResult) {
        if (billingResult == null) {
            return "BillingResult: null";
        }

        // Tolerates a null result, and is used to log both the launch result and the
        // purchase-update result in one line.
        return "BillingResponseCode: " + billingResult.getResponseCode() +
                ", SubResponseCode: " + billingResult.getOnPurchasesUpdatedSubResponseCode() +
                ", DebugMessage: " + billingResult.getDebugMessage();
    }

    @Nullable
    private static GoogleProductDetails resolveGoogleProductDetails(Object productDetails) {
        // A wrapper is used as is, even if its inner details or token are null; purchase then
        // checks the inner details.
        if (productDetails instanceof GoogleProductDetails) {
            return (GoogleProductDetails) productDetails;
        }

        if (!(productDetails instanceof ProductDetails)) {
            return null;
        }

        ProductDetails nativeDetails = (ProductDetails) productDetails;
        String offerToken;
        // The product type decides which offer list is read, so a raw subscription gets a
        // subscription offer token and anything else gets a one-time offer token.
        if (BillingClient.ProductType.SUBS.equals(nativeDetails.getProductType())) {
            ProductDetails.SubscriptionOfferDetails offerDetails = firstEligibleOffer(nativeDetails.getSubscriptionOfferDetails());
            if (offerDetails == null) {
                return null;
            }
            offerToken = offerDetails.getOfferToken();
        } else {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = firstEligibleOffer(nativeDetails.getOneTimePurchaseOfferDetailsList());
            if (offerDetails == null) {
                return null;
            }
            offerToken = offerDetails.getOfferToken();
        }

        // Produces the same wrapper getProductList would have built from the same first offer.
        return new GoogleProductDetails(nativeDetails, offerToken);
    }

    private static void notifyPurchaseError(PurchaseCallback callback, String debugMessage) {
        if (callback == null) {
            return;
        }

        // DEVELOPER_ERROR marks a bad argument rather than a store failure, and the message
        // explains which input was rejected.
        BillingResult billingResult = BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.DEVELOPER_ERROR)
                .setDebugMessage(debugMessage)
                .build();
        callback.onPurchasesUpdated(billingResult, null);
    }

    private static void logUnfetchedProducts(@Nullable QueryProductDetailsResult queryProductDetailsResult) {
        // Logging only; unfetched products never change the list returned to the caller.
        if (queryProductDetailsResult == null) {
            return;
        }

        List<UnfetchedProduct> unfetchedProducts = queryProductDetailsResult.getUnfetchedProductList();
        // Each missing product is logged with its ID, type and status code, to show why it is
        // absent from the product list.
        if (unfetchedProducts == null) {
            return;
        }

        for (UnfetchedProduct unfetchedProduct : unfetchedProducts) {
            FCLog.e(
                    "Unfetched Google product. productId: " + unfetchedProduct.getProductId()
                            + ", productType: " + unfetchedProduct.getProductType()
                            + ", statusCode: " + unfetchedProduct.getStatusCode()
            );
        }
    }
}
