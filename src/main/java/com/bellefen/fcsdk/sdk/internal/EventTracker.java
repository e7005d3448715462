/*
 * Routes SDK calls for event logging, sign-in, account binding, sharing, push, in-app purchases
 * and friend lists to provider objects, most of which are created by reflection or held by loader
 * and holder fields. initLogProvider and initSdkProviders must run first. They fill logHolder,
 * storeHelper, authRegistry and paymentLoader, and initSdkProviders sets SessionManager.useStore,
 * which later calls read to choose between the single store provider and per-type auth providers.
 * Purchase calls choose instead by StoreTypeChecker.isPaymentStore on the current store type. The
 * OnMainThread variants, signOut and finishPurchase post their work to the main looper, and when
 * no provider is found most calls report a SYSTEM_ERROR through the callback.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKApplication;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.SignInStoreType;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCEventLogger;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.AuthInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.LogInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.PaymentInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.ShareInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreProduct;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ModuleEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class EventTracker {
    /**
     * Created by getInstance on first use. It is public and non-final, so code outside this class
     * can read it or replace it directly.
     */
    public static EventTracker instance;
    public final AdEventDispatcher adDispatcher = new AdEventDispatcher();
    public final AuthProviderRegistry authRegistry = new AuthProviderRegistry();
    public final LogInterfaceHolder logHolder = new LogInterfaceHolder();
    public final PaymentProviderLoader paymentLoader = new PaymentProviderLoader();
    public final PushProviderLoader pushLoader = new PushProviderLoader();
    public final ShareProviderFactory shareFactory = new ShareProviderFactory();
    public final FacebookFriendsHelper storeHelper = new FacebookFriendsHelper();
    public final UpdateHolder updateProviderLoader = new UpdateHolder();
    public final InstallReferrerTracker fallbackHolder = new InstallReferrerTracker();
    public ModuleConfigEntity moduleConfig;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * Loads the log provider only when the first value from EnumUtil.values(1) is nonzero; an
     * empty array counts as 0. On success the provider is initialized and handed to FCEventLogger.
     * If loading fails, the error is logged, logHolder is cleared and every log method below
     * becomes a no-op.
     */
    public final void initLogProvider(FCSDKApplication application) {
        LogInterface logInterface = null;
        // Only the first element matters here; any later values are ignored.
        int[] types = EnumUtil.values(1);
        int type = types.length > 0 ? types[0] : 0;
        if (type != 0) {
            try {
                // The class is loaded by name through the application's class loader and needs a
                // public no-argument constructor. Any reflection failure lands in the catch below.
                this.logHolder.logInterface = (LogInterface) application.getClassLoader()
                        .loadClass("com.bellefen.fcsdk.log.aliyun.AliyunLogProvider").getConstructor()
                        .newInstance();
            } catch (Exception e) {
                ErrorLogger2.logError(e, new StringBuilder("Get log provider failed: "));
                this.logHolder.logInterface = null;
            }
            // Read back from the holder so that a failed load leaves the local null and skips
            // init.
            logInterface = this.logHolder.logInterface;
        }
        if (logInterface != null) {
            logInterface.init(application);
            FCEventLogger.init(logInterface);
        }
    }

    /**
     * Every log method reads logHolder.logInterface at call time and does nothing while it is
     * null. Provider exceptions are caught and only their message is logged, so a failing logger
     * never reaches the caller.
     */
    public final void logEvent(LogEvent logEvent) {
        LogInterface logInterface = this.logHolder.logInterface;
        if (logInterface != null) {
            try {
                logInterface.logEvent(logEvent.getTopic(), logEvent.getAction());
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * Same as logEvent, but goes to the provider's restricted-event channel.
     */
    public final void logRestricted(LogEvent logEvent) {
        LogInterface logInterface = this.logHolder.logInterface;
        if (logInterface != null) {
            try {
                logInterface.logRestrictedEvent(logEvent.getTopic(), logEvent.getAction());
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * The data string is passed through to the provider's purchase channel unchanged.
     */
    public final void logPurchaseWithData(LogEvent logEvent, String data) {
        LogInterface logInterface = this.logHolder.logInterface;
        if (logInterface != null) {
            try {
                logInterface.logPurchaseEvent(logEvent.getTopic(), logEvent.getAction(), data);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * Variant of logEvent that adds a free-form data string.
     */
    public final void logEventWithData(LogEvent logEvent, String data) {
        LogInterface logInterface = this.logHolder.logInterface;
        if (logInterface != null) {
            try {
                logInterface.logEvent(logEvent.getTopic(), logEvent.getAction(), data);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * Takes a raw event name instead of a LogEvent, so no topic or action is split out.
     */
    public final void logGameEvent(String event, String data) {
        LogInterface logInterface = this.logHolder.logInterface;
        if (logInterface != null) {
            try {
                logInterface.logGameEvent(event, data);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * Restricted-event variant that carries a data string.
     */
    public final void logRestrictedWithData(LogEvent logEvent, String data) {
        LogInterface logInterface = this.logHolder.logInterface;
        if (logInterface != null) {
            try {
                logInterface.logRestrictedEvent(logEvent.getTopic(), logEvent.getAction(), data);
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
    }

    /**
     * Chooses between store mode and per-module auth mode, then loads the matching providers. It
     * must run before signIn, signOut, bindAccount, registerPush and getFriendList, because those
     * read the useStore flag set here.
     */
    public final void initSdkProviders(Activity activity, List<ModuleEntity> moduleList, List<ModuleEntity> sdkList) {
        // The store is used unless every configured module is empty or a known auth type
        boolean isUseStore = true;
        // Store mode is dropped only when moduleList has entries and the store id is not 14. It is
        // restored as soon as one module has a non-empty type that matches no name from
        // TypeNameMapper over EnumUtil.values(2), compared ignoring case. Example: one module with
        // an empty type and one with a known type gives false (auth mode); adding a module with an
        // unmatched type gives true. A null or empty moduleList keeps store mode.
        if (moduleList != null && !moduleList.isEmpty() && 14 != StoreTypeMapper.getStoreId(CommonCapabilities.getInstance().getStoreType())) {
            isUseStore = false;
            for (ModuleEntity entity : moduleList) {
                String streamType = entity.getType();
                if (!TextUtils.isEmpty(streamType)) {
                    boolean isKnownType = false;
                    for (int type : EnumUtil.values(2)) {
                        if (TypeNameMapper.getName(type).equalsIgnoreCase(streamType)) {
                            isKnownType = true;
                            break;
                        }
                    }
                    if (!isKnownType) {
                        isUseStore = true;
                        break;
                    }
                }
            }
        }
        // Stored in the session so that later calls route the same way this call chose.
        SessionManager.getInstance().useStore = isUseStore;
        if (isUseStore) {
            String store = CommonCapabilities.getInstance().getStoreType();
            // The store provider is initialized with an empty config object.
            JSONObject storeConfig = new JSONObject();
            int storeId = StoreTypeMapper.getStoreId(store);
            try {
                // The provider class name is derived from the store id. Any reflection failure
                // leaves the store null, so store-routed calls fall through to their not-found
                // paths.
                String className = StoreTypeMapper.getProviderClassName(storeId);
                this.storeHelper.store = (StoreInterface) activity.getClassLoader().loadClass(className).getConstructor().newInstance();
            } catch (Exception e) {
                ErrorLogger2.logError(e, new StringBuilder("Get store provider failed: "));
                this.storeHelper.store = null;
            }
            StoreInterface storeInterface = this.storeHelper.store;
            if (storeInterface != null) {
                // The four support interfaces are attached only after init, and only when the
                // provider loaded.
                storeInterface.init(activity, storeConfig);
                storeInterface.setAgreementInterface(activity, AgreementManager.instance);
                storeInterface.setCustomerServiceInterface(activity, CsHelper.getInstance());
                storeInterface.setVerificationTokenInterface(activity, new VerificationTokenProvider());
                storeInterface.setDebugToolInterface(activity, new DebugToolHandler());
            }
            // A payment store also gets a separate payment provider, which the purchase methods
            // use instead of the store provider.
            if (StoreTypeChecker.isPaymentStore(store)) {
                this.paymentLoader.initPaymentProvider(activity, store, new JSONObject());
            }
            // Store mode never touches the auth registry.
            return;
        }
        // Reached only with a non-null, non-empty moduleList, because auth mode is set only inside
        // the check above.
        List<String> streamTypeList = new ArrayList<>();
        for (ModuleEntity module : moduleList) {
            streamTypeList.add(module.getType());
        }
        for (String streamType : streamTypeList) {
            // The returned provider is discarded here. signIn and doSignOut later ask the registry
            // again by type, and empty types are passed too.
            this.authRegistry.getProvider(activity, streamType);
        }
        // The payment provider type is the first sdkList entry's type, or GOOGLE when sdkList is
        // null or empty. Any other entries are ignored.
        this.paymentLoader.initPaymentProvider(activity, (sdkList == null || sdkList.isEmpty()) ? "GOOGLE" : sdkList.get(0).getType(), new JSONObject());
    }

    /**
     * Picks a push type, records it in CommonCapabilities, then has pushLoader initialize it. An
     * explicit pushType always wins. With none, store mode uses BAIDU in the CN region and FCM
     * elsewhere; for store id 14 nothing is set or initialized and the callback is never called.
     * Auth mode always falls back to FCM.
     */
    public final void registerPush(Activity activity, String pushType, PushCallback callback) {
        if (TextUtils.isEmpty(pushType)) {
            if (SessionManager.getInstance().useStore) {
                if (14 != StoreTypeMapper.getStoreId(CommonCapabilities.getInstance().getStoreType())) {
                    String regionPushType = CommonCapabilities.getInstance().isRegionCN() ? "BAIDU" : "FCM";
                    CommonCapabilities.getInstance().setPushType(regionPushType);
                    this.pushLoader.initPushProvider(activity, regionPushType, callback);
                    return;
                }
                return;
            }
            String modulePushType = "FCM";
            CommonCapabilities.getInstance().setPushType(modulePushType);
            this.pushLoader.initPushProvider(activity, modulePushType, callback);
            return;
        }
        CommonCapabilities.getInstance().setPushType(pushType);
        this.pushLoader.initPushProvider(activity, pushType, callback);
    }

    /**
     * provider must be non-null, because equals is called on it. GUEST completes at once with an
     * empty string and no error, without touching any provider. Otherwise routing follows
     * useStore, and the provider name selects the auth provider only in auth mode.
     */
    public final void signIn(Activity activity, String provider, FunctionalCallback2 callback) {
        if (provider.equals(SignInStoreType.GUEST.name())) {
            callback.onComplete("", null);
        } else if (SessionManager.getInstance().useStore) {
            StoreInterface storeInterface = this.storeHelper.store;
            if (storeInterface != null) {
                storeInterface.signIn(activity, callback);
            } else {
                callback.onComplete(null, new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"));
            }
        } else {
            AuthInterface authProvider = this.authRegistry.getProvider(activity, provider);
            if (authProvider != null) {
                authProvider.signIn(activity, callback);
            } else {
                callback.onComplete(null, new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "AuthProvider not found"));
            }
        }
    }

    /**
     * Binding works only in store mode; auth mode reports Unsupported operation. In store mode
     * with no store loaded, the callback is not called.
     */
    public final void bindAccount(Activity activity, String subEvent, FunctionalCallback<FCCommonError> callback) {
        if (SessionManager.getInstance().useStore) {
            StoreInterface storeInterface = this.storeHelper.store;
            if (storeInterface != null) {
                storeInterface.bindAccount(activity, subEvent, callback);
            }
        } else {
            callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "Unsupported operation"));
        }
    }

    /**
     * Posts doSignOut to the main looper, so it runs later even when called on the main thread.
     * The callback is widened to FunctionalCallback for that call.
     */
    public final void signOut(Activity activity, String provider, SignOutCallback2 callback) {
        FunctionalCallback signOutCallback = callback;
        new Handler(Looper.getMainLooper()).post(() -> doSignOut(activity, signOutCallback, provider));
    }

    /**
     * callback may be null here; the not-found branches check it before reporting.
     */
    public final void doSignOut(Activity activity, FunctionalCallback callback, String provider) {
        if (SessionManager.getInstance().useStore) {
            StoreInterface storeInterface = this.storeHelper.store;
            if (storeInterface != null) {
                storeInterface.signOut(activity, callback);
            } else if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"));
            }
        } else {
            AuthInterface authProvider = this.authRegistry.getProvider(activity, provider);
            if (authProvider != null) {
                authProvider.signOut(activity, callback);
            } else if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "AuthProvider not found"));
            }
        }
    }

    /**
     * Same as bindAccount, but deferred to the main looper.
     */
    public final void bindAccountOnMainThread(Activity activity, String subEvent, FunctionalCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> bindAccount(activity, subEvent, callback));
    }

    /**
     * A null shareObj is ignored without a callback. The provider is looked up by
     * shareObj.shareType, and its result is adapted back to the FCSDK callback by
     * ShareResultCallbackAdapter. A missing provider is logged and reported with an SDK-level
     * error and a null result.
     */
    public final void share(Activity activity, ShareObject shareObj, FCSDK.ShareResultCallback callback) {
        if (shareObj != null) {
            ShareInterface shareProvider = this.shareFactory.getProvider(activity, shareObj.shareType);
            if (shareProvider != null) {
                shareProvider.share(activity, shareObj, new ShareResultCallbackAdapter(callback));
                return;
            }
            if (callback != null) {
                InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "ShareProvider not found");
                FCLog.e("Share failed: " + error);
                callback.onComplete(error, null);
            }
        }
    }

    public final void shareOnMainThread(Activity activity, ShareObject shareObj, FCSDK.ShareResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> share(activity, shareObj, callback));
    }

    /**
     * Routes by store type, not by useStore. Payment stores go to paymentLoader.payment and all
     * others go to the store provider. Only product IDs are forwarded, in skuList order, and
     * skuList must be non-null in both branches.
     */
    public final void getProductList(Activity activity, List<Product> skuList, boolean isSubs, FunctionalCallback2 callback) {
        if (StoreTypeChecker.isPaymentStore(CommonCapabilities.getInstance().getStoreType())) {
            if (this.paymentLoader.payment != null) {
                ArrayList<String> productIds = new ArrayList<>();
                for (Product product : skuList) {
                    productIds.add(product.getProductId());
                }
                this.paymentLoader.payment.getProductList(activity, productIds, isSubs, callback);
            } else if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found"), null);
            }
        } else if (this.storeHelper.store != null) {
            ArrayList<String> productIds = new ArrayList<>();
            for (Product product : skuList) {
                productIds.add(product.getProductId());
            }
            this.storeHelper.store.getProductList(activity, productIds, isSubs, callback);
        } else if (callback != null) {
            callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    public final void getProductListOnMainThread(Activity activity, List<Product> skuList, boolean isSubs, FunctionalCallback2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> getProductList(activity, skuList, isSubs, callback));
    }

    /**
     * product must be non-null. The payment path passes productId, serverId, isSubs and the raw
     * product detail. The store path passes productId plus the whole product serialized as
     * StoreProduct JSON, and drops serverId and isSubs.
     */
    public final void purchase(Activity activity, String productId, String serverId, boolean isSubs, Product product, String outOrderId, FunctionalCallback2 callback) {
        if (StoreTypeChecker.isPaymentStore(CommonCapabilities.getInstance().getStoreType())) {
            PaymentInterface paymentProvider = this.paymentLoader.payment;
            if (paymentProvider != null) {
                paymentProvider.purchase(activity, isSubs, productId, serverId, product.getProductDetail(), outOrderId, callback);
            } else if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found"), null);
            }
        } else if (this.storeHelper.store != null) {
            StoreProduct storeProduct = new StoreProduct(product.getProductId(), product.getTitle(), product.getPrice(), product.getPriceCode(), product.getDisplayPrice(), product.getDescription(), product.getProductDetail());
            this.storeHelper.store.purchase(activity, productId, JsonUtil.toJSONString(storeProduct), outOrderId, callback);
        } else if (callback != null) {
            callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    public final void purchaseOnMainThread(Activity activity, String productId, String serverId, boolean isSubs, Product product, String outOrderId, FunctionalCallback2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> purchase(activity, productId, serverId, isSubs, product, outOrderId, callback));
    }

    /**
     * Same routing as getProductList: the payment provider for payment stores, the store provider
     * otherwise.
     */
    public final void getIncompletePurchases(Activity activity, boolean isSubs, FunctionalCallback2 callback) {
        if (StoreTypeChecker.isPaymentStore(CommonCapabilities.getInstance().getStoreType())) {
            PaymentInterface paymentProvider = this.paymentLoader.payment;
            if (paymentProvider != null) {
                paymentProvider.getIncompletePurchases(activity, isSubs, callback);
            } else if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found"), null);
            }
        } else {
            StoreInterface storeInterface = this.storeHelper.store;
            if (storeInterface != null) {
                storeInterface.getIncompletePurchases(activity, isSubs, callback);
            } else if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
            }
        }
    }

    public final void getIncompletePurchasesOnMainThread(Activity activity, boolean isSubs, FunctionalCallback2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> getIncompletePurchases(activity, isSubs, callback));
    }

    /**
     * The SubscriptionCallback is widened to FunctionalCallback2, and the lookup is posted to the
     * main looper.
     */
    public final void getSubscriptionInfoOnMainThread(Activity activity, SubscriptionCallback callback) {
        FunctionalCallback2 subscriptionCallback = callback;
        new Handler(Looper.getMainLooper()).post(() -> getSubscriptionInfo(activity, subscriptionCallback));
    }

    public final void getSubscriptionInfo(Activity activity, FunctionalCallback2 callback) {
        if (StoreTypeChecker.isPaymentStore(CommonCapabilities.getInstance().getStoreType())) {
            PaymentInterface paymentProvider = this.paymentLoader.payment;
            if (paymentProvider != null) {
                paymentProvider.getSubscriptionInfo(activity, callback);
            } else if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found"), null);
            }
        } else {
            StoreInterface storeInterface = this.storeHelper.store;
            if (storeInterface != null) {
                storeInterface.getSubscriptionInfo(activity, callback);
            } else if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
            }
        }
    }

    /**
     * This method posts to the main looper on its own; finishPurchaseTransaction does the routing
     * synchronously.
     */
    public final void finishPurchase(Activity activity, boolean isSubs, String productRealPrice, String currencyCode, List purchaseList, FunctionalCallback2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> finishPurchaseTransaction(activity, isSubs, productRealPrice, currencyCode, purchaseList, callback));
    }

    /**
     * All arguments pass unchanged to whichever provider the store type selects.
     */
    public final void finishPurchaseTransaction(Activity activity, boolean isSubs, String productRealPrice, String currencyCode, List purchaseList, FunctionalCallback2 callback) {
        if (StoreTypeChecker.isPaymentStore(CommonCapabilities.getInstance().getStoreType())) {
            PaymentInterface paymentProvider = this.paymentLoader.payment;
            if (paymentProvider != null) {
                paymentProvider.finishPurchaseTransaction(activity, isSubs, productRealPrice, currencyCode, purchaseList, callback);
            } else if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found"), null);
            }
        } else {
            StoreInterface storeInterface = this.storeHelper.store;
            if (storeInterface != null) {
                storeInterface.finishPurchaseTransaction(activity, isSubs, productRealPrice, currencyCode, purchaseList, callback);
            } else if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
            }
        }
    }

    /**
     * Works only in store mode; in auth mode nothing happens and the callback is not called. The
     * fetch is delegated to storeHelper rather than called on the store provider.
     */
    public final void getFriendList(Activity activity, boolean isInvitableFriend, FCSDK.OnGetFriendCallback callback) {
        if (SessionManager.getInstance().useStore) {
            this.storeHelper.fetchFriendsList(activity, isInvitableFriend, callback);
        }
    }

    public final void getFriendListOnMainThread(Activity activity, boolean isInvitableFriend, FCSDK.OnGetFriendCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> getFriendList(activity, isInvitableFriend, callback));
    }
}
