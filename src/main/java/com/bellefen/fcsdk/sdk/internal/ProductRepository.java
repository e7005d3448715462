/*
 * Coordinates in-app payments: starting purchases and subscriptions, routing a newly created
 * server transaction to payment, and recovering unfinished orders. Most steps are asynchronous.
 * Each stage passes a callback object to EventTracker or RequestDispatcher, which in turn calls
 * the static helpers here or the recovery methods. Recovery runs as fetch from the store, then
 * server receipt verification, then consuming or acknowledging the verified receipts, and it
 * reports through the app's registered EventHandler. The only instance state is the
 * ProductTracker, which all of these paths share for tracking.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bellefen.fcsdk.sdk.Capabilities;
import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResult;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.PurchaseTransaction;
import com.bellefen.fcsdk.sdk.SubscribeResultAdapter;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.PaymentInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreProduct;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.common.widgets.FCAlertDialog;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.KuaishouPaySignRequestEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单管理，负责处理应用内付费相关逻辑，为交易的创建和订单的恢复等提供接口。
 */
public class ProductRepository {
    //购买监控
    public final ProductTracker purchaseTracker;
    
    public ProductRepository() {
        purchaseTracker = new ProductTracker();
    }

    public static void onPurchaseSuccess(
            ProductRepository repository,
            Activity activity,
            String transactionId,
            Product product,
            FunctionalCallback callback) {
        FCLog.i("Purchase success.");

        // The caller is told of success before the analytics event is built, so the purchase
        // result does not wait on event dispatch.
        callback.onComplete(null);

        HashMap<String, Object> eventMap = new HashMap<>();
        // Revenue and currency come from the product as merged with store details; quantity is
        // always the string "1".
        eventMap.put("revenue", product.getPrice());
        eventMap.put("sku", product.getProductId());
        eventMap.put("orderId", transactionId);
        eventMap.put("currency", product.getPriceCode());
        eventMap.put("itemName", product.getTitle());
        eventMap.put("itemDesc", product.getDescription());
        eventMap.put("quantity", "1");
        eventMap.put("storeType", Capabilities.getInstance().getStoreType());
        eventMap.put("productId", CommonCapabilities.getInstance().getProductId());
        eventMap.put("affCode", CommonCapabilities.getInstance().getAffCode());
        eventMap.put("userId", SessionManager.getInstance().getUserId());

        EventTracker facade = EventTracker.getInstance();
        JSONObject extraData = new JSONObject(eventMap);
        // The event goes out through the ad dispatcher under the name "purchase", with the
        // activity as context.
        facade.adDispatcher.dispatchEvent(activity, "purchase", extraData);
    }

    public void startPurchase(Activity activity, Product product, String zoneId, PurchaseResultAdapter callback) {
        FCLog.i("Purchase product: " + JsonUtil.toJSONString(product));
        // The false flag marks a one-time purchase, whereas startSubscription passes true for the
        // same tracking call.
        purchaseTracker.trackProduct(product, false);

        FCLog.i("Fetching product detail from store.");
        // Store details are requested for this one product only. ProductDetailCallback carries the
        // zone ID and the caller's adapter into the next stage.
        List<Product> products = Collections.singletonList(product);
        ProductDetailCallback productDetailCallback =
                new ProductDetailCallback(
                        this,
                        products,
                        activity,
                        zoneId,
                        callback,
                        product);
        EventTracker.getInstance().getProductList(activity, products, false, productDetailCallback);
    }

