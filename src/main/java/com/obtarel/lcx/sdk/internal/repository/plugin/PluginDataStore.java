/*
 * Routes plugin-level SDK calls to eight feature managers (ad, auth, log, payment, push, share,
 * store, anti-fraud), all held by one lazily created instance. init reads the module configuration
 * and decides whether a store module is present. It writes that flag to DataContainer, and the
 * flag later steers sign-in, account, user-center, push and related calls between the store
 * manager and the auth manager. Purchase calls instead choose the payment or store manager by
 * checking whether the current store type is a PaymentType. Activity lifecycle callbacks fan out
 * to six of the managers in a fixed order. The routed calls read the flag that init stores, so
 * their branch depends on init having run.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.InGameUserInfo;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.MenuBarPosition;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.SignInStoreType;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.AntiFraudInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.PushInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.ad.AdManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.antifraud.AntiFraudManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.antifraud.AntiFraudType;
import com.obtarel.lcx.sdk.internal.repository.plugin.auth.AuthManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.auth.AuthType;
import com.obtarel.lcx.sdk.internal.repository.plugin.log.LogManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.log.LogType;
import com.obtarel.lcx.sdk.internal.repository.plugin.payment.PaymentManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.payment.PaymentType;
import com.obtarel.lcx.sdk.internal.repository.plugin.push.PushManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.push.PushType;
import com.obtarel.lcx.sdk.internal.repository.plugin.share.ShareManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.store.StoreManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.store.StoreType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginDataStore {

    /**
     * Shared instance, created on the first getInstance call and never reset by this class.
     */
    private static PluginDataStore instance;
    /**
     * Each manager is built once in the constructor and reused for every call; none is replaced
     * afterwards.
     */
    private final AdManager adManager;
    private final AuthManager authManager;
    private final LogManager logManager;
    private final PaymentManager paymentManager;
    private final PushManager pushManager;
    private final ShareManager shareManager;
    private final StoreManager storeManager;
    private final AntiFraudManager antiFraudManager;
    /**
     * Config from the last init call, possibly null; getSignInStoreTypes reads its auth list when
     * no store module is present.
     */
    private ModuleConfigEntity moduleConfig;

    private PluginDataStore() {
        this.adManager = new AdManager();
        this.authManager = new AuthManager();
        this.logManager = new LogManager();
        this.paymentManager = new PaymentManager();
        this.pushManager = new PushManager();
        this.shareManager = new ShareManager();
        this.storeManager = new StoreManager();
        this.antiFraudManager = new AntiFraudManager();
    }

    /**
     * Lazily builds the instance on first use; later calls return the same object.
     */
    public static PluginDataStore getInstance() {
        if (instance == null) {
            instance = new PluginDataStore();
        }

        return instance;
    }

    public void init(
            Activity activity,
            ModuleConfigEntity moduleConfig,
            PushInterface.PushListener pushListener
    ) {
        // Stored before the null check so getSignInStoreTypes can see a null config and fall back
        // to its default sign-in types.
        this.moduleConfig = moduleConfig;

        // With no config, auth and payment get null lists, which hasStore treats as a store being
        // present, so the store manager is initialised. Push falls back to its default type, share
        // is skipped and no ads are set up.
        if (moduleConfig == null) {
            initAuthAndPayment(activity, null, null);
            initPush(activity, null, pushListener);
            initShare(activity, null);
            return;
        }

        // Auth and payment must be initialised before push, because initPush reads the hasStore
        // flag that initAuthAndPayment writes to DataContainer.
        initAuthAndPayment(
                activity,
                moduleConfig.getAuth(),
                moduleConfig.getPayment()
        );
        initPush(activity, moduleConfig.getPush(), pushListener);
        initShare(activity, moduleConfig.getShare());

        // Ads are initialised only when the config lists ad modules; each module's params become a
        // JSONObject keyed by its type.
        if (moduleConfig.getAd() != null) {
            printAdTypes(moduleConfig.getAd());
            adManager.init(activity, convertToMap(moduleConfig.getAd()));
        }
    }

    /**
     * Collects the type names of the configured ad modules and writes them to the log as one list
     * before ad initialisation.
     */
    private void printAdTypes(List<ModuleEntity> modules) {
        List<String> adTypes = new ArrayList<>();
        for (ModuleEntity module : modules) {
            adTypes.add(module.getType());
        }

        LCXLog.i_a("已配置广告：" + adTypes);
    }

    /**
     * The log manager always uses the ALIYUN log type. It is set up separately from init and
     * released in onDestroy.
     */
    public void initLog(Context context) {
        logManager.init(context, LogType.ALIYUN.getTypeName());
    }

    /**
     * The anti-fraud provider is chosen by region: FRAUD_METRIX when the common capabilities
     * report CN, TONGDUN otherwise. params and listener are passed on to the manager.
     */
    public void initAntiFraud(Activity activity, JSONObject params, AntiFraudInterface.EventListener listener) {
        if (CommonCapabilities.getInstance().isRegionCN()) {
            antiFraudManager.init(activity, AntiFraudType.FRAUD_METRIX.getTypeName(), params, listener);
        } else {
            antiFraudManager.init(activity, AntiFraudType.TONGDUN.getTypeName(), params, listener);
        }
    }

    /**
     * Returns whatever the anti-fraud manager yields for this activity; which provider answers
     * depends on the choice made in initAntiFraud.
     */
    public String getAntiFraudData(Activity activity) {
        return antiFraudManager.getData(activity);
    }

    /**
     * The logging overloads below all delegate straight to the log manager, passing on the extra
     * login-status flag or outCatId.
     */
    public void logEvent(LogEvent logEvent) {
        logManager.logEvent(logEvent);
    }

    public void logEvent(LogEvent logEvent, boolean hasLoginStatus) {
        logManager.logEvent(logEvent, hasLoginStatus);
    }

    public void logEvent(LogEvent logEvent, String outCatId) {
        logManager.logEvent(logEvent, outCatId);
    }

    public void logGameEvent(String basicData, String businessData) {
        logManager.logGameEvent(basicData, businessData);
    }

    public void logPurchaseEvent(LogEvent logEvent, String purchaseStatus) {
        logManager.logPurchaseEvent(logEvent, purchaseStatus);
    }

    public void logRequestEvent(String traceId) {
        logManager.logRequestEvent(traceId);
    }

    public void logHeartbeatEvent() {
        logManager.logHeartbeatEvent();
    }

    /**
     * Restricted-event variants mirror the logEvent overloads but call the log manager's
     * restricted entry points.
     */
    public void logRestrictedEvent(LogEvent logEvent) {
        logManager.logRestrictedEvent(logEvent);
    }

    public void logRestrictedEvent(LogEvent logEvent, boolean hasLoginStatus) {
        logManager.logRestrictedEvent(logEvent, hasLoginStatus);
    }

    public void logRestrictedEvent(LogEvent logEvent, String outCatId) {
        logManager.logRestrictedEvent(logEvent, outCatId);
    }

    /**
     * Reads the store type from Capabilities. Returns true only when StoreType.find maps it to
     * ALLIANCE; any other mapping gives false.
     */
    public boolean isAllianceStore() {
        String storeType = Capabilities.getInstance().getStoreType();
        return StoreType.find(storeType) == StoreType.ALLIANCE;
    }

    // A non-empty module type that is not a known auth type is treated as a store.
    private boolean hasStore(String moduleType) {
        if (TextUtils.isEmpty(moduleType)) {
            return false;
        }

        AuthType authType = AuthType.find(moduleType);
        return authType == null;

    }

    /**
     * Decides whether the store manager replaces the auth manager. It returns true for a null or
     * empty auth list, for an ALLIANCE store type, or when any auth module has a non-empty type
     * that AuthType.find cannot resolve. Example: if every auth type resolves and the store is not
     * ALLIANCE, the result is false and the auth and payment managers are used; one unresolved
     * type flips it to true.
     */
    private boolean hasStore(List<ModuleEntity> auth) {
        if (auth == null || auth.isEmpty()) {
            return true;
        }

        String storeType = CommonCapabilities.getInstance().getStoreType();
        if (StoreType.ALLIANCE == StoreType.find(storeType)) {
            return true;
        }

        // The loop stops at the first store-like module, so the order of the list does not change
        // the result.
        boolean hasStore = false;
        for (ModuleEntity module : auth) {
            if (hasStore(module.getType())) {
                hasStore = true;
                break;
            }
        }

        return hasStore;
    }

    private void initAuthAndPayment(
            Activity activity,
            List<ModuleEntity> auth,
            List<ModuleEntity> payment
    ) {
        // The flag is stored globally so later calls such as sign-in, push setup, user center and
        // account binding can route without re-reading the config.
        boolean hasStoreModule = hasStore(auth);
        DataContainer.getInstance().setHasStore(hasStoreModule);

        // Store path: the store manager is set up for the current store type with empty params.
        // The payment manager is also set up, only when that store type is a PaymentType. The auth
        // manager is not initialised here.
        if (hasStoreModule) {
            String storeType = CommonCapabilities.getInstance().getStoreType();
            storeManager.init(activity, storeType, new JSONObject());

            if (PaymentType.contains(storeType)) {
                paymentManager.init(activity, storeType, new JSONObject());
            }

            return;
        }

        // Reaching this point means hasStore returned false, which requires a non-null, non-empty
        // auth list, so this loop never sees a null list.
        List<String> authTypeList = new ArrayList<>();
        for (ModuleEntity module : auth) {
            authTypeList.add(module.getType());
        }

        // Only the first payment module is used, and GOOGLE is the default when none is
        // configured. Example: payment [X, Y] initialises type X and ignores Y.
        String paymentType;
        if (payment != null && !payment.isEmpty()) {
            paymentType = payment.get(0).getType();
        } else {
            paymentType = PaymentType.GOOGLE.getTypeName();
        }

        authManager.init(activity, authTypeList);
        paymentManager.init(activity, paymentType, new JSONObject());
    }

    /**
     * Records the chosen push type in CommonCapabilities just before initialising the push manager
     * with that same type.
     */
    private void initPush(
            Activity activity,
            String push,
            PushInterface.PushListener pushListener
    ) {
        // No configured push type. Store builds skip push entirely for ALLIANCE, and otherwise use
        // BAIDU in region CN and FCM elsewhere. Builds without a store always use FCM.
        if (TextUtils.isEmpty(push)) {
            if (DataContainer.getInstance().hasStore()) {
                String storeType = CommonCapabilities.getInstance().getStoreType();
                if (StoreType.find(storeType) == StoreType.ALLIANCE) {
                    return;
                }

                boolean isRegionCN = CommonCapabilities.getInstance().isRegionCN();
                String pushType = isRegionCN ? PushType.BAIDU.getTypeName() : PushType.FCM.getTypeName();
                CommonCapabilities.getInstance().setPushType(pushType);
                pushManager.init(activity, pushType, pushListener);
                return;
            }

            String pushType = PushType.FCM.getTypeName();
            CommonCapabilities.getInstance().setPushType(pushType);
            pushManager.init(activity, pushType, pushListener);
            return;
        }

        // A push type given in the config is used as is, regardless of store or region.
        CommonCapabilities.getInstance().setPushType(push);
        pushManager.init(activity, push, pushListener);
    }

    /**
     * Share is set up only when modules are listed; with none, the share manager is not
     * initialised by init.
     */
    private void initShare(Activity activity, List<ModuleEntity> shareModules) {
        if (shareModules == null || shareModules.isEmpty()) {
            return;
        }

        List<String> shareTypes = new ArrayList<>();
        for (ModuleEntity module : shareModules) {
            shareTypes.add(module.getType());
        }

        shareManager.init(activity, shareTypes);
    }

    /**
     * Builds one entry per module type. If two modules share a type, the later one's params
     * replace the earlier one's, because HashMap.put overwrites the value.
     */
    private Map<String, JSONObject> convertToMap(List<ModuleEntity> modules) {
        Map<String, JSONObject> moduleMap = new HashMap<>();

        for (ModuleEntity module : modules) {
            moduleMap.put(module.getType(), new JSONObject(module.getParams()));
        }

        return moduleMap;
    }

    /**
     * Store builds always offer CN and GUEST. Otherwise each configured auth type is converted
     * with SignInStoreType.valueOf, so it must match a constant name exactly; valueOf throws
     * IllegalArgumentException for any other name. With no auth list, the defaults are GOOGLE,
     * APPLE and GUEST.
     */
    public void getSignInStoreTypes(LCXSDK.GetSignInStoreTypesCallback callback) {
        List<SignInStoreType> signInStoreTypeList = new ArrayList<>();

        if (DataContainer.getInstance().hasStore()) {
            signInStoreTypeList.add(SignInStoreType.CN);
            signInStoreTypeList.add(SignInStoreType.GUEST);
        } else {
            if (moduleConfig != null
                    && moduleConfig.getAuth() != null
                    && !moduleConfig.getAuth().isEmpty()
            ) {
                for (ModuleEntity module : moduleConfig.getAuth()) {
                    SignInStoreType signInStoreType = SignInStoreType.valueOf(module.getType());
                    signInStoreTypeList.add(signInStoreType);
                }
            } else {
                signInStoreTypeList.add(SignInStoreType.GOOGLE);
                signInStoreTypeList.add(SignInStoreType.APPLE);
                signInStoreTypeList.add(SignInStoreType.GUEST);
            }
        }

        // A null callback is allowed; the list is then built and dropped. A non-null callback
        // always receives a null error.
        if (callback != null) {
            callback.onComplete(null, signInStoreTypeList);
        }
    }

    public void trackAdEvent(Activity activity, String eventKey, JSONObject level) {
        adManager.trackEvent(activity, eventKey, level);
    }

    /**
     * Quit always goes to the store manager, even when no store module was detected.
     */
    public void quit(Activity activity, final FunctionalCallback<Boolean> callback) {
        storeManager.quit(activity, callback);
    }

    /**
     * GUEST sign-in completes at once with an empty token and no error, without touching any
     * manager. Other types go to the store manager when a store is present, which ignores the
     * requested type, or else to the auth manager with that type.
     */
    public void signIn(Activity activity, String signInStoreType, final FunctionalCallback2<String, LCXCommonError> callback) {
        if (signInStoreType.equals(SignInStoreType.GUEST.name())) {
            callback.onComplete("", null);
            return;
        }

        if (DataContainer.getInstance().hasStore()) {
            storeManager.signIn(activity, callback);
        } else {
            authManager.signIn(activity, signInStoreType, callback);
        }
    }

    /**
     * The store path compares only the token and the user id; the auth path also passes the
     * activity and the sign-in type.
     */
    public boolean isStoreIdTokenEqual(Activity activity, String type, String expectedStoreIdToken, String userId) {
        if (DataContainer.getInstance().hasStore()) {
            return storeManager.isStoreIdTokenEqual(expectedStoreIdToken, userId);
        }

        return authManager.isStoreIdTokenEqual(activity, type, expectedStoreIdToken, userId);
    }

    /**
     * As in signIn, the store path ignores signInStoreType.
     */
    public void signOut(Activity activity, String signInStoreType, final FunctionalCallback<LCXCommonError> callback) {
        if (DataContainer.getInstance().hasStore()) {
            storeManager.signOut(activity, callback);
        } else {
            authManager.signOut(activity, signInStoreType, callback);
        }
    }

    /**
     * Without a store this does nothing: the callback is neither registered nor invoked.
     */
    public void setSignOutListener(Activity activity, final FunctionalCallback<String> callback) {
        if (DataContainer.getInstance().hasStore()) {
            storeManager.setSignOutListener(activity, callback);
        }
    }

    /**
     * Account bind info is served only in store builds. Otherwise the callback is invoked
     * immediately with SYSTEM_ERROR and a null result.
     */
    public void getAccountBindInfo(final FunctionalCallback2<LCXCommonError, String> callback) {
        if (DataContainer.getInstance().hasStore()) {
            storeManager.getAccountBindInfo(callback);
        } else {
            callback.onComplete(
                    new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Unsupported operation"),
                    null
            );
        }
    }

    /**
     * Same rule as getAccountBindInfo: builds without a store get an immediate SYSTEM_ERROR.
     */
    public void bindAccount(Activity activity, String signInStoreType, final FunctionalCallback<LCXCommonError> callback) {
        if (DataContainer.getInstance().hasStore()) {
            storeManager.bindAccount(activity, signInStoreType, callback);
        } else {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Unsupported operation"));
        }
    }

    /**
     * Wraps the SDK callback in a FunctionalCallback so the share manager's list is handed over
     * directly.
     */
    public void getShareTypes(final LCXSDK.GetShareTypeCallback callback) {
        shareManager.getShareTypes(new FunctionalCallback<List<String>>() {
            @Override
            public void onComplete(List<String> shareTypes) {
                callback.onComplete(shareTypes);
            }
        });
    }

    public void share(
            Activity activity,
            ShareObject shareObject,
            LCXSDK.ShareResultCallback callback
    ) {
        shareManager.share(activity, shareObject, callback);
    }

    /**
     * Purchase-related calls route on the store type, not on the hasStore flag. A store type
     * accepted by PaymentType.contains goes to the payment manager; anything else goes to the
     * store manager.
     */
    public void getProductList(
            Activity activity,
            List<Product> productIdList,
            boolean isVerifyEnabled,
            final FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback
    ) {
        String storeType = CommonCapabilities.getInstance().getStoreType();
        if (PaymentType.contains(storeType)) {
            paymentManager.getProductList(activity, productIdList, isVerifyEnabled, callback);
        } else {
            storeManager.getProductList(activity, productIdList, isVerifyEnabled, callback);
        }
    }

    /**
     * Validation follows the same store-type routing as getProductList.
     */
    public boolean isProductDetailValid(Object productDetail) {
        String storeType = CommonCapabilities.getInstance().getStoreType();
        if (PaymentType.contains(storeType)) {
            return paymentManager.isProductDetailValid(productDetail);
        }

        return storeManager.isProductDetailValid(productDetail);
    }

    /**
     * payload and isSubscription reach only the payment manager; the store manager's purchase call
     * does not take them.
     */
    public void purchase(
            Activity activity,
            String chargeId,
            String payload,
            boolean isSubscription,
            Product productId,
            String providerSource,
            final FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback
    ) {
        String storeType = CommonCapabilities.getInstance().getStoreType();
        if (PaymentType.contains(storeType)) {
            paymentManager.purchase(activity, chargeId, payload, isSubscription, productId, providerSource, callback);
        } else {
            storeManager.purchase(activity, chargeId, productId, providerSource, callback);
        }
    }

    /**
     * Both managers receive identical arguments; only the target differs.
     */
    public void finishPurchaseTransaction(
            Activity activity,
            boolean isSubscription,
            String purchaseId,
            String chargeId,
            List<String> productIdList,
            FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback
    ) {
        String storeType = CommonCapabilities.getInstance().getStoreType();
        if (PaymentType.contains(storeType)) {
            paymentManager.finishPurchaseTransaction(activity, isSubscription, purchaseId, chargeId, productIdList, callback);
        } else {
            storeManager.finishPurchaseTransaction(activity, isSubscription, purchaseId, chargeId, productIdList, callback);
        }
    }

    public void getIncompletePurchases(
            Activity activity,
            boolean isSubscription,
            final FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback
    ) {
        String storeType = CommonCapabilities.getInstance().getStoreType();
        if (PaymentType.contains(storeType)) {
            paymentManager.getIncompletePurchases(activity, isSubscription, callback);
        } else {
            storeManager.getIncompletePurchases(activity, isSubscription, callback);
        }
    }

    /**
     * Subscription info follows the same store-type routing as the other purchase calls.
     */
    public void getSubscriptionInfo(
            Activity activity,
            FunctionalCallback2<LCXCommonError, String> callback
    ) {
        String storeType = CommonCapabilities.getInstance().getStoreType();
        if (PaymentType.contains(storeType)) {
            paymentManager.getSubscriptionInfo(activity, callback);
        } else {
            storeManager.getSubscriptionInfo(activity, callback);
        }
    }

    /**
     * Role-info events go to the store manager, and create-role events among them are also tracked
     * as ad events. Every other event is tracked as an ad event under its own name.
     */
    public void putInGameUserInfo(Activity activity, InGameUserInfo inGameUserInfo) {
        try {
            if (inGameUserInfo.isRoleInfoEvent()) {
                storeManager.putInGameUserInfo(activity, inGameUserInfo);

                if (inGameUserInfo.isCreateRoleEvent()) {
                    // Example: a role-info event that is also a create-role event reaches the
                    // store manager first and is then tracked as ad event create_role with its
                    // payload.
                    adManager.trackEvent(activity, "create_role", new JSONObject(inGameUserInfo.getPayload()));
                }
            } else {
                adManager.trackEvent(activity, inGameUserInfo.getEventName(), new JSONObject(inGameUserInfo.getPayload()));
            }
        } catch (JSONException e) {
            LCXLog.i("putInGameUserInfo failed, message: " + e.getMessage());
        }
    }

    /**
     * Menu bar, achievements and quit go to the store manager unconditionally, unlike the user
     * center, which checks for a store.
     */
    public void showMenuBar(Activity activity, MenuBarPosition position) {
        storeManager.showMenuBar(activity, position);
    }

    public void hideMenuBar(Activity activity) {
        storeManager.hideMenuBar(activity);
    }

    /**
     * The user center follows the hasStore flag: the store manager when a store is present, the
     * auth manager otherwise.
     */
    public void showUserCenter(Activity activity) {
        if (DataContainer.getInstance().hasStore()) {
            storeManager.showUserCenter(activity);
        } else {
            authManager.showUserCenter(activity);
        }
    }

    /**
     * Code scanning and log toggling apply only to store builds and are silently ignored
     * otherwise.
     */
    public void scanCode(Activity activity) {
        if (DataContainer.getInstance().hasStore()) {
            storeManager.scanCode(activity);
        }
    }

    public void setLogEnable(boolean isEnable) {
        if (DataContainer.getInstance().hasStore()) {
            storeManager.setLogEnable(isEnable);
        }
    }

    public void showAchievements(Activity activity, int requestCode) {
        storeManager.showAchievements(activity, requestCode);
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        storeManager.unlockAchievement(activity, achievementId);
    }

    public void achievementIncrement(Activity activity, String achievementId, int steps) {
        storeManager.achievementIncrement(activity, achievementId, steps);
    }

    /**
     * Each lifecycle callback reaches the ad, auth, payment, push, store and share managers in
     * that order, whether or not init configured them. The log and anti-fraud managers are not
     * notified.
     */
    public void onCreate(Activity activity) {
        adManager.onCreate(activity);
        authManager.onCreate(activity);
        paymentManager.onCreate(activity);
        pushManager.onCreate(activity);
        storeManager.onCreate(activity);
        shareManager.onCreate(activity);
    }

    public void onStart(Activity activity) {
        adManager.onStart(activity);
        authManager.onStart(activity);
        paymentManager.onStart(activity);
        pushManager.onStart(activity);
        storeManager.onStart(activity);
        shareManager.onStart(activity);
    }

    public void onRestart(Activity activity) {
        adManager.onRestart(activity);
        authManager.onRestart(activity);
        paymentManager.onRestart(activity);
        pushManager.onRestart(activity);
        storeManager.onRestart(activity);
        shareManager.onRestart(activity);
    }

    public void onResume(Activity activity) {
        adManager.onResume(activity);
        authManager.onResume(activity);
        paymentManager.onResume(activity);
        pushManager.onResume(activity);
        storeManager.onResume(activity);
        shareManager.onResume(activity);
    }

    public void onPause(Activity activity) {
        adManager.onPause(activity);
        authManager.onPause(activity);
        paymentManager.onPause(activity);
        pushManager.onPause(activity);
        storeManager.onPause(activity);
        shareManager.onPause(activity);
    }

    public void onStop(Activity activity) {
        adManager.onStop(activity);
        authManager.onStop(activity);
        paymentManager.onStop(activity);
        pushManager.onStop(activity);
        storeManager.onStop(activity);
        shareManager.onStop(activity);
    }

    /**
     * The log manager is released here, between the store and share managers; this is the only
     * lifecycle callback that touches it.
     */
    public void onDestroy(Activity activity) {
        adManager.onDestroy(activity);
        authManager.onDestroy(activity);
        paymentManager.onDestroy(activity);
        pushManager.onDestroy(activity);
        storeManager.onDestroy(activity);
        logManager.release();
        shareManager.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        adManager.onNewIntent(activity, intent);
        authManager.onNewIntent(activity, intent);
        paymentManager.onNewIntent(activity, intent);
        pushManager.onNewIntent(activity, intent);
        storeManager.onNewIntent(activity, intent);
        shareManager.onNewIntent(activity, intent);
    }

    /**
     * Every manager sees every activity result, so each must ignore request codes it did not
     * issue.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        adManager.onActivityResult(activity, requestCode, resultCode, data);
        authManager.onActivityResult(activity, requestCode, resultCode, data);
        paymentManager.onActivityResult(activity, requestCode, resultCode, data);
        pushManager.onActivityResult(activity, requestCode, resultCode, data);
        storeManager.onActivityResult(activity, requestCode, resultCode, data);
        shareManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        adManager.onConfigurationChanged(activity, newConfig);
        authManager.onConfigurationChanged(activity, newConfig);
        paymentManager.onConfigurationChanged(activity, newConfig);
        pushManager.onConfigurationChanged(activity, newConfig);
        storeManager.onConfigurationChanged(activity, newConfig);
        shareManager.onConfigurationChanged(activity, newConfig);
    }

    /**
     * Permission results are broadcast the same way, in the same manager order.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        adManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        authManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        paymentManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        pushManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        storeManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        shareManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

}
