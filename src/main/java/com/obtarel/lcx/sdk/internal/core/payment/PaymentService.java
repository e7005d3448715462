/*
 * Runs the SDK's in-app payment flows by chaining asynchronous calls between the game server
 * (WebDataStore) and the store plugin (PluginDataStore), reporting each step to PaymentLogger. A
 * one-time purchase first checks the shared purchase-in-progress flag in DataContainer and fills
 * in store product detail if needed. It then creates a server transaction and either polls the
 * server (wallet path) or buys in the store and has the server verify the receipt. Finally it
 * finishes the store transaction and reports success plus an ad tracking event. Subscriptions skip
 * the server transaction and verify with subscribeVerify. Results always arrive through callbacks,
 * never return values.
 */
package com.obtarel.lcx.sdk.internal.core.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.PurchaseResult;
import com.obtarel.lcx.sdk.PurchaseSummary;
import com.obtarel.lcx.sdk.PurchaseTransaction;
import com.obtarel.lcx.sdk.SubscriptionRecord;
import com.obtarel.lcx.sdk.SubscriptionStoreProduct;
import com.obtarel.lcx.sdk.UserBalance;
import com.obtarel.lcx.sdk.WalletBalance;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.common.utils.PriceUtil;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.SDKCallbackHandler;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.GovernmentProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.jp.MinorityConfirmDialog;
import com.obtarel.lcx.sdk.internal.core.extras.government.jp.MinorityHelper;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RiskControlProvider;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RiskScene;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.PurchaseVerifyResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RecoverSubscriptionsResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.ServerPurchaseSummaryEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.StoreBalanceResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeVerifiedEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeVerifyEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.WalletBalanceResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewPurchaseDataEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Besides the logger, instances hold no state of their own. The in-progress guard, wallet flag,
 * sign-in state, user id and zone id are all read from the DataContainer singleton, so every
 * instance of this class sees and changes the same values.
 */
public class PaymentService {
    /**
     * Each step of the purchase and subscription flows reports here, usually with the product, a
     * subscription flag and the server transaction id. The id is null for subscriptions and for
     * retries, which have no server transaction.
     */
    private final PaymentLogger mLogger = new PaymentLogger();
    /**
     * Status strings returned by the server's verify calls. PURCHASE_SUCCESS ends polling
     * successfully and PURCHASE_IS_PROCESSING schedules another poll. PURCHASE_NEED_TO_VERIFY,
     * seen on the first receipt check, switches the flow into polling. Inside retryPurchaseVerify
     * any other status ends polling as a SERVER_ERROR whose message is that status text.
     */
    private static final String PURCHASE_SUCCESS = "PURCHASE_SUCCESS";
    private static final String PURCHASE_IS_PROCESSING = "PURCHASE_IS_PROCESSING";
    private static final String PURCHASE_NEED_TO_VERIFY = "PURCHASE_NEED_TO_VERIFY";
    /**
     * Polling attempts are numbered from 1, and an attempt number above this value ends with an
     * error. So one poll sequence sends at most five verify requests, numbered 1 to 5.
     */
    private static final int MAX_POLLING_TIMES = 5;