    /**
     * 将商店返回的商品详情合并到商品列表中
     */
    public static List mergeProductDetails(ProductRepository repository, List<Product> products, List<StoreProduct> detailedProducts) {
        // Mutates and returns the same Product objects passed in. With no store details at all,
        // the wallet flag decides whether the input list is returned unchanged or an empty list is
        // returned.
        if (detailedProducts == null || detailedProducts.isEmpty()) {
            if (SessionManager.getInstance().walletEnabled) {
                return products;
            } else {
                return new ArrayList();
            }
        }

        List<Product> updatedProducts = new ArrayList();
        for (Product product : products) {
            String productId = product.getProductId();

            StoreProduct productDetail = null;
            // Matches by product ID equality, and the first matching detail wins, so duplicate IDs
            // from the store after the first are ignored.
            for (StoreProduct detail : detailedProducts) {
                if (detail.getProductId().equals(productId)) {
                    productDetail = detail;
                    break;
                }
            }

            if (productDetail != null) {
                // An empty store title keeps the product's current title.
                if (!TextUtils.isEmpty(productDetail.getTitle())) {
                    product.setTitle(productDetail.getTitle());
                }

                // A null or zero store price leaves the price, currency code and display price as
                // they were, while description and detail below are still copied.
                if (productDetail.getPrice() != null && productDetail.getPrice().doubleValue() != 0.0D) {
                    product.setPrice(productDetail.getPrice());
                    product.setPriceCode(productDetail.getPriceCode());
                    if (!TextUtils.isEmpty(productDetail.getDisplayPrice())) {
                        product.setDisplayPrice(productDetail.getDisplayPrice());
                    } else {
                        // Builds a fallback display price. With code USD and price 4.99 this gives
                        // the default locale's symbol followed by 4.99, for example "$4.99".
                        // Without a code it gives "4.99", and with neither value it stays empty.
                        // An unknown code makes Currency.getInstance throw
                        // IllegalArgumentException.
                        BigDecimal productPrice = product.getPrice();
                        String priceCode = product.getPriceCode();
                        String displayPrice = "";
                        if (!TextUtils.isEmpty(priceCode)) {
                            displayPrice = Currency.getInstance(priceCode).getSymbol() + (productPrice != null ? productPrice.toPlainString() : "");
                        } else if (productPrice != null) {
                            displayPrice = productPrice.toPlainString();
                        }

                        product.setDisplayPrice(displayPrice);
                    }
                }

                // Description and detail are copied even when the store's values are empty, unlike
                // the title.
                product.setDescription(productDetail.getDescription());
                product.setProductDetail(productDetail.getProductDetail());
                updatedProducts.add(product);
            } else if (SessionManager.getInstance().walletEnabled) {
                updatedProducts.add(product);
            }
        }
        return updatedProducts;
    }

    public void startSubscription(Activity activity, Product product, SubscribeResultAdapter callback) {
        FCLog.i("Subscription product: " + JsonUtil.toJSONString(product));

        // The session is marked as subscribing before store details are fetched.
        SessionManager.getInstance().subscribing = true;

        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("sku", product.getProductId());
        eventMap.put("price", product.getPrice());
        // PAY_INIT is logged with no order ID here because no server transaction exists yet for a
        // subscription at this point.
        eventMap.put("fc_order_id", null);
        JSONObject extra = new JSONObject(eventMap);
        EventTracker.getInstance().logEventWithData(LogEvent.PAY_INIT, extra.toString());
        purchaseTracker.trackProduct(product, true);

        FCLog.i("Fetching product detail from store.");

        List<Product> products = Collections.singletonList(product);
        ProductDetailCallback2 productDetailCallback = new ProductDetailCallback2(this, products, activity, callback, product);
        // The true flag requests subscription details, and ProductDetailCallback2 continues the
        // flow.
        EventTracker.getInstance().getProductList(activity, products, true, productDetailCallback);
    }

