/*
 * Adapts Google Play billing to PaymentInterface. Each store operation first asks the shared
 * BillingManager for a connected BillingClient through billingSetup, then either does its work in
 * onBillingSetupSucceed or reports a failure in onBillingSetupFailure. Results reach the caller's
 * callback through BillingManager.onComplete, with an error and a null result or the reverse.
 * purchase turns store purchases into StorePurchaseResult objects, and finishPurchaseTransaction
 * later parses their receipt string to consume those purchases. init must run before any other
 * call, since billingManager is static and is set only there.
 */
package com.bellefen.fcsdk.payment.google;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bellefen.fcsdk.payment.google.error.ErrorCode;
import com.bellefen.fcsdk.payment.google.model.Receipt;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.PaymentInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreProduct;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GooglePaymentProvider implements PaymentInterface {
    /**
     * Static, so every instance shares it; each init call replaces it with a fresh BillingManager.
     */
    private static BillingManager billingManager;
    /**
     * Counts consume results in the current finishPurchaseTransaction. It is static, reset at the
     * start of each such call, and compared with purchaseIdList.size() to decide when to report.
     */
    private static int count;

    @Override
    public void init(Activity activity, JSONObject params) {
        billingManager = new BillingManager();
    }

    @Override
    public void getProductList(Activity activity, List<String> productIdList, boolean isSubscription, FunctionalCallback2<FCCommonError, List<StoreProduct>> callback) {
        FCLog.d("getProductList");
        // The product lookup runs inside the setup callback, so nothing is queried until the
        // connection is ready. A setup failure reaches callback as PURCHASE_ERROR with the setup
        // message.
        billingManager.billingSetup(activity, new BillingManager.StartConnectionListener() {
            @Override
            public void onBillingSetupSucceed(BillingClient billingClient) {
                FCLog.d("onBillingSetupSucceed");
                BillingManager.getProductList(activity, productIdList, billingClient, isSubscription, callback);
            }

            @Override
            public void onBillingSetupFailure(String errorMessage, ErrorCode errorCode) {
                FCLog.d("onBillingSetupFailure: errorCode:" + errorCode + ", errorMessage: " + errorMessage);
                BillingManager.onComplete(activity, callback, new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, errorMessage), null);
            }
        });
    }

    @Override
    public void purchase(Activity activity, boolean isSubscription, String transactionId, String purchasePayload, Object productDetails, String purchaseInfo, FunctionalCallback2<FCCommonError,
            StorePurchaseResult> callback) {
        // A null productDetails is refused before any connection is tried, and the error goes
        // straight to callback rather than through BillingManager.onComplete.
        if (productDetails == null) {
            callback.onComplete(new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, "Product detail is empty"), null);
            return;
        }
        billingManager.billingSetup(activity, new BillingManager.StartConnectionListener() {
            @Override
            public void onBillingSetupSucceed(BillingClient billingClient) {
                BillingManager.purchase(activity, transactionId, productDetails, billingClient, new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // getFCErrorCode maps the store response code to an ErrorCode. Null is
                        // taken as success; any other value goes to the error branch at the end.
                        ErrorCode errorCode = BillingManager.getFCErrorCode(billingResult.getResponseCode());
                        if (errorCode == null) {
                            if (purchases != null && purchases.size() > 0) {
                                // Created once for the whole purchase list, so receipts build up:
                                // with two matching purchases, the second result's receipt string
                                // holds both receipts.
                                List<String> receiptList = new ArrayList<>();
                                for (Purchase purchase : purchases) {
                                    String productId = BillingManager.getProductIdFromPurchase(purchase);
                                    // Only purchases whose product id equals the one read from
                                    // productDetails give a result. Each purchase in the list
                                    // reaches callback once, as an error or a result, so a
                                    // mismatched one yields its own "sku is null" error.
                                    if (productId != null && productId.equals(BillingManager.getProductId(productDetails))) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                            BillingManager.onComplete(activity, callback, new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, "purchase pending transaction"), null);
                                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                            // An unspecified-state purchase is consumed first, and
                                            // the error is reported only when the consume answers,
                                            // whatever that answer is.
                                            BillingManager.consumePurchase(productId, purchase.getPurchaseToken(), billingClient, new BillingManager.FinishPurchaseCallback() {
                                                @Override
                                                public void onConsumedPurchase(BillingResult billingResult, String purchaseToken) {
                                                    BillingManager.onComplete(activity, callback, new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, "purchase unspecified state error"), null);
                                                }
                                            });
                                        } else {
                                            // Receipt keeps the token, product id, order id and
                                            // state that finishPurchaseTransaction needs to
                                            // consume the purchase later.
                                            Receipt receipt = new Receipt(purchase.getPurchaseToken(),
                                                    productId,
                                                    purchase.getOrderId(),
                                                    purchase.getPurchaseState());
                                            receiptList.add(receipt.toJsonString());
                                            String userId = BillingManager.getObfuscatedAccountId(purchase);
                                            // This local hides the transactionId argument, so the
                                            // result carries the profile id read from the
                                            // purchase, not the id the caller passed.
                                            String transactionId = BillingManager.getObfuscatedProfileId(purchase);
                                            // receiptList.toString() wraps the entries as [a, b].
                                            // That array text is what finishPurchaseTransaction
                                            // parses back into Receipt[] with Gson.
                                            StorePurchaseResult purchaseResult = new StorePurchaseResult(purchase.getOrderId(),
                                                    receiptList.toString(),
                                                    purchase.getPurchaseToken(),
                                                    userId,
                                                    transactionId,
                                                    productId,
                                                    isSubscription);
                                            BillingManager.onComplete(activity, callback, null, purchaseResult);
                                        }
                                    } else {
                                        BillingManager.onComplete(activity, callback, new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, "sku is null"), null);
                                    }
                                }
                            } else {
                                // A null or empty purchase list is still an error, even with a
                                // success response code.
                                BillingManager.onComplete(activity, callback, new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, "purchases is null"), null);
                            }
                        } else {
                            // Store failures keep the raw response code in the message, while
                            // getFCCommonErrorCode picks the common error code.
                            FCCommonErrorCode fcCommonErrorCode = BillingManager.getFCCommonErrorCode(errorCode);
                            BillingManager.onComplete(activity, callback, new FCCommonError(fcCommonErrorCode, "purchase billing response error. BillingResponseCode: " + billingResult.getResponseCode()), null);
                        }
                    }
                });
            }

            @Override
            public void onBillingSetupFailure(String errorMessage, ErrorCode errorCode) {
                BillingManager.onComplete(activity, callback, new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, errorMessage), null);

            }
        });

    }

    @Override
    public void finishPurchaseTransaction(Activity activity, boolean isSubscription, String transactionId, String receiptString, List<String> purchaseIdList, FunctionalCallback2<FCCommonError, StoreFinishPurchaseResult> callback) {
        billingManager.billingSetup(activity, new BillingManager.StartConnectionListener() {
            @Override
            public void onBillingSetupSucceed(BillingClient billingClient) {
                Gson gson = new Gson();
                // receiptString is the bracketed receipt list from a StorePurchaseResult; Gson
                // turns it into one Receipt per entry.
                Receipt[] receipts = gson.fromJson(receiptString, Receipt[].class);
                List<StoreIncompletePurchases.Transaction> productResultList = new ArrayList<>();
                count = 0;
                for (Receipt receipt : receipts) {
                    // Only receipts whose purchase token is in purchaseIdList are consumed, so
                    // that list holds tokens, not order ids. With receipts A, B and C and
                    // purchaseIdList [A, C], two consumes start, and the callback fires after the
                    // second one answers.
                    if (purchaseIdList.contains(receipt.getPurchaseToken())) {
                        BillingManager.consumePurchase(receipt.getProductId(), receipt.getPurchaseToken(), billingClient, new BillingManager.FinishPurchaseCallback() {
                            @Override
                            public void onConsumedPurchase(BillingResult billingResult, String purchaseToken) {
                                ErrorCode errorCode = BillingManager.getFCErrorCode(billingResult.getResponseCode());
                                // A successful consume records the transaction with its
                                // purchase-result and error fields null. A failed one adds the
                                // mapped purchase state, the ErrorCode name and a message with the
                                // response code. Both carry the transactionId argument.
                                if (errorCode == null) {
                                    StoreIncompletePurchases.Transaction transaction = new StoreIncompletePurchases.Transaction(
                                            null, transactionId,
                                            receipt.getProductId(),
                                            receipt.getOrderId(),
                                            receipt.getPurchaseToken(),
                                            null,
                                            null, null);
                                    productResultList.add(transaction);

                                } else {
                                    StoreIncompletePurchases.Transaction transaction = new StoreIncompletePurchases.Transaction(
                                            null, transactionId,
                                            receipt.getProductId(),
                                            receipt.getOrderId(),
                                            receipt.getPurchaseToken(),
                                            BillingManager.getFCPurchaseResult(receipt.getPurchaseState()),
                                            errorCode.name(),
                                            "finishPurchaseTransaction billing response error. BillingResponseCode: " + billingResult.getResponseCode());
                                    productResultList.add(transaction);
                                }
                                // Each consume answers through its own callback, so results are
                                // counted rather than matched to the loop. Once count reaches
                                // purchaseIdList.size(), the whole list goes to callback with no
                                // top-level error, even if some transactions failed.
                                count++;
                                if (count >= purchaseIdList.size()) {
                                    StoreFinishPurchaseResult storeFinishPurchaseResult = new StoreFinishPurchaseResult(productResultList);
                                    BillingManager.onComplete(activity, callback, null, storeFinishPurchaseResult);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onBillingSetupFailure(String errorMessage, ErrorCode errorCode) {
                BillingManager.onComplete(activity, callback, new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, errorMessage), null);
            }
        });
    }

    @Override
    public void getIncompletePurchases(Activity activity, boolean isSubscription, FunctionalCallback2<FCCommonError, StoreIncompletePurchases> callback) {
        billingManager.billingSetup(activity, new BillingManager.StartConnectionListener() {
            @Override
            public void onBillingSetupSucceed(BillingClient billingClient) {
                BillingManager.getIncompletePurchases(activity, billingClient, isSubscription, callback);
            }

            @Override
            public void onBillingSetupFailure(String errorMessage, ErrorCode errorCode) {
                BillingManager.onComplete(activity, callback, new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, errorMessage), null);
            }
        });
    }

    @Override
    public void getSubscriptionInfo(Activity activity, FunctionalCallback2<FCCommonError, String> callback) {
        billingManager.billingSetup(activity, new BillingManager.StartConnectionListener() {
            @Override
            public void onBillingSetupSucceed(BillingClient billingClient) {
                BillingManager.getSubscriptionInfo(activity, billingClient, callback);
            }

            @Override
            public void onBillingSetupFailure(String errorMessage, ErrorCode errorCode) {
                // Unlike the other operations, a setup failure here is reported as SYSTEM_ERROR
                // rather than PURCHASE_ERROR.
                BillingManager.onComplete(activity, callback, new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, errorMessage), null);
            }
        });
    }

    /**
     * Purchases the store reports outside a purchase call (a pending purchase that completes, say)
     * reach the callback one by one. Only the latest callback is kept, and a purchase call
     * replaces it, as BillingManager keeps a single one.
     */
    @Override
    public void setPurchasesUpdateCallback(Activity activity, FunctionalCallback2<FCCommonError, StorePurchaseResult> callback) {
        BillingManager.setPurchaseCallback(new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Error responses and null lists are dropped without reaching callback. Within the
                // list, only PURCHASED purchases with a product id are reported; pending ones are
                // skipped here.
                if (BillingManager.getFCErrorCode(billingResult.getResponseCode()) != null || purchases == null) {
                    return;
                }
                for (Purchase purchase : purchases) {
                    String productId = BillingManager.getProductIdFromPurchase(purchase);
                    if (productId != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Receipt receipt = new Receipt(purchase.getPurchaseToken(), productId, purchase.getOrderId(), purchase.getPurchaseState());
                        List<String> receiptList = new ArrayList<>();
                        receiptList.add(receipt.toJsonString());
                        // Subscriptions are told apart by the same product-id prefix that
                        // BillingManager.consumePurchase acknowledges them by.
                        StorePurchaseResult purchaseResult = new StorePurchaseResult(purchase.getOrderId(),
                                receiptList.toString(),
                                purchase.getPurchaseToken(),
                                BillingManager.getObfuscatedAccountId(purchase),
                                BillingManager.getObfuscatedProfileId(purchase),
                                productId,
                                productId.matches("^subs\\..*"));
                        BillingManager.onComplete(activity, callback, null, purchaseResult);
                    }
                }
            }
        });
    }

    /**
     * The lifecycle hooks do nothing, because the billing connection is set up on each call
     * through billingSetup rather than tied to the Activity.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