    /**
     * アプリケーションはこのメソッドでプロダクトリストを取得してください。
     *
     * @param contextActivity コンテキストアクティビティ
     * @param callback 商品の一覧取得コールバックです、対応する商品情報一覧を渡します、失敗した場合、エラーが渡されます。
     *                 <p> ex: {@link com.obtarel.lcx.sdk.LCXSDK.GetProductListCallback}
     */
    public void getProductList(final Activity contextActivity, final LCXSDK.GetProductListCallback callback) {
        // Without a callback nothing is fetched, since the result could not be delivered anywhere.
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching products.");

        // The server list decides which products exist; the store is only asked to describe and
        // price those items, filtered by the current store type.
        String storeType = Capabilities.getInstance().getStoreType();
        WebDataStore.getInstance().getServerProductList(storeType, new FunctionalCallback2<LCXError, List<Product>>() {
            @Override
            public void onComplete(LCXError error, final List<Product> serverProductList) {
                if (error != null) {
                    LCXLog.e("Failed to fetch products from server: " + error);

                    callback.onComplete(error, null);
                } else {
                    LCXLog.i("Fetching products from server success.");

                    // An empty server list is passed back as is, and the store is not queried at
                    // all.
                    if (serverProductList.isEmpty()) {
                        callback.onComplete(null, serverProductList);
                    } else {
                        PluginDataStore.getInstance().getProductList(contextActivity, serverProductList, false, new FunctionalCallback2<LCXCommonError, List<StoreProduct>>() {
                            @Override
                            public void onComplete(LCXCommonError error, List<StoreProduct> data) {
                                if (error != null) {
                                    // When the store query fails but the wallet is enabled, the
                                    // bare server list is returned without store titles or prices.
                                    // Wallet purchases can go ahead without store detail, as
                                    // purchase() also shows.
                                    if (DataContainer.getInstance().isWalletEnabled()) {
                                        callback.onComplete(null, serverProductList);
                                    } else {
                                        // Store errors arrive as LCXCommonError and are converted
                                        // to the SDK's LCXError so the public callback sees a
                                        // single error type.
                                        LCXError retError = LCXErrorFactory.fromCommonError(error);
                                        LCXLog.e("Failed to fetch products from store: " + retError);

                                        callback.onComplete(retError, null);
                                    }
                                } else {
                                    LCXLog.i("Fetching products from store success.");
                                    LCXLog.d("Store products: " + JsonUtil.toJSONString(data));

                                    // getProducts writes store fields onto the server Product
                                    // objects themselves. The list handed to the callback
                                    // therefore holds the same instances that the server call
                                    // produced.
                                    List<Product> productList = getProducts(serverProductList, data);

                                    LCXLog.i("Fetching products success.");

                                    callback.onComplete(null, productList);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Merges store data into server products by product id and returns the products to show. A
     * matched product takes the store title if non-empty, and the store price and currency only
     * when the price is non-null and not zero. It then gets a display price and the store
     * description and detail. Unmatched products stay only when the wallet is enabled. Example:
     * server items A and B, store returns only A. With the wallet on the result is [A enriched, B
     * unchanged]; with it off, [A].
     */
    private List<Product> getProducts(List<Product> products, List<StoreProduct> data) {
        if (data != null && !data.isEmpty()) {
            List<Product> retProducts = new ArrayList<>();

            for (Product product : products) {
                StoreProduct storeProduct = getStoreProduct(product.getProductId(), data);
                if (storeProduct != null) {
                    if (!TextUtils.isEmpty(storeProduct.getTitle())) {
                        product.setTitle(storeProduct.getTitle());
                    }

                    // A zero or null store price leaves the server's price, price code and display
                    // price untouched. doubleValue() compares numerically, so a store price of
                    // 0.00 also counts as no price.
                    if (storeProduct.getPrice() != null && storeProduct.getPrice().doubleValue() != 0) {
                        product.setPrice(storeProduct.getPrice());
                        product.setPriceCode(storeProduct.getPriceCode());
                        // The store's display text wins when present. Otherwise PriceUtil formats
                        // one from the price and code just copied, so the display text always
                        // matches the stored price.
                        if (!TextUtils.isEmpty(storeProduct.getDisplayPrice())) {
                            product.setDisplayPrice(storeProduct.getDisplayPrice());
                        } else {
                            product.setDisplayPrice(PriceUtil.getDisplayPrice(product.getPrice(), product.getPriceCode()));
                        }
                    }

                    // Description and product detail are copied whatever their value, even null or
                    // empty, unlike the title and price above, which are only copied when usable.
                    product.setDescription(storeProduct.getDescription());
                    product.setProductDetail(storeProduct.getProductDetail());
                    retProducts.add(product);
                } else {
                    if (DataContainer.getInstance().isWalletEnabled()) {
                        retProducts.add(product);
                    }
                }
            }

            return retProducts;
        } else {
            // With no store data at all, the wallet flag chooses between the server list itself
            // (the same list object, not a copy) and a new empty list.
            if (DataContainer.getInstance().isWalletEnabled()) {
                return products;
            }

            return new ArrayList<>();
        }
    }

    /**
     * Linear search returning the first store entry whose id equals productId, or null when none
     * matches. equals is called on the store entry's id, so store entries are expected to carry a
     * non-null id.
     */
    private StoreProduct getStoreProduct(String productId, List<StoreProduct> data) {
        for (StoreProduct storeProduct : data) {
            if (storeProduct.getProductId().equals(productId)) {
                return storeProduct;
            }
        }

        return null;
    }

    private String getProductPriceCode(List<StoreProduct> storeProductList) {
        for (StoreProduct storeProduct : storeProductList) {
            if (!TextUtils.isEmpty(storeProduct.getPriceCode())) {
                return storeProduct.getPriceCode();
            }
        }

        return null;
    }

    /**
     * アプリケーションは、このメソッドを呼び出した購入取引を開始します。
     *
     * @param contextActivity コンテキストアクティビティ
     * @param product 購入開始商品の情報
     * @param purchasePayload 購入に付与するペイロード
     * @param callback 購入操作コールバックです、商品の購入結果を返します、失敗した場合、エラーが渡されます。
     */
    public void purchase(final Activity contextActivity, final Product product, final String purchasePayload, final FunctionalCallback<LCXError> callback) {
        LCXLog.i("Purchase product: " + JsonUtil.toJSONString(product));

        // Bad input is rejected before the in-progress flag is read or set, so an invalid call
        // does not block later purchases.
        if (contextActivity == null || product == null) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR, "Purchase parameter is invalid");

            LCXLog.e("Purchase failed: " + error);

            onPurchaseFail(error, callback);
            return;
        }

        // The shared DataContainer flag keeps purchases and subscriptions from overlapping. While
        // it is set, purchase and subscribe both fail at once with PURCHASE_IN_PROGRESS, before
        // any logging of a purchase start.
        if (DataContainer.getInstance().isPurchaseInProgress()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.PURCHASE_IN_PROGRESS, "Purchase is in progress");

            LCXLog.e("Purchase failed: " + error);

            onPurchaseFail(error, callback);

            return;
        }

        // Set before any asynchronous work starts, so a second call made while the first is still
        // waiting on the store or server is refused.
        DataContainer.getInstance().setPurchaseInProgress(true);

        mLogger.logPurchaseInit(product, false);

        // If the product already carries store detail that the plugin accepts, the store lookup is
        // skipped. Otherwise this single product is looked up first so the store purchase gets
        // current detail and price.
        if (PluginDataStore.getInstance().isProductDetailValid(product.getProductDetail())) {
            createPurchaseTransaction(contextActivity, product, purchasePayload, callback);
        } else {
            LCXLog.i("Fetching product detail from store.");

            final List<Product> serverProductList = Collections.singletonList(product);

            PluginDataStore.getInstance().getProductList(contextActivity, serverProductList, false, new FunctionalCallback2<LCXCommonError, List<StoreProduct>>() {
                @Override
                public void onComplete(LCXCommonError error, List<StoreProduct> data) {
                    if (error == null && data != null && !data.isEmpty()) {
                        List<Product> productList = getProducts(serverProductList, data);

                        // The first merged item replaces the caller's product for the rest of the
                        // flow. In the failure branch below, the caller's product is used as it
                        // was passed in.
                        Product product = productList.get(0);

                        mLogger.logQueryProductSuccess(product, false);

                        createPurchaseTransaction(contextActivity, product, purchasePayload, callback);
                    } else {
                        // A failed or empty store lookup aborts the purchase unless the wallet is
                        // enabled. In that case transaction creation still goes ahead with the
                        // unenriched product, since the server may settle it from the wallet.
                        if (DataContainer.getInstance().isWalletEnabled()) {
                            LCXLog.i("Failed to get product detail, but the wallet is enabled, continues purchase process.");

                            createPurchaseTransaction(contextActivity, product, purchasePayload, callback);
                        } else {
                            LCXError error1 = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR, "Fetching product detail from store failed.");
                            LCXLog.e(error1.getErrorMessage());

                            mLogger.logPurchaseError(product, false, null, error1);

                            onPurchaseFail(error1, callback);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the server to open a transaction for the product and payload. Success continues in
     * onCreateTransactionSucceed. Any error goes to handleCreateTransactionError, which may come
     * back here after the user's minority answer is bound.
     */
    private void createPurchaseTransaction(final Activity contextActivity, final Product product, final String purchasePayload, final FunctionalCallback<LCXError> callback) {
        LCXLog.i("Creating purchase transaction.");

        WebDataStore.getInstance().createPurchaseTransaction(product, purchasePayload, new FunctionalCallback2<LCXError, CreatePurchaseResponseEntity>() {
            @Override
            public void onComplete(final LCXError nullableError, final CreatePurchaseResponseEntity purchase) {
                if (nullableError != null) {
                    LCXLog.e("Failed to create transaction id from server: " + nullableError);

                    handleCreateTransactionError(contextActivity, product, purchasePayload, nullableError, callback);
                } else {
                    onCreateTransactionSucceed(contextActivity, purchase, product, purchasePayload, callback);
                }
            }
        });
    }

    private void onCreateTransactionSucceed(final Activity contextActivity, final CreatePurchaseResponseEntity purchase, final Product product, final String purchasePayload, final FunctionalCallback<LCXError> callback) {
        // A null response body counts as a server error, because every later step needs the
        // transaction id it carries.
        if (purchase == null) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "Invalid creating purchase transaction response.");

            LCXLog.e(error.getErrorMessage());

            onPurchaseFail(error, callback);

            return;
        }

        LCXLog.d("transaction id: " + purchase.getId());

        // Both the payment start and the created transaction are logged with the server id, so
        // later log entries for this order can be matched by it.
        mLogger.logPaymentInit(product, purchase.getId());
        mLogger.logTransactionCreated(product, purchase.getId());

        // Two settlement paths. When the wallet is enabled and the server says the store purchase
        // can be skipped, the server is polled until it confirms the order, and no store UI
        // appears. Otherwise the store purchase runs, the server checks the receipt, and the store
        // transaction is finished.
        if (DataContainer.getInstance().isWalletEnabled() && purchase.isSkipStoreSdkPurchase()) {
            // Polling starts at attempt 1 after a one-second wait; later waits are derived in
            // retryPurchaseVerify.
            retryPurchaseVerify(purchase.getId(), 1, 1000L, new FunctionalCallback2<Integer, LCXError>() {
                @Override
                public void onComplete(Integer times, LCXError error) {
                    if (error == null) {
                        LCXLog.i("The wallet balance is sufficient, directly callback purchase success.");

                        mLogger.logPurchaseVerifyRetrySuccess(purchase.getId(), times, null);

                        mLogger.logPurchaseSuccess(product, false, purchase.getId(), null, true);

                        // Wallet-settled orders go straight to success without
                        // onPurchaseVerifySucceed, because no store transaction was opened that
                        // would need finishing.
                        onPurchaseSuccess(contextActivity, purchase.getId(), product, callback);
                    } else {
                        LCXLog.e("The wallet balance is sufficient, but server validation failed: " + error);

                        mLogger.logPurchaseVerifyRetryError(purchase.getId(), times, error);

                        // The poll error is passed on unchanged, so the caller sees either the
                        // server's status text or the max-attempts message.
                        onPurchaseFail(error, callback);
                    }
                }
            });
        } else {
            LCXLog.i("The wallet balance is insufficient.");

            // The server transaction id, the payload and the purchase info returned by the create
            // call go to the store, so the store purchase is tied to this order.
            PluginDataStore.getInstance().purchase(contextActivity, purchase.getId(), purchasePayload, false, product, purchase.getPurchaseInfo(), new FunctionalCallback2<LCXCommonError, StorePurchaseResult>() {
                @Override
                public void onComplete(final LCXCommonError error1, final StorePurchaseResult purchaseResult) {
                    if (error1 != null) {
                        LCXError retError = LCXErrorFactory.fromCommonError(error1);
                        LCXLog.e("Failed to purchase from store: " + retError);

                        // A store failure is logged with the server transaction id, since the
                        // server order already exists even though nothing was charged through the
                        // store.
                        mLogger.logPurchaseError(product, false, purchase.getId(), retError);

                        onPurchaseFail(retError, callback);
                    } else {
                        LCXLog.i("Store purchase successfully.");
                        LCXLog.d("Store purchase result: " + JsonUtil.toJSONString(purchaseResult));

                        mLogger.logPurchaseSuccess(product, false, purchase.getId(), purchaseResult, false);

                        // The receipt check sends the store order id, receipt and store user id
                        // together with the server transaction id, linking the store result to the
                        // server order.
                        WebDataStore.getInstance().purchaseVerify(purchaseResult.getStoreOrderId(),
                                purchaseResult.getReceipt(), purchaseResult.getUserId(), purchase.getId(), new FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError>() {
                                    @Override
                                    public void onComplete(PurchaseVerifyResponseEntity data, LCXError error2) {
                                        if (error2 != null) {
                                            LCXLog.e("Failed to validate receipts from server: " + error2);

                                            mLogger.logPurchaseVerifyError(product, false, purchase.getId(), error2);

                                            onPurchaseFail(error2, callback);
                                        } else {
                                            // Only PURCHASE_NEED_TO_VERIFY starts polling. Any
                                            // other status, or a null body without an error,
                                            // counts as verified and goes straight to finishing
                                            // the store transaction.
                                            if (data != null && PURCHASE_NEED_TO_VERIFY.equals(data.getStatus())) {
                                                retryPurchaseVerify(purchase.getId(), 1, 1000L, new FunctionalCallback2<Integer, LCXError>() {
                                                    @Override
                                                    public void onComplete(Integer times, LCXError error) {
                                                        if (error == null) {
                                                            mLogger.logPurchaseVerifyRetrySuccess(purchase.getId(), times, purchaseResult);

                                                            onPurchaseVerifySucceed(contextActivity, product, purchase, purchaseResult, callback);
                                                        } else {
                                                            LCXLog.e("Failed to validate receipts from server: " + error);

                                                            mLogger.logPurchaseVerifyRetryError(purchase.getId(), times, error);
                                                            // A failed poll is logged both as a retry failure
                                                            // and as a verify failure before the caller is told,
                                                            // so both log series record it.
                                                            mLogger.logPurchaseVerifyError(product, false, purchase.getId(), error);

                                                            onPurchaseFail(error, callback);
                                                        }
                                                    }
                                                });
                                            } else {
                                                onPurchaseVerifySucceed(contextActivity, product, purchase, purchaseResult, callback);
                                            }
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Finishes the single store transaction named by the result's original order id, passing the
     * receipt and the server transaction id. Success is reported only after the store confirms the
     * finish. A finish failure therefore turns a server-verified order into a failure callback.
     */
    private void onPurchaseVerifySucceed(final Activity contextActivity, final Product product, final CreatePurchaseResponseEntity purchase, final StorePurchaseResult purchaseResult, final FunctionalCallback<LCXError> callback) {
        LCXLog.i("Server validate the receipts successfully.");

        mLogger.logPurchaseVerifySuccess(product, false, purchase.getId(), purchaseResult);

        final List<String> purchaseIdList = Collections.singletonList(purchaseResult.getOriginalOrderId());

        PluginDataStore.getInstance().finishPurchaseTransaction(contextActivity, false, purchase.getId(), purchaseResult.getReceipt(), purchaseIdList, new FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult>() {
            @Override
            public void onComplete(LCXCommonError error2, StoreFinishPurchaseResult data) {
                if (error2 != null) {
                    LCXError error = LCXErrorFactory.fromCommonError(error2);

                    LCXLog.e("Failed to consume receipts: " + error);

                    mLogger.logConsumeError(product, false, purchase.getId(), purchaseIdList, error, false);

                    onPurchaseFail(error, callback);
                } else {
                    LCXLog.i("Receipts successfully consumed.");

                    mLogger.logConsumeSuccess(product, false, purchase.getId(), data, false);

                    onPurchaseSuccess(contextActivity, purchase.getId(), product, callback);
                }
            }
        });
    }

    /**
     * Polls the server's verify state for one transaction, running each attempt on a timer after
     * pollInterval ms. The callback gets the attempt number that ended the sequence, plus null on
     * PURCHASE_SUCCESS or an error otherwise. PURCHASE_IS_PROCESSING and request errors both
     * schedule the next attempt; other statuses and a null body end it. Example: attempt 1 waits
     * 1000 ms. If its request takes 300 ms and is still processing, attempt 2 waits 2000 - 300 =
     * 1700 ms. This goes on until attempt 6 is refused.
     */
    private void retryPurchaseVerify(final String purchaseId, final int pollTimes, final long pollInterval, final FunctionalCallback2<Integer, LCXError> callback) {
        // Checked before anything is scheduled, so after five attempts the max-poll error arrives
        // at once with times = 6 and no sixth request is sent.
        if (pollTimes > MAX_POLLING_TIMES) {
            callback.onComplete(pollTimes, new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "reached max poll times"));
        } else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Start time of this request; its duration is subtracted from the next wait so
                    // attempts stay on the growing schedule.
                    final long tStart = System.currentTimeMillis();

                    WebDataStore.getInstance().retryPurchaseVerify(purchaseId, new FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError>() {
                        @Override
                        public void onComplete(PurchaseVerifyResponseEntity entity, LCXError error) {
                            // The attempt number lives in each closure's captured pollTimes, not
                            // in a shared field, so concurrent poll sequences for different orders
                            // do not disturb each other's counts.
                            int nextTimes = pollTimes + 1;

                            long tEnd = System.currentTimeMillis();

                            // The wait grows with each attempt, minus the time the request already took
                            long nextPollInterval = Math.max(nextTimes * 1000L - (tEnd - tStart), 0L);

                            if (error == null) {
                                if (entity != null) {
                                    String status = entity.getStatus();
                                    if (PURCHASE_SUCCESS.equals(status)) {
                                        // Reports pollTimes, the attempt that saw success, not the
                                        // next number. A first-try success therefore reports 1.
                                        callback.onComplete(pollTimes, null);
                                    } else if (PURCHASE_IS_PROCESSING.equals(status)) {
                                        LCXLog.i("Purchase verify is in processing.");

                                        retryPurchaseVerify(purchaseId, nextTimes, nextPollInterval, callback);
                                    } else {
                                        // An unknown status ends polling at once with that status
                                        // string as the error message, rather than being retried.
                                        callback.onComplete(pollTimes, new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, status));
                                    }
                                } else {
                                    callback.onComplete(pollTimes, new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "parsing response error"));
                                }
                            } else {
                                LCXLog.e("Server error when retry purchase verify.");

                                // Request errors are retried like a processing status, so a
                                // failing connection is retried with growing waits until attempt 6
                                // is refused with the max-poll error.
                                retryPurchaseVerify(purchaseId, nextTimes, nextPollInterval, callback);
                            }
                        }
                    });
                }
            };

            LCXLog.i("Retry purchase verify." + " pollTimes:" + pollTimes + " pollInterval:" + pollInterval + " purchaseId:" + purchaseId);
            // A new Timer is made for every attempt. The task runs on that Timer's own background
            // thread, not on the thread that called purchase, and the Timer is cancelled after it.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Wrapping the task lets the timer be cancelled in finally even if the
                        // task throws. The verify request it starts returns later through its own
                        // callback, which schedules the next attempt on a new timer.
                        task.run();
                    } finally {
                        timer.cancel();
                    }
                }
            }, pollInterval);
        }
    }

    /**
     * The caller is told of success before the ad tracking event is built and sent, so tracking
     * cannot delay or block the success callback.
     */
    private void onPurchaseSuccess(Activity contextActivity, String purchaseId, Product product, FunctionalCallback<LCXError> callback) {
        LCXLog.i("Purchase success.");

        if (callback != null) {
            callback.onComplete(null);
        }

        trackPurchase(contextActivity, purchaseId, product);
    }

    /**
     * The single failure exit. Null callbacks are tolerated here, so each failure path can call it
     * without its own check.
     */
    private void onPurchaseFail(LCXError error, FunctionalCallback<LCXError> callback) {
        if (callback != null) {
            callback.onComplete(error);
        }
    }

    /**
     * Builds the ad-tracking payload from the product as it stands after enrichment: price as
     * revenue, price code as currency and a fixed quantity of "1". It also adds the store type,
     * the CommonCapabilities product id and aff code, and the LCX user id. For subscriptions
     * purchaseId is null, so orderId is null too.
     */
    private void trackPurchase(Activity activity, String purchaseId, Product product) {
        Map<String, Object> params = new HashMap<>();
        params.put("revenue", product.getPrice());
        params.put("sku", product.getProductId());
        params.put("orderId", purchaseId);
        params.put("currency", product.getPriceCode());
        params.put("itemName", product.getTitle());
        params.put("itemDesc", product.getDescription());
        params.put("quantity", "1");
        params.put("storeType", Capabilities.getInstance().getStoreType());
        params.put("productId", CommonCapabilities.getInstance().getProductId());
        params.put("affCode", CommonCapabilities.getInstance().getAffCode());
        params.put("userId", DataContainer.getInstance().getLCXUserId());

        PluginDataStore.getInstance().trackAdEvent(activity, "purchase", new JSONObject(params));
    }

    /**
     * ストアから未完了の購入取引を取得します。
     *
     * @param contextActivity コンテキストアクティビティ
     * @param callback 処理結果を返します
     */
    public void getIncompleteTransaction(Activity contextActivity, boolean isSubscription, final FunctionalCallback2<LCXError, List<PurchaseTransaction>> callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching incomplete transactions.");

        // Read-only listing: the store is asked for unfinished one-time or subscription purchases,
        // and nothing is verified or finished.
        PluginDataStore.getInstance().getIncompletePurchases(contextActivity, isSubscription, new FunctionalCallback2<LCXCommonError, StoreIncompletePurchases>() {
            @Override
            public void onComplete(LCXCommonError error, StoreIncompletePurchases data) {
                if (error != null) {
                    LCXError retError = LCXErrorFactory.fromCommonError(error);
                    LCXLog.e("Failed to fetch incomplete transactions: " + retError);

                    callback.onComplete(retError, null);
                } else {
                    LCXLog.i("Fetching incomplete transactions from store success.");

                    // No data, or no purchases flagged as incomplete, gives a success with an
                    // empty list rather than null.
                    if (data != null && data.isIncompletePurchaseExist()) {
                        List<PurchaseTransaction> retData = new ArrayList<>();
                        for (StoreIncompletePurchases.Transaction transaction : data.getIncompletePurchaseInfoList()) {
                            // The store's state string goes through PurchaseState.valueOf, which
                            // needs an exact enum constant name and throws
                            // IllegalArgumentException for any other text.
                            PurchaseResult.PurchaseState purchaseState = PurchaseResult.PurchaseState.valueOf(transaction.getState());

                            // User id and transaction id are left null in this public listing;
                            // only the internal getIncompletePurchases keeps them.
                            PurchaseTransaction purchaseTransaction = new PurchaseTransaction(null, null, transaction.getStoreOrderId(),
                                    transaction.getProductId(), purchaseState, transaction.getOriginalOrderId());

                            retData.add(purchaseTransaction);
                        }

                        LCXLog.i("Incomplete transactions is exist, size: " + retData.size());

                        callback.onComplete(null, retData);
                    } else {
                        LCXLog.i("The incomplete transaction isn't exist.");

                        callback.onComplete(null, new ArrayList<PurchaseTransaction>());
                    }
                }
            }
        });
    }

    /**
     * Runs the same store query as getIncompleteTransaction but keeps the receipt JSON and each
     * transaction's user and transaction ids. The result is packaged as an
     * IncompletePurchasesEntity for the retry and recovery flows. With nothing incomplete it still
     * returns an entity built from two nulls, so the callers below use it without a null check.
     */
    private void getIncompletePurchases(Activity contextActivity, final boolean isSubscription, final FunctionalCallback2<LCXError, IncompletePurchasesEntity> callback) {
        if (callback == null) {
            return;
        }

        PluginDataStore.getInstance().getIncompletePurchases(contextActivity, isSubscription, new FunctionalCallback2<LCXCommonError, StoreIncompletePurchases>() {
            @Override
            public void onComplete(LCXCommonError error, StoreIncompletePurchases data) {
                if (error != null) {
                    LCXError retError = LCXErrorFactory.fromCommonError(error);
                    callback.onComplete(retError, null);
                } else {
                    IncompletePurchasesEntity incompletePurchases;
                    if (data != null && data.isIncompletePurchaseExist()) {
                        // The combined receipt JSON string is kept next to the parsed list because
                        // the server retry and the store finish step both consume the raw
                        // receipts.
                        String incompletePurchaseReceiptInfo = data.getReceiptJsonString();

                        List<PurchaseTransaction> incompleteTransactions = new ArrayList<>();
                        for (StoreIncompletePurchases.Transaction transaction : data.getIncompletePurchaseInfoList()) {
                            PurchaseResult.PurchaseState purchaseState = PurchaseResult.PurchaseState.valueOf(transaction.getState());

                            PurchaseTransaction purchaseTransaction = new PurchaseTransaction(transaction.getUserId(),
                                    transaction.getTransactionId(),
                                    transaction.getStoreOrderId(),
                                    transaction.getProductId(),
                                    purchaseState,
                                    transaction.getOriginalOrderId());

                            incompleteTransactions.add(purchaseTransaction);
                        }

                        incompletePurchases = new IncompletePurchasesEntity(incompletePurchaseReceiptInfo, incompleteTransactions);

                        callback.onComplete(null, incompletePurchases);
                    } else {
                        incompletePurchases = new IncompletePurchasesEntity(null, null);

                        callback.onComplete(null, incompletePurchases);
                    }
                }
            }
        });
    }

    /**
     * アプリケーションがこのメソッドを呼び出すと、 SDKは未完了のトランザクションを処理します。
     *
     * @param contextActivity コンテキストアクティビティ
     * @param callback 処理結果を返します。<p> ex: {@link com.obtarel.lcx.sdk.LCXSDK.RetryIncompletePurchasesCallback}
     */
    public void retryIncompletePurchases(final Activity contextActivity, final LCXSDK.RetryIncompletePurchasesCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching incomplete transactions.");

        // Only one-time purchases are gathered here (isSubscription false);
        // retryIncompleteSubscriptions runs the same steps for subscriptions.
        getIncompletePurchases(contextActivity, false, new FunctionalCallback2<LCXError, IncompletePurchasesEntity>() {
            @Override
            public void onComplete(LCXError error, final IncompletePurchasesEntity incompletePurchases) {
                if (error != null) {
                    LCXLog.e("Failed to fetch incomplete transactions: " + error);

                    callback.onComplete(error, null);
                } else {
                    LCXLog.i("Fetching incomplete transactions from store success.");

                    // Prepared for the nothing-to-retry case, so a success always delivers a
                    // non-null PurchaseResult with empty lists.
                    PurchaseResult purchaseResult = new PurchaseResult(new ArrayList<PurchaseResult.PurchaseSucceedTransaction>(), new ArrayList<String>());

                    LCXLog.d("Incomplete receipts: " + incompletePurchases.getReceiptJsonListString());

                    if (!incompletePurchases.isIncompletePurchaseExist()) {
                        LCXLog.i("The incomplete purchase receipts aren't exist.");

                        callback.onComplete(null, purchaseResult);
                    } else {
                        // All pending receipts go to the server in one call, and the server
                        // answers with the transactions it accepted.
                        WebDataStore.getInstance().retryIncompletePurchases(incompletePurchases, new FunctionalCallback2<LCXError, PurchaseResult>() {
                            @Override
                            public void onComplete(LCXError error, final PurchaseResult purchaseResult) {
                                if (error != null) {
                                    LCXLog.e("Failed to validate receipts from server: " + error);

                                    mLogger.logPurchaseRetryError(false, incompletePurchases, error);

                                    callback.onComplete(error, null);
                                } else {
                                    LCXLog.i("Server validate the receipts successfully.");

                                    mLogger.logPurchaseRetrySuccess(false, purchaseResult);

                                    // Only transactions the server confirmed are finished in the
                                    // store, selected by their original order ids, while the full
                                    // receipt JSON list is passed along. Example: three pending
                                    // receipts, two confirmed, so two ids are finished and the
                                    // third is left unfinished.
                                    List<String> originalOrderIdList = new ArrayList<>();
                                    for (PurchaseResult.PurchaseSucceedTransaction transaction : purchaseResult.getPurchaseSucceedTransactions()) {
                                        originalOrderIdList.add(transaction.getOriginalOrderId());
                                    }

                                    // When the server confirmed none, nothing is finished in the
                                    // store and the call ends with SERVER_ERROR instead of an
                                    // empty success.
                                    if (originalOrderIdList.isEmpty()) {
                                        LCXLog.e("No validated receipts to be consumed.");

                                        callback.onComplete(new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "No validated receipts to be consumed."), null);
                                    } else {
                                        // A retry has no server transaction id, hence the null
                                        // argument.
                                        PluginDataStore.getInstance().finishPurchaseTransaction(contextActivity, false, null, incompletePurchases.getReceiptJsonListString(), originalOrderIdList, new FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult>() {
                                            @Override
                                            public void onComplete(LCXCommonError error1, StoreFinishPurchaseResult data) {
                                                if (error1 != null) {
                                                    LCXError error = LCXErrorFactory.fromCommonError(error1);
                                                    LCXLog.e("Failed to consume receipts: " + error);

                                                    // Logged with a null product and the retry flag
                                                    // true, since a batch retry is not tied to a single
                                                    // product.
                                                    mLogger.logConsumeError(null, false, null, originalOrderIdList, error, true);

                                                    callback.onComplete(error, null);
                                                } else {
                                                    LCXLog.i("Receipts successfully consumed.");

                                                    mLogger.logConsumeSuccess(null, false, null, data, true);

                                                    callback.onComplete(null, purchaseResult);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * アプリケーションは、サブスクリプション指向の製品情報を取得するために、このメソッドを呼び出します。
     *
     * @param contextActivity コンテキストアクティビティ
     * @param callback サブスクリプション商品の一覧を渡します、失敗した場合、エラーが渡されます。
     */
    public void getSubscriptionProductList(final Activity contextActivity, final LCXSDK.GetSubscriptionProductListCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching subscription products.");

        String storeType = Capabilities.getInstance().getStoreType();
        WebDataStore.getInstance().getSubscriptionProductList(storeType, new FunctionalCallback2<LCXError, List<Product>>() {
            @Override
            public void onComplete(LCXError error, final List<Product> serverProductList) {
                if (error != null) {
                    LCXLog.e("Failed to fetch subscription products from server: " + error);

                    callback.onComplete(error, null);
                } else {
                    LCXLog.i("Fetching subscription products from server success.");

                    // An empty server list returns at once without a store query, as in
                    // getProductList.
                    if (serverProductList.isEmpty()) {
                        callback.onComplete(null, serverProductList);
                    } else {
                        // Unlike getProductList, a store failure here is always an error with no
                        // wallet fallback. getProducts below still keeps unmatched items only when
                        // the wallet is enabled.
                        PluginDataStore.getInstance().getProductList(contextActivity, serverProductList, true, new FunctionalCallback2<LCXCommonError, List<StoreProduct>>() {
                            @Override
                            public void onComplete(LCXCommonError error, List<StoreProduct> data) {
                                if (error != null) {
                                    LCXError retError = LCXErrorFactory.fromCommonError(error);

                                    LCXLog.e("Failed to fetch subscription products from store: " + retError);

                                    callback.onComplete(retError, null);
                                } else {
                                    LCXLog.i("Fetching subscription products from store success.");
                                    LCXLog.d("Store products: " + JsonUtil.toJSONString(data));

                                    List<Product> productList = getProducts(serverProductList, data);

                                    LCXLog.i("Fetching subscription products success.");

                                    callback.onComplete(null, productList);
                                }
                            }
                        });
                     }
                }
            }
        });
    }

    /**
     * アプリケーションがこのメソッドを呼び出すと、商品の購読を開始します
     *
     * @param contextActivity コンテキストアクティビティ
     * @param product 購読商品の情報
     * @param callback 処理結果を返します
     */
    public void subscribe(final Activity contextActivity, final Product product, final FunctionalCallback<LCXError> callback) {
        LCXLog.i("Subscription product: " + JsonUtil.toJSONString(product));

        // Same input and in-progress guards as purchase, using the same shared flag, so a
        // subscription and a purchase cannot run at once.
        if (contextActivity == null || product == null) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR, "Purchase parameter is invalid");

            LCXLog.e("Purchase failed: " + error);

            onPurchaseFail(error, callback);
            return;
        }

        if (DataContainer.getInstance().isPurchaseInProgress()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.PURCHASE_IN_PROGRESS, "Purchase is in progress");

            LCXLog.e("Subscription failed: " + error);

            onPurchaseFail(error, callback);

            return;
        }

        DataContainer.getInstance().setPurchaseInProgress(true);

        // The payment start is logged with no transaction id because subscriptions create no
        // server transaction before the store purchase.
        mLogger.logPaymentInit(product, null);
        mLogger.logPurchaseInit(product, true);

        if (PluginDataStore.getInstance().isProductDetailValid(product.getProductDetail())) {
            subscribeWithPluginDataStore(contextActivity, product, callback);
        } else {
            LCXLog.i("Fetching product detail from store.");

            final List<Product> serverProductList = Collections.singletonList(product);

            PluginDataStore.getInstance().getProductList(contextActivity, serverProductList, true, new FunctionalCallback2<LCXCommonError, List<StoreProduct>>() {
                @Override
                public void onComplete(LCXCommonError error, List<StoreProduct> data) {
                    // Unlike purchase, a missing product detail always fails here, whatever the
                    // wallet setting.
                    if (error != null || data == null || data.isEmpty()) {
                        LCXError retError = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR, "Fetching product detail from store failed.");

                        LCXLog.e(retError.getErrorMessage());

                        mLogger.logPurchaseError(product, true, null, retError);

                        onPurchaseFail(retError, callback);
                    } else {
                        List<Product> productList = getProducts(serverProductList, data);

                        // As in purchase, the first merged item replaces the caller's product, so
                        // later steps use the store's price and code.
                        Product product = productList.get(0);

                        mLogger.logQueryProductSuccess(product, true);

                        subscribeWithPluginDataStore(contextActivity, product, callback);
                    }
                }
            });
        }
    }

    /**
     * Store first, server second. The store subscription runs with no server transaction or
     * payload. subscribeVerify then sends the original order id and receipt, with price and
     * currency from the product. Finally the store transaction is finished and success is reported
     * with a null order id. An error at any step ends the chain through onPurchaseFail.
     */
    private void subscribeWithPluginDataStore(Activity contextActivity, Product product, FunctionalCallback<LCXError> callback) {
        PluginDataStore.getInstance().purchase(contextActivity, null, null, true, product, null, new FunctionalCallback2<LCXCommonError, StorePurchaseResult>() {
            @Override
            public void onComplete(LCXCommonError error1, final StorePurchaseResult storePurchaseResult) {
                if (error1 != null) {
                    LCXError error = LCXErrorFactory.fromCommonError(error1);
                    LCXLog.e("Failed to subscribe from store: " + error);

                    mLogger.logPurchaseError(product, true, null, error);

                    onPurchaseFail(error, callback);
                } else {
                    LCXLog.i("Store subscribe successfully.");

                    mLogger.logPurchaseSuccess(product, true, null, storePurchaseResult, false);

                    // The original order id serves as the subscription order id and the receipt as
                    // the subscription token in the server call.
                    String subscriptionOrderId = storePurchaseResult.getOriginalOrderId();
                    String subscriptionToken = storePurchaseResult.getReceipt();
                    BigDecimal price = product.getPrice();
                    String priceCode = product.getPriceCode();
                    WebDataStore.getInstance().subscribeVerify(subscriptionOrderId, subscriptionToken, price, priceCode, new FunctionalCallback2<LCXError, SubscribeVerifyEntity>() {
                        @Override
                        public void onComplete(LCXError error2, SubscribeVerifyEntity data) {
                            if (error2 != null) {
                                LCXLog.e("Failed to validate receipts from server: " + error2);

                                mLogger.logPurchaseVerifyError(product, true, null, error2);

                                onPurchaseFail(error2, callback);
                            } else {
                                LCXLog.i("Server validate receipts successfully.");

                                mLogger.logPurchaseVerifySuccess(product, true, null, storePurchaseResult);

                                // The store finish targets just this subscription by its original
                                // order id, with isSubscription true.
                                final List<String> purchaseIdList = Collections.singletonList(storePurchaseResult.getOriginalOrderId());

                                PluginDataStore.getInstance().finishPurchaseTransaction(contextActivity, true, null, storePurchaseResult.getReceipt(), purchaseIdList, new FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult>() {
                                    @Override
                                    public void onComplete(LCXCommonError error3, StoreFinishPurchaseResult data) {
                                        if (error3 != null) {
                                            LCXError error = LCXErrorFactory.fromCommonError(error3);
                                            LCXLog.e("Failed to consume receipts: " + error);

                                            mLogger.logConsumeError(product, true, null, purchaseIdList, error, false);

                                            onPurchaseFail(error, callback);
                                        } else {
                                            LCXLog.i("Receipts successfully consumed.");

                                            mLogger.logConsumeSuccess(product, true, null, data, false);

                                            // A null purchaseId reaches trackPurchase, so the
                                            // tracking payload for a subscription has no order id.
                                            onPurchaseSuccess(contextActivity, null, product, callback);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * アプリケーションは、サブスクリプションレコードを取得するためにこのメソッドを呼び出すことができます
     *
     * @param callback 処理結果を返します
     *                 <p> ex: {@link com.obtarel.lcx.sdk.LCXSDK.GetSubscriptionRecordCallback}
     */
    public void getSubscriptionRecords(final LCXSDK.GetSubscriptionRecordCallback callback) {
        LCXLog.i("Fetching subscription records.");

        // The query is keyed by the LCX user id, so a signed-out call reports SIGN_IN_REQUIRED to
        // the callback at once instead of contacting the server.
        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Sign in required");

            LCXLog.e("Failed to fetch subscription records: " + error);

            callback.onComplete(error, null);
            return;
        }

        String lcxUserId = DataContainer.getInstance().getLCXUserId();
        WebDataStore.getInstance().getSubscriptionRecords(lcxUserId, new FunctionalCallback2<LCXError, List<SubscribeVerifyEntity.SubscriptionRecordEntity>>() {
            @Override
            public void onComplete(LCXError error, List<SubscribeVerifyEntity.SubscriptionRecordEntity> data) {
                if (callback != null) {
                    if (error != null) {
                        LCXLog.e("Failed to fetch subscription records: " + error);

                        callback.onComplete(error, null);
                    } else {
                        List<SubscriptionRecord> retData = new ArrayList<>();

                        for (SubscribeVerifyEntity.SubscriptionRecordEntity entity : data) {
                            // Records without store product info get empty strings for store and
                            // product id instead of null.
                            String store = entity.getStoreProduct() != null ?
                                    entity.getStoreProduct().getStore() : "";
                            String productId = entity.getStoreProduct() != null ?
                                    entity.getStoreProduct().getId() : "";
                            // End date, revoked and free-trial flags are copied as the server sent
                            // them; this method does no date check or filtering.
                            long endDate = entity.getEndDate();
                            boolean isRevoked = entity.isRevoked();
                            boolean isFreeTrial = entity.isFreeTrial();

                            SubscriptionRecord subscriptionRecord = new SubscriptionRecord(store, productId, endDate, isRevoked, isFreeTrial);

                            retData.add(subscriptionRecord);
                        }

                        LCXLog.i("Subscription records fetched, size: " + retData.size());

                        callback.onComplete(null, retData);
                    }
                }
            }
        });
    }

    /**
     * アプリケーションは、このメソッドを呼び出すと、未完了の購読のリトライ処理を行い、ストアでの完了処理を行います
     *
     * @param contextActivity コンテキストアクティビティ
     * @param callback 処理結果を返します
     *                 <p> ex: {@link com.obtarel.lcx.sdk.LCXSDK.RetryIncompleteSubscriptionsResultCallback}
     */
    public void retryIncompleteSubscriptions(final Activity contextActivity,
                                             final LCXSDK.RetryIncompleteSubscriptionsResultCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching incomplete subscriptions.");

        getIncompletePurchases(contextActivity, true, new FunctionalCallback2<LCXError, IncompletePurchasesEntity>() {
            @Override
            public void onComplete(LCXError error, final IncompletePurchasesEntity incompletePurchases) {
                if (error != null) {
                    LCXLog.e("Failed to fetch incomplete subscriptions: " + error);

                    callback.onComplete(error, null);
                } else {
                    LCXLog.i("Fetching incomplete transactions from store success.");

                    // Prepared for the nothing-to-retry case, so success always carries a non-null
                    // PurchaseResult.
                    PurchaseResult purchaseResult = new PurchaseResult(new ArrayList<PurchaseResult.PurchaseSucceedTransaction>(), new ArrayList<String>());

                    LCXLog.d("Subscription receipt: " + incompletePurchases.getReceiptJsonListString());

                    if (!incompletePurchases.isIncompletePurchaseExist()) {
                        LCXLog.i("The incomplete subscription receipts aren't exist.");

                        callback.onComplete(null, purchaseResult);
                    } else {
                        // Unlike the one-time retry, the store type and the receipt JSON list are
                        // sent to the server alongside the entity.
                        String storeType = Capabilities.getInstance().getStoreType();
                        final String receiptJsonListString = incompletePurchases.getReceiptJsonListString();
                        WebDataStore.getInstance().retryIncompleteSubscriptions(storeType, receiptJsonListString,
                                incompletePurchases,
                                new FunctionalCallback2<LCXError, PurchaseResult>() {
                                    @Override
                                    public void onComplete(LCXError error, final PurchaseResult purchaseResult) {
                                        if (error != null) {
                                            LCXLog.e("Failed to validate the receipts from server: " + error);

                                            mLogger.logPurchaseRetryError(true, incompletePurchases, error);

                                            callback.onComplete(error, null);
                                        } else {
                                            LCXLog.i("Server validate the receipts successfully.");

                                            mLogger.logPurchaseRetrySuccess(true, purchaseResult);

                                            List<String> originalOrderIdList = new ArrayList<>();
                                            for (PurchaseResult.PurchaseSucceedTransaction transaction : purchaseResult.getPurchaseSucceedTransactions()) {
                                                originalOrderIdList.add(transaction.getOriginalOrderId());
                                            }

                                            // When the server confirmed none, nothing is
                                            // acknowledged in the store and the call ends with
                                            // SERVER_ERROR.
                                            if (originalOrderIdList.isEmpty()) {
                                                LCXLog.e("No validated receipts to be acknowledged.");

                                                callback.onComplete(new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "No validated receipts to be acknowledged."), null);
                                            } else {
                                                // The same receipt string that went to the server
                                                // goes to the store, with isSubscription true and no
                                                // server transaction id.
                                                PluginDataStore.getInstance().finishPurchaseTransaction(contextActivity, true, null, receiptJsonListString, originalOrderIdList, new FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult>() {
                                                    @Override
                                                    public void onComplete(LCXCommonError error1, StoreFinishPurchaseResult data) {
                                                        if (error1 != null) {
                                                            LCXError error = LCXErrorFactory.fromCommonError(error1);
                                                            LCXLog.e("Failed to consume receipts: " + error);

                                                            mLogger.logConsumeError(null, true, null, originalOrderIdList, error, true);

                                                            callback.onComplete(error, null);
                                                        } else {
                                                            LCXLog.i("Receipts successfully consumed.");

                                                            mLogger.logConsumeSuccess(null, true, null, data, true);

                                                            callback.onComplete(null, purchaseResult);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * アプリケーションは、このメソッドを呼び出すと、デバイス上のサブスクリプションを復元します
     *
     * @param contextActivity コンテキストアクティビティ
     * @param callback 処理結果を返します
     *                 <p> ex: {@link com.obtarel.lcx.sdk.LCXSDK.RecoverSubscriptionsResultCallback}
     */
    public void recoverSubscriptions(final Activity contextActivity, final LCXSDK.RecoverSubscriptionsResultCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching incomplete subscriptions.");

        getIncompletePurchases(contextActivity, true, new FunctionalCallback2<LCXError, IncompletePurchasesEntity>() {
            @Override
            public void onComplete(LCXError error, IncompletePurchasesEntity data) {
                if (error != null) {
                    LCXLog.e("Failed to fetch incomplete subscriptions: " + error);

                    callback.onComplete(error, null);
                } else {
                    LCXLog.i("Fetching incomplete subscriptions from store success.");

                    // Recovery runs only when the store reports no unfinished subscriptions;
                    // otherwise it ends with a system error and the store is not queried further.
                    if (data.isIncompletePurchaseExist()) {
                        LCXError retError = LCXErrorImpl.systemError("Recover subscription failed: incomplete subscriptions exist.");
                        LCXLog.e("Failed to recover subscriptions: " + retError);

                        callback.onComplete(retError, null);
                    } else {
                        LCXLog.i("The incomplete subscriptions receipts aren't exist.");

                        PluginDataStore.getInstance().getSubscriptionInfo(contextActivity, new FunctionalCallback2<LCXCommonError, String>() {
                            @Override
                            public void onComplete(LCXCommonError error1, String data) {
                                // Only the returned string decides the branch: a non-empty one
                                // goes to the server, while null or empty gives a successful empty
                                // list.
                                if (!TextUtils.isEmpty(data)) {
                                    LCXLog.i("Fetching subscription receipt info from store success.");
                                    LCXLog.d("Subscription receipt info: " + data);

                                    WebDataStore.getInstance().recoverSubscriptions(data, new FunctionalCallback2<LCXError, RecoverSubscriptionsResponseEntity>() {
                                        @Override
                                        public void onComplete(LCXError error, RecoverSubscriptionsResponseEntity data) {
                                            if (error != null) {
                                                LCXLog.e("Failed to recover subscriptions: " + error);

                                                callback.onComplete(error, null);
                                            } else {
                                                List<SubscriptionStoreProduct> retData = new ArrayList<>();
                                                // Each verified entry becomes a store/id pair; a
                                                // null body or a null success list gives an empty
                                                // list rather than an error.
                                                if (data != null && data.getSuccess() != null) {
                                                    for (SubscribeVerifiedEntity subscribeVerifiedEntity : data.getSuccess()) {
                                                        String store = subscribeVerifiedEntity.getSubscriptionStoreProduct().getStore();
                                                        String id = subscribeVerifiedEntity.getSubscriptionStoreProduct().getId();

                                                        retData.add(new SubscriptionStoreProduct(store, id));
                                                    }
                                                }

                                                LCXLog.i("Subscriptions recovered successfully, size: " + retData.size());

                                                callback.onComplete(null, retData);
                                            }
                                        }
                                    });
                                } else {
                                    LCXLog.i("Recoverable subscription isn't exist.");

                                    callback.onComplete(null, new ArrayList<SubscriptionStoreProduct>());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * ウォレット残高をクエリします
     *
     * @param callback 処理結果を返します
     *                 <p> ex: {@link com.obtarel.lcx.sdk.LCXSDK.GetWalletBalanceCallback}
     */
    public void getWalletBalance(final LCXSDK.GetWalletBalanceCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching wallet balance.");

        WebDataStore.getInstance().getWalletBalance(new FunctionalCallback2<LCXError, WalletBalanceResponseEntity>() {
            @Override
            public void onComplete(LCXError error, WalletBalanceResponseEntity data) {
                if (error != null) {
                    LCXLog.e("Failed to fetch wallet balance: " + error);

                    callback.onComplete(error, null);
                } else {
                    LCXLog.i("Fetching wallet balance from server success.");

                    List<WalletBalance> walletBalanceList = new ArrayList<>();

                    // A null body or null balance list gives an empty list. Each entry's currency
                    // code is copied as is.
                    if (data != null && data.getBalances() != null) {
                        for (WalletBalanceResponseEntity.WalletBalanceEntity walletBalanceEntity : data.getBalances()) {
                            WalletBalance walletBalance = new WalletBalance();
                            walletBalance.setCurrencyCode(walletBalanceEntity.getCurrencyCode());
                            // Amounts arrive as strings and become BigDecimal only when non-empty,
                            // so an empty amount leaves that field unset. new BigDecimal throws
                            // NumberFormatException on text that is not a decimal number.
                            if (!TextUtils.isEmpty(walletBalanceEntity.getPaidAmount())) {
                                walletBalance.setPaidAmount(new BigDecimal(walletBalanceEntity.getPaidAmount()));
                            }
                            if (!TextUtils.isEmpty(walletBalanceEntity.getFreeAmount())) {
                                walletBalance.setFreeAmount(new BigDecimal(walletBalanceEntity.getFreeAmount()));
                            }

                            walletBalanceList.add(walletBalance);
                        }
                    }

                    LCXLog.i("Fetching wallet balance success, size: " + walletBalanceList.size());

                    callback.onComplete(null, walletBalanceList);
                }
            }
        });
    }

    /**
     * アプリケーションは、指定した時刻におけるユーザーの残高を照会します
     *
     * @param expireTimestamp 有効期限のタイムスタンプ
     * @param callback 処理結果を返します
     *                 <p> ex: {@link com.obtarel.lcx.sdk.LCXSDK.GetUserBalanceCallback}
     */
    public void getUserBalance(long expireTimestamp, final LCXSDK.GetUserBalanceCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching user balance, expireTimestamp: " + expireTimestamp);

        // The expiry timestamp goes to the server as is; any filtering by that time happens in the
        // server response, not here.
        WebDataStore.getInstance().getUserBalance(expireTimestamp, new FunctionalCallback2<LCXError, StoreBalanceResponseEntity>() {
            @Override
            public void onComplete(LCXError error, StoreBalanceResponseEntity data) {
                if (error != null) {
                    LCXLog.e("Failed to fetch user balance: " + error);

                    callback.onComplete(error, null);
                } else {
                    LCXLog.i("Fetching user balance from server success.");

                    List<UserBalance> userBalanceList = new ArrayList<>();

                    if (data != null && data.getBalances() != null) {
                        for (StoreBalanceResponseEntity.BalanceEntity balanceEntity : data.getBalances()) {
                            UserBalance userBalance = new UserBalance();
                            // Paid and free amounts are read from each entry's amount detail, and
                            // the per-currency paid list is always set to null here.
                            userBalance.setFreeAmount(balanceEntity.getAmountDetail().getFreeAmount());
                            userBalance.setInGameCurrencyName(balanceEntity.getInGameCurrencyName());
                            userBalance.setPaidAmount(balanceEntity.getAmountDetail().getPaidAmount());
                            userBalance.setPaidAmountByCurrencyList(null);

                            userBalanceList.add(userBalance);
                        }
                    }

                    LCXLog.i("Fetching user balance success, size: " + userBalanceList.size());

                    callback.onComplete(null, userBalanceList);
                }
            }
        });
    }

    /**
     * アプリケーションは、特定の期間中にユーザーの支出プロダクトの一覧をクエリするためにこのメソッドを呼び出すことができます
     *
     * @param fromTimeMs 開始時間のタイムスタンプ
     * @param toTimeMs 終了時間のタイムスタンプ
     * @param callback 処理結果を返します
     *                 <p> ex: {@link com.obtarel.lcx.sdk.LCXSDK.GetPurchaseSummaryCallback}
     */
    public void getPurchaseSummary(long fromTimeMs, long toTimeMs, final LCXSDK.GetPurchaseSummaryCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching purchase summary, from: " + fromTimeMs + ", to: " + toTimeMs);

        // Sign-in is required because the query is keyed by the LCX user id; a signed-out call
        // gets SIGN_IN_REQUIRED without a server request.
        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Sign in required");

            LCXLog.e("Failed to fetch subscription records: " + error);

            callback.onComplete(error, null);
            return;
        }

        String lcxUserId = DataContainer.getInstance().getLCXUserId();
        WebDataStore.getInstance().getPurchaseSummary(lcxUserId, fromTimeMs, toTimeMs, new FunctionalCallback2<LCXError, List<ServerPurchaseSummaryEntity>>() {
            @Override
            public void onComplete(LCXError error, List<ServerPurchaseSummaryEntity> data) {
                if (error != null) {
                    LCXLog.e("Failed to fetch purchase summary: " + error);

                    callback.onComplete(error, null);
                } else {
                    LCXLog.i("Fetching purchase summary from server success.");

                    List<PurchaseSummary> retData = new ArrayList<>();
                    // Each server entry maps one to one onto a PurchaseSummary of store, product
                    // id, count, amount and currency, in server order.
                    for (ServerPurchaseSummaryEntity entity : data) {
                        String store = entity.getStoreProduct().getStore();
                        String productId = entity.getStoreProduct().getId();
                        int count = entity.getCount();
                        BigDecimal amount = entity.getAmount();
                        String currencyCode = entity.getCurrencyCode();

                        PurchaseSummary summary = new PurchaseSummary(store, productId, count, amount, currencyCode);

                        retData.add(summary);
                    }

                    LCXLog.i("Fetching purchase summary success, size: " + retData.size());

                    callback.onComplete(null, retData);
                }
            }
        });
    }

    /**
     * 未処理が残ってないかストアに照合して、発見したらサーバーとストアに連携します
     */
    public void autoRetryIncompletePurchaseTransactions(final Activity contextActivity) {
        // Two gates before any store query: the auto-recovery capability must be on, and a game
        // marked as multi-zone must already have a zone id.
        if (!CommonCapabilities.getInstance().isAutoRecovery()) {
            LCXLog.i("Auto-recover order feature is not enabled.");

            return;
        }

        // The meta-data key defaults to true, so an app that does not declare it is treated as
        // multi-zone and needs a zone id before recovery runs.
        if (AppUtil.getMetaDataBoolean(contextActivity, "lcx_game_has_multi_zones", true) &&
                TextUtils.isEmpty(DataContainer.getInstance().getZoneId())) {
            LCXLog.i("Auto-recover order feature is unavailable for multi-zoned games with empty zone-id.");

            return;
        }

        // Purchases are retried first, and subscriptions only from inside the first callback, so
        // the two never overlap. The second runs whatever the first outcome.
        retryIncompletePurchases(contextActivity, new LCXSDK.RetryIncompletePurchasesCallback() {
            @Override
            public void onComplete(LCXError error, PurchaseResult purchaseResult) {
                // Each outcome, success or error, is forwarded to SDKCallbackHandler, which
                // therefore gets two notifications per run, one for purchases and one for
                // subscriptions.
                SDKCallbackHandler.getInstance().onAutoRestorePurchases(error, purchaseResult);

                if (error == null) {
                    LCXLog.i("Auto-recover order success, result: " + JsonUtil.toJSONString(purchaseResult));
                } else {
                    LCXLog.e("Failed to auto-recover orders: " + error);
                }

                retryIncompleteSubscriptions(contextActivity, new LCXSDK.RetryIncompleteSubscriptionsResultCallback() {
                    @Override
                    public void onComplete(LCXError error, PurchaseResult purchaseResult) {
                        SDKCallbackHandler.getInstance().onAutoRestorePurchases(error, purchaseResult);

                        if (error == null) {
                            LCXLog.i("Auto-recover subscription order success, result: " + JsonUtil.toJSONString(purchaseResult));
                        } else {
                            LCXLog.e("Failed to auto-recover subscription orders: " + error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Chooses by server error code. PURCHASE_MINORITY_NOT_BIND shows a confirmation dialog and
     * retries creation after binding the user's answer. RISK_ERROR goes to risk control, which can
     * return a transaction that resumes at onCreateTransactionSucceed. Any other code fails the
     * purchase and then lets GovernmentProvider react to the code and message.
     */
    private void handleCreateTransactionError(final Activity contextActivity, final Product product,
                                              final String purchasePayload, final LCXError nullableError,
                                              final FunctionalCallback<LCXError> callback) {
        if (nullableError.getErrorCode() == LCXErrorCode.PURCHASE_MINORITY_NOT_BIND.getErrorCode()) {
            LCXLog.e("User minority info has not been bound.");

            // Without confirm text the dialog is not shown and the original error goes back to the
            // caller.
            if (MinorityHelper.getMinorityConfirmEntity() == null || TextUtils.isEmpty(MinorityHelper.getMinorityConfirmEntity().getContent())) {
                LCXLog.e("Minority confirm text is empty.");

                onPurchaseFail(nullableError, callback);
            } else {
                MinorityConfirmDialog minorityConfirmDialog = new MinorityConfirmDialog(contextActivity);
                minorityConfirmDialog.setOnCloseClickListener(new MinorityConfirmDialog.OnCloseClickListener() {
                    @Override
                    public void onClose(DialogInterface dialog) {
                        // Closing the dialog counts as declining and reports the original create
                        // error.
                        onPurchaseFail(nullableError, callback);
                    }
                });
                minorityConfirmDialog.setOnPositiveClickListener(new MinorityConfirmDialog.OnPositiveClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        LCXLog.i("User confirmed he is not minor.");

                        // Not a minor: binding sends no birthday, then purchase creation starts
                        // over.
                        bindUserMinorityInfo(contextActivity, product, purchasePayload, false, null, callback);
                    }
                });
                minorityConfirmDialog.setOnNegativeClickListener(new MinorityConfirmDialog.OnNegativeClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final String inputDate) {
                        LCXLog.i("User confirmed he is minor.");

                        // A null date means no birth date was given, so the purchase fails with
                        // the original error instead of binding.
                        if (inputDate == null) {
                            onPurchaseFail(nullableError, callback);
                        } else {
                            bindUserMinorityInfo(contextActivity, product, purchasePayload, true, inputDate, callback);
                        }
                    }
                });
                minorityConfirmDialog.show();
            }
        } else if (nullableError.getErrorCode() == LCXErrorCode.RISK_ERROR.getErrorCode()) {
            // Risk control gets the original error and the PURCHASE scene, and answers through a
            // callback with either its own error or review data.
            RiskControlProvider.getInstance().handleRiskError(contextActivity, RiskScene.PURCHASE, nullableError, new FunctionalCallback2<LCXError, Object>() {
                @Override
                public void onComplete(LCXError nullableError, Object data) {
                    if (nullableError == null) {
                        // Success data is cast to a Gson JsonElement and parsed, so risk control
                        // must deliver a JsonElement here. The purchase field it carries is then
                        // used as the create-transaction response.
                        RiskReviewPurchaseDataEntity entity = JsonUtil.toObject((JsonElement) data, RiskReviewPurchaseDataEntity.class);
                        if (entity == null || entity.getPurchase() == null) {
                            onPurchaseFail(LCXErrorImpl.systemError("parse error"), callback);
                        } else {
                            // Resuming at onCreateTransactionSucceed skips a second create call,
                            // so the store purchase or wallet poll uses the transaction from the
                            // review.
                            onCreateTransactionSucceed(contextActivity, entity.getPurchase(), product, purchasePayload, callback);
                        }
                    } else {
                        onPurchaseFail(nullableError, callback);
                    }
                }
            });
        } else {
            // The failure reaches the caller before the government check runs on the same error
            // code and message.
            onPurchaseFail(nullableError, callback);

            GovernmentProvider.getInstance().checkGovPurchaseState(contextActivity, nullableError.getErrorCode(), nullableError.getErrorMessage());
        }
    }

    /**
     * Saves the user's minority answer on the server for the LCX user id, then restarts from
     * createPurchaseTransaction on success. If the server again answers
     * PURCHASE_MINORITY_NOT_BIND, the dialog appears again. A bind error fails the purchase with
     * that error.
     */
    private void bindUserMinorityInfo(final Activity contextActivity, final Product product, final String purchasePayload,
                                      final boolean isMinority, final String birthday, final FunctionalCallback<LCXError> callback) {
        String lcxUserId = DataContainer.getInstance().getLCXUserId();
        WebDataStore.getInstance().bindUserMinorityInfo(lcxUserId, isMinority, birthday, new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError nullableError, String data) {
                if (nullableError == null) {
                    LCXLog.i("User minority info bind successfully.");

                    createPurchaseTransaction(contextActivity, product, purchasePayload, callback);
                } else {
                    onPurchaseFail(nullableError, callback);
                }
            }
        });
    }
}