    public static void handlePurchaseEntity(
            Activity context,
            PurchaseResultAdapter callback,
            Product product,
            ProductRepository repository,
            CreatePurchaseResponseEntity entity,
            String zoneId) {
        // Runs after the server has created a transaction. A missing response ends the purchase
        // with SERVER_ERROR and nothing is paid.
        if (entity == null) {
            FCSDKError error =
                    new InternalSDKError(FCSDKErrorCode.SERVER_ERROR, "Invalid creating purchase transaction response.");
            FCLog.e(error.getErrorMessage());
            callback.onComplete(error);
        } else {
            String transactionId = entity.getId();
            FCLog.d("transaction id: " + transactionId);

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("sku", product.getProductId());
            eventMap.put("price", product.getPrice());
            eventMap.put("fc_order_id", transactionId);
            JSONObject data = new JSONObject(eventMap);
            // For one-time purchases PAY_INIT is logged here, now carrying the server order ID.
            EventTracker.getInstance().logEventWithData(LogEvent.PAY_INIT, data.toString());

            // The memo holds title, description, prices and currency as a JSON string nested
            // inside the outer object, not as a child object.
            JSONObject _tracker_data = new JSONObject();

            try {
                _tracker_data.put("sku", product.getProductId());
                _tracker_data.put("tx_id", transactionId);
                JSONObject _tx = new JSONObject();
                _tx.put("title", product.getTitle());
                _tx.put("desc", product.getDescription());
                _tx.put("price", product.getPrice());
                _tx.put("display_price", product.getDisplayPrice());
                _tx.put("currency_code", product.getPriceCode());
                _tracker_data.put("memo", _tx.toString());
            } catch (JSONException exception) {
                FCLog.e(exception.getMessage());
            }

            EventTracker.getInstance().logPurchaseWithData(LogEvent.PURCHASE_TRANSACTION_CREATED_SUCCESS, _tracker_data.toString());

            // The wallet path needs both the session's wallet flag and the server's skip flag.
            // Verification polling starts at attempt 1 after 1000 ms.
            if (SessionManager.getInstance().walletEnabled && entity.isSkipStoreSdkPurchase()) {
                WalletPurchaseCallback walletPurchaseCallback = new WalletPurchaseCallback(
                        context,
                        callback,
                        product,
                        repository,
                        entity);
                // use callback as complete handler
                repository.pollPurchaseVerify(entity.getId(), 1, 1000, walletPurchaseCallback);
            } else {
                // This message is logged for every non-wallet path, including when the wallet is
                // disabled.
                FCLog.i("The wallet balance is insufficient.");

                // Store types that need a pay signature fetch one from the server first.
                // PaySignCallback then continues the purchase with the zone ID.
                if (KuaishouPaySignRequestEntity.isKuaishouStore(Capabilities.getInstance().getStoreType())) {
                    FCLog.i("Fetching kuaishou pay sign.");

                    RequestDispatcher.getInstance().requestKuaishouPaySign(entity.getId(), product, zoneId, entity.getPurchaseInfo(),
                            new PaySignCallback(context, callback, product, repository, entity, zoneId));
                } else {
                    // Other stores start the store purchase on the main thread with the server's
                    // purchase info, and PurchaseCallbackData handles the store result.
                    String purchaseInfo = entity.getPurchaseInfo();

                    EventTracker.getInstance().purchaseOnMainThread(
                            context,
                            entity.getId(),
                            zoneId,
                            /* isSubscription = */ false,
                            product,
                            purchaseInfo,
                            new PurchaseCallbackData(context, callback, product, repository, entity));
                }
            }
        }
    }

    /**
     * 轮询校验购买结果
     */
    public final void pollPurchaseVerify(
            String purchaseId,
            int pollTimes,
            long pollInterval,
            FunctionalCallback2 callback) {
        // Allows at most five attempts. Starting from 1, a call with pollTimes 6 reports
        // SERVER_ERROR without scheduling anything. The callback receives the attempt count first
        // and the error second.
        if (pollTimes > 5) {
            callback.onComplete(
                    pollTimes,
                    new InternalSDKError(FCSDKErrorCode.SERVER_ERROR, "reached max poll times"));
            return;
        }

        TimedRequestTask task = new TimedRequestTask(
                this,
                purchaseId,
                pollTimes,
                callback);

        // Each attempt is scheduled independently, after a delay of pollInterval milliseconds.
        FCLog.i("Retry purchase verify. pollTimes:" + pollTimes + " pollInterval:" + pollInterval + " purchaseId:" + purchaseId);
        // Each attempt gets its own Timer, which runs the task once on the timer's background
        // thread. Cancelling it in finally stops that thread even if the task throws.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, pollInterval);
    }

    /**
     * 重试未完成的订单
     */
    public final void retryIncompletePurchases(
            Activity activityContext,
            IncompletePurchasesEntity entity,
            FCSDK.RetryIncompletePurchasesCallback callback) {
        // The lambda keeps the entity, activity and caller's callback alongside the server's
        // verification result, so verifyReceipts needs only the entity.
        FunctionalCallback2 callback2 = (FunctionalCallback2<FCSDKError, PurchaseResult>) (error, result) ->
                handleValidationResult(entity, callback, activityContext, error, result);

        RequestDispatcher.getInstance().verifyReceipts(entity, callback2);
    }

    /**
     * 处理服务端校验收据的结果，存在无效收据时先弹出风险提示
     */
    public final void handleValidationResult(
            IncompletePurchasesEntity entity,
            FCSDK.RetryIncompletePurchasesCallback callback,
            Activity activityContext,
            FCSDKError error,
            PurchaseResult result) {
        // On a verification error, the error is tracked and passed to the caller, and no receipt
        // is consumed.
        if (error != null) {
            FCLog.e("Failed to validate receipts from server: " + error);
            purchaseTracker.logPurchaseRetryError(false, entity, error);
            callback.onComplete(error, null);
            return;
        }

        FCLog.i("Server validate the receipts successfully.");
        purchaseTracker.logPurchaseRetrySuccess(false, result);

        // Only the first invalid-receipt failure is acted on: it shows one risk dialog and
        // returns. The button and the close control share one listener, so either way the user
        // leaves, consumption then runs. Without such a failure, consumption happens at once.
        for (PurchaseResult.PurchaseFailedTransaction failedTransaction : result.getPurchaseFailedTransactions()) {
            if (FCSDKErrorCode.PURCHASE_RECEIPT_INVALID.getErrorCode() == failedTransaction.getError().getErrorCode()) {
                View.OnClickListener listener = (View view) -> {
                    consumeReceipts(activityContext, entity, result, callback);
                };

                // Dialog texts come from the SDK's string resources for the given activity.
                FCResources r = FCResources.getInstance(activityContext);

                new FCAlertDialog(activityContext, FCStyle.DialogStyle.B)
                        .setTitleText(r.getString("fcsdk_payment_risk_alert_title"))
                        .setMessageText(r.getString("fcsdk_payment_risk_alert_text"))
                        .setNegativeButton(FCStyle.ButtonStyle.LONG, r.getString("fcsdk_quit_game_btn_back"), listener)
                        .setCloseButton(listener)
                        .show();
                return;
            }
        }

        consumeReceipts(activityContext, entity, result, callback);
    }

    /**
     * 消耗收据
     */
    public final void consumeReceipts(Activity activityContext,
                                 IncompletePurchasesEntity entity,
                                 PurchaseResult result,
                                 FCSDK.RetryIncompletePurchasesCallback callback) {
        // Only succeeded transactions are consumed, identified by their original order IDs; failed
        // ones are left with the store.
        List<String> originalOrderIds = new ArrayList<>();
        for (PurchaseResult.PurchaseSucceedTransaction transaction : result.getPurchaseSucceedTransactions()) {
            originalOrderIds.add(transaction.getOriginalOrderId());
        }

        // An empty list ends with SERVER_ERROR and no call to the store.
        if (originalOrderIds.isEmpty()) {
            FCLog.e("No validated receipts to be consumed.");
            callback.onComplete(
                    new InternalSDKError(FCSDKErrorCode.SERVER_ERROR, "No validated receipts to be consumed."),
                    null);
            return;
        }

        ConsumePurchaseCallback consumePurchaseCallback =
                new ConsumePurchaseCallback(
                        this,
                        originalOrderIds,
                        callback,
                        result);

        // The full receipt list string is sent along with the selected IDs.
        // ConsumePurchaseCallback reports the outcome to the caller together with the verification
        // result.
        EventTracker.getInstance().finishPurchase(
                activityContext,
                /* isSubscription = */false,
                /* orderId = */null,
                entity.getReceiptJsonListString(),
                originalOrderIds,
                consumePurchaseCallback);
    }

    /*
    自动恢复未完成的订单
     */
    public final void autoRecoverOrders(Activity activityContext) {
        // The purchase-update listener is registered first, so it is in place even when auto
        // recovery is disabled or skipped below.
        registerPurchaseCallback(activityContext);
        if (!CommonCapabilities.getInstance().isAutoRecovery()) {
            FCLog.i("Auto-recover orders feature is not enabled.");
            return;
        }

        // The metadata flag defaults to true when absent, so a game without it that has no zone ID
        // skips recovery.
        if (AppUtil.getMetaDataBoolean(activityContext, "fcsdk_game_has_multi_zones", true)
                && TextUtils.isEmpty(SessionManager.getInstance().getZoneId())) {
            FCLog.i("Auto-recover orders feature is unavailable for multi-zoned games with empty zone-id.");
            return;
        }

        // 恢复一次性支付订单
        FCSDK.RetryIncompletePurchasesCallback autoRestoreCallback = ProductRepository::reportAutoRecovery;

        FCLog.i("Fetching incomplete transactions.");

        IncompletePurchasesCallback3 getCallback = new IncompletePurchasesCallback3(
                this,
                autoRestoreCallback,
                activityContext);

        IncompletePurchasesCallback2 getIncompletePurchasesCallback =
                new IncompletePurchasesCallback2(getCallback);
        // The one-time and subscription fetches start back to back without waiting for each other,
        // and each reports on its own.
        EventTracker.getInstance().getIncompletePurchasesOnMainThread(activityContext, /* isSubscription = */false, getIncompletePurchasesCallback);

        // 恢复订阅订单
        FCSDK.RetryIncompleteSubscriptionsResultCallback subscribeCallback =
                ProductRepository::logSubscriptionRestore;

        FCLog.i("Fetching incomplete subscriptions.");

        // Subscriptions use RetryIncompleteSubscriptionsCallback, which leads to
        // retryIncompleteSubscriptions rather than the one-time path.
        RetryIncompleteSubscriptionsCallback getSubscriptionCallback = new RetryIncompleteSubscriptionsCallback(
                this,
                subscribeCallback,
                activityContext);

        IncompletePurchasesCallback2 getIncompleteSubscriptionsCallback =
                new IncompletePurchasesCallback2(getSubscriptionCallback);
        EventTracker.getInstance().getIncompletePurchasesOnMainThread(activityContext, /* isSubscription = */true, getIncompleteSubscriptionsCallback);
    }

    public static void reportAutoRecovery(FCSDKError error, PurchaseResult result) {
        // The app's handler, when set, receives the result even on error; logging follows.
        EventHandlerProxy emitter = EventHandlerProxy.instance;
        FCSDK.EventHandler handler = emitter.handler;
        if (handler != null) {
            handler.onAutoRestorePurchases(error, result);
        }

        if (error == null) {
            FCLog.i("Auto-recover orders success, result: " + JsonUtil.toJSONString(result));
            return;
        }

        ErrorLogger.log(error, "Failed to auto-recover orders: ");
    }

    public static void invokeCallback(
            ProductRepository repository,
            FCSDKError error,
            FunctionalCallback resultCallback) {
        // A null callback is ignored, so callers may pass none.
        if (resultCallback != null) {
            resultCallback.onComplete(error);
        }
    }

    /**
     * 监听商店推送的购买更新，并校验对应的收据
     */
    public final void registerPurchaseCallback(Activity activityContext) {
        // Store-pushed updates are wrapped as a single transaction marked PURCHASED and sent down
        // the same verification path as recovery. The result's subscription flag chooses which
        // path.
        EventTracker facade = EventTracker.getInstance();

        FunctionalCallback2 callback = (FunctionalCallback2<FCCommonError, StorePurchaseResult>) (error, result) -> {
            List<PurchaseTransaction> transactions = Collections.singletonList(
                    new PurchaseTransaction(
                            result.getUserId(),
                            result.getTransactionId(),
                            result.getStoreOrderId(),
                            result.getProductId(),
                            PurchaseResult.PurchaseState.PURCHASED,
                            result.getOriginalOrderId())
            );
            IncompletePurchasesEntity entity = new IncompletePurchasesEntity(result.getReceipt(), transactions);

            if (result.isSubscription()) {
                retryIncompleteSubscriptions(
                        activityContext,
                        entity,
                        ProductRepository::notifySubscriptionRestore);
            } else {
                retryIncompletePurchases(
                        activityContext,
                        entity,
                        ProductRepository::notifyPurchaseRestore);
            }
        };

        // The listener is set only for payment store types and only when a payment implementation
        // is loaded; otherwise nothing is registered.
        if (StoreTypeChecker.isPaymentStore(CommonCapabilities.getInstance().getStoreType())) {
            PaymentInterface payment = facade.paymentLoader.payment;
            if (payment != null) {
                payment.setPurchasesUpdateCallback(activityContext, callback);
            }
        }
    }

    public static void notifyPurchaseRestore(FCSDKError error, PurchaseResult result) {
        // Forwards store-pushed results to the app's handler without logging, unlike
        // reportAutoRecovery.
        EventHandlerProxy emitter = EventHandlerProxy.instance;
        FCSDK.EventHandler handler = emitter.handler;
        if (handler != null) {
            handler.onAutoRestorePurchases(error, result);
        }
    }

    public static void notifySubscriptionRestore(FCSDKError error, PurchaseResult result) {
        // Subscription updates reach the same handler method as one-time purchases.
        EventHandlerProxy emitter = EventHandlerProxy.instance;
        FCSDK.EventHandler handler = emitter.handler;
        if (handler != null) {
            handler.onAutoRestorePurchases(error, result);
        }
    }

    public static void logSubscriptionRestore(FCSDKError error, PurchaseResult result) {
        // Same as reportAutoRecovery but with subscription-specific log messages.
        EventHandlerProxy emitter = EventHandlerProxy.instance;
        FCSDK.EventHandler handler = emitter.handler;
        if (handler != null) {
            handler.onAutoRestorePurchases(error, result);
        }

        if (error == null) {
            FCLog.i("Auto-recover subscription orders success, result: " + JsonUtil.toJSONString(result));
            return;
        }

        ErrorLogger.log(error, "Failed to auto-recover subscription orders: ");
    }

    /**
     * 重试未完成的订阅
     */
    public final void retryIncompleteSubscriptions(
            Activity activityContext,
            IncompletePurchasesEntity entity,
            FCSDK.RetryIncompleteSubscriptionsResultCallback callback) {
        // The store type and receipt string are read before the request and reused when the result
        // arrives.
        String storeType = Capabilities.getInstance().getStoreType();
        String receiptJsonListString = entity.getReceiptJsonListString();

        // Mirrors the one-time flow without the invalid-receipt dialog. Verified original order
        // IDs are acknowledged through finishPurchase with isSubscription true, and an empty list
        // ends with SERVER_ERROR.
        FunctionalCallback2 callback2 = (FunctionalCallback2<FCSDKError, PurchaseResult>) (error, result) -> {
            if (error != null) {
                FCLog.e("Failed to validate the receipts from server: " + error);
                purchaseTracker.logPurchaseRetryError(true, entity, error);
                callback.onComplete(error, null);
                return;
            }

            FCLog.i("Server validate the receipts successfully.");
            purchaseTracker.logPurchaseRetrySuccess(true, result);

            ArrayList<String> originalOrderIds = new ArrayList<>();
            for (PurchaseResult.PurchaseSucceedTransaction transaction : result.getPurchaseSucceedTransactions()) {
                originalOrderIds.add(transaction.getOriginalOrderId());
            }

            if (originalOrderIds.isEmpty()) {
                FCLog.e("No validated receipts to be acknowledged.");
                callback.onComplete(
                        new InternalSDKError(FCSDKErrorCode.SERVER_ERROR, "No validated receipts to be acknowledged."),
                        null);
                return;
            }

            // ReceiptConsumeCallback reports to the caller once the store has acknowledged the
            // receipts.
            ReceiptConsumeCallback consumeCallback =
                    new ReceiptConsumeCallback(this, originalOrderIds, callback, result);

            EventTracker.getInstance().finishPurchase(activityContext, true, null, receiptJsonListString, originalOrderIds, consumeCallback);
        };

        // This verifyReceipts form also takes the store type and receipt string, unlike the
        // one-time call, which passes only the entity.
        RequestDispatcher.getInstance().verifyReceipts(storeType, receiptJsonListString, entity, callback2);
    }
}
