/*
 * Exposes the SDK to the game as one static facade: each public method checks shared state, then
 * hands the work to internal singletons and wraps the game's callback in an adapter. Session flags
 * and the signed-in user live in SessionManager, server calls go through RequestDispatcher, and
 * the pluggable ad, auth, payment, push, store and share modules are reached through EventTracker.
 * init or initAndSignIn must run first; they post to the main looper, create the AgeLimitState
 * kept in sdkInternal and register the game's EventHandler. The lifecycle methods (onStart through
 * onConfigurationChanged) are meant to be called from the host activity's callbacks, and each one
 * fans out to every loaded module. onDestroy tears the shared state down and ends by exiting the
 * app.
 */
package com.bellefen.fcsdk.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessenger;
import com.bellefen.fcsdk.sdk.common.db.DBFetcher;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.AdInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.AuthInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.LogInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.PaymentInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.PushInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.ShareInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.SDKVersion;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;
import com.bellefen.fcsdk.sdk.common.libs.http.FCDnsResolver;
import com.bellefen.fcsdk.sdk.common.permission.MediaPermissionType;
import com.bellefen.fcsdk.sdk.common.permission.PermissionUtils;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.widgets.FCPermissionInfoBaseDialog;
import com.bellefen.fcsdk.sdk.common.widgets.PermissionInfoDefaultDialog;
import com.bellefen.fcsdk.sdk.internal.EventHandlerProxy;
import com.bellefen.fcsdk.sdk.internal.FacebookFriendsHelper;
import com.bellefen.fcsdk.sdk.internal.SubscriptionRecordCallbackAdapter;
import com.bellefen.fcsdk.sdk.internal.AnnouncementDialogs;
import com.bellefen.fcsdk.sdk.internal.CsHelper;
import com.bellefen.fcsdk.sdk.internal.RetryIncompleteSubscriptionsCallback;
import com.bellefen.fcsdk.sdk.internal.StoreQuitHelper;
import com.bellefen.fcsdk.sdk.internal.common.ui.browser.FCSDKWebBrowserActivity;
import com.bellefen.fcsdk.sdk.internal.core.extras.notification.receiver.AlarmReceiver;
import com.bellefen.fcsdk.sdk.internal.DialogHelper;
import com.bellefen.fcsdk.sdk.internal.SessionManager;
import com.bellefen.fcsdk.sdk.internal.RecoverSubscriptionsCallbackAdapter;
import com.bellefen.fcsdk.sdk.internal.AuthProviderRegistry;
import com.bellefen.fcsdk.sdk.internal.SignInManager;
import com.bellefen.fcsdk.sdk.internal.PaymentProviderLoader;
import com.bellefen.fcsdk.sdk.internal.WalletBalanceCallbackAdapter;
import com.bellefen.fcsdk.sdk.internal.SignInStoreTypesCallback;
import com.bellefen.fcsdk.sdk.internal.UpdateDialog;
import com.bellefen.fcsdk.sdk.internal.UserBalanceCallback;
import com.bellefen.fcsdk.sdk.internal.SummaryCallbackAdapter;
import com.bellefen.fcsdk.sdk.internal.HeartbeatTask;
import com.bellefen.fcsdk.sdk.internal.AdEventDispatcher;
import com.bellefen.fcsdk.sdk.internal.IdTokenCallbackWrapper;
import com.bellefen.fcsdk.sdk.internal.DebugToolDialog;
import com.bellefen.fcsdk.sdk.internal.AnalyticsPermissionCallback;
import com.bellefen.fcsdk.sdk.internal.LinkStoreAccountCallback;
import com.bellefen.fcsdk.sdk.internal.AgeLimitState;
import com.bellefen.fcsdk.sdk.internal.PutAnalyticsPermissionCallbackAdapter;
import com.bellefen.fcsdk.sdk.internal.HasAnyLinkStateCallback;
import com.bellefen.fcsdk.sdk.internal.CredentialSuggestionHandler;
import com.bellefen.fcsdk.sdk.internal.GovernmentPolicyManager;
import com.bellefen.fcsdk.sdk.internal.IncompletePurchasesCallback;
import com.bellefen.fcsdk.sdk.internal.AndroidUtils;
import com.bellefen.fcsdk.sdk.internal.IncompletePurchasesCallback2;
import com.bellefen.fcsdk.sdk.internal.AccountTransferSignInCallback;
import com.bellefen.fcsdk.sdk.internal.DebugTool;
import com.bellefen.fcsdk.sdk.internal.IncompletePurchasesCallback3;
import com.bellefen.fcsdk.sdk.internal.ProductRepository;
import com.bellefen.fcsdk.sdk.internal.PutInGameUserInfoCallbackAdapter;
import com.bellefen.fcsdk.sdk.internal.ServiceHub;
import com.bellefen.fcsdk.sdk.internal.LocalStorage;
import com.bellefen.fcsdk.sdk.internal.EventTracker;
import com.bellefen.fcsdk.sdk.internal.InternalSDKError;
import com.bellefen.fcsdk.sdk.internal.LocalNotificationManager;
import com.bellefen.fcsdk.sdk.internal.SubscriptionProductsCallback2;
import com.bellefen.fcsdk.sdk.internal.PushProviderLoader;
import com.bellefen.fcsdk.sdk.internal.DialogView;
import com.bellefen.fcsdk.sdk.internal.ShareProviderFactory;
import com.bellefen.fcsdk.sdk.internal.RequestDispatcher;
import com.bellefen.fcsdk.sdk.internal.AgreementDialog3;
import com.bellefen.fcsdk.sdk.internal.DeleteUserCallback;
import com.bellefen.fcsdk.sdk.internal.ErrorLogger2;
import com.bellefen.fcsdk.sdk.internal.BackInvokedCallback;
import com.bellefen.fcsdk.sdk.internal.ProductListCallback;
import com.bellefen.fcsdk.sdk.internal.AgreementManager;
import com.bellefen.fcsdk.sdk.internal.AlarmScheduler;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ModuleEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.notification.LocalNotificationEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only two static fields, onWebPageCallback and sdkInternal; all other state read or written
 * here lives in singletons such as SessionManager, EventTracker, ServiceHub, CsHelper and
 * LocalStorage, so calls from different threads share it without any locking in this class.
 */
public class FCSDK {

    /**
     * Handed unchanged to EventTracker.shareOnMainThread by share, so when and on which thread it
     * runs is decided there.
     */
    public interface ShareResultCallback {

        /**
         * Invoked when a result of share is complete.
         *
         * @param error  The result of the share, if successful error will be null.
         * @param result The data returned from the share operation.
         */
        void onComplete(FCSDKError error, String result);

    }

    /**
     * Never reaches PermissionUtils directly: the register methods wrap it in
     * RegisterPermissionAdapter and requestPermission wraps it in RequestPermissionAdapter, and
     * the adapter turns the permission result into the list of denied names.
     */
    public interface OnRequestPermissionCallback {
        /**
         * Called when result of requesting permissions is acquired in android
         *
         * @param deniedPermissions The denied permissions in the requested.
         */
        void onRegisterPermissionsComplete(String... deniedPermissions);
    }

    /**
     * Used only by the two-argument onBackPressed, which relays StoreQuitHelper's boolean and
     * drops it when no listener is given.
     */
    public interface OnQuitListener {
        /**
         * Invoked when a result of quit game is complete
         *
         * @param isQuit whether the game quits
         */
        void onQuitComplete(boolean isQuit);
    }

    /**
     * On the not-signed-in path getIdToken reports SIGN_IN_REQUIRED with a null idToken, so a
     * non-null error always means the token is null there.
     */
    public interface GetIdTokenCallback {

        /**
         * Called when a result of getting finished .
         *
         * @param error   The result of the getting, if successful error will be null.
         * @param idToken The id token returned by FC SDK server.
         */
        void onComplete(FCSDKError error, String idToken);

    }

    /**
     * Fetch current user account's identity token.
     */
    public static void getIdToken(GetIdTokenCallback callback) {
        // Fails at once, on the caller's thread, when no user is signed in; otherwise the token
        // request runs asynchronously and IdTokenCallbackWrapper, which also receives the sign-in
        // manager, delivers the result. The callback must not be null, since the failure path
        // calls it without a check. openWebPage relies on this method to refresh the token before
        // building the page URL.
        FCLog.i("Fetching user id token.");
        SignInManager signInManager = ServiceHub.getInstance().signInManager;
        if (!SessionManager.getInstance().isSignedIn()) {
            InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
            FCLog.e("Getting id token failed: " + error);
            callback.onComplete(error, null);
            return;
        }
        // The request is scoped to the session's current user id, so a purchase or retry call that
        // earlier called setUserId changes which user this asks for.
        String userId = SessionManager.getInstance().getUserId();
        RequestDispatcher.getInstance().getIdToken(userId, new IdTokenCallbackWrapper(signInManager, callback));
    }

    /**
     * Passed straight to EventTracker.getFriendListOnMainThread by getFriendsList; this class
     * never calls it itself.
     */
    public interface OnGetFriendCallback {
        /**
         * Callback function to be called when receiving a response for getting friend list after calling
         * {@link #getFriendsList(Activity, boolean, OnGetFriendCallback)}.
         *
         * @param error   The error of get friend list request, if successful error will be null.
         * @param user    The facebook user information.
         * @param friends The information of friends.
         */
        void onComplete(FCSDKError error, FacebookUser user, List<FacebookUser> friends);
    }

    /**
     * Handed to LocalNotificationManager.validateAndAddNotification, which decides whether it
     * reports a validation error.
     */
    public interface OnLocalNotificationCallback {
        void onComplete(FCSDKError error);
    }

    /**
     * Interface definition of a callback to be invoked when deleting the user is finished.
     */
    public interface DeleteUserResultCallback {

        /**
         * Callback function to be called when receiving a response after calling
         * {@link #deleteUser(Activity, DeleteUserResultCallback)}.
         *
         * @param error If the process failed, this will not be null.
         *              Different error types defined as code, refer to error definitions for details.
         */
        void onComplete(FCSDKError error);
    }

    /**
     * Interface definition of a callback to be invoked when the customer service state is updated.
     */
    public interface CustomerServiceListener {

        /**
         * The listener is wrapped in CustomerServiceListenerHolder and stored on CsHelper by
         * setCustomerServiceListener, which also starts the polling that onStart, onStop and
         * onDestroy later resume or stop.
         */
        void onUpdate(int unreadCount);
    }

    /**
     * Invoked when product information is returned
     */
    public interface GetProductListCallback {

        /**
         * Invoked when a result of querying products is complete.
         *
         * @param error       result of the operation, if successful error will be null.
         * @param productList The final list of Products displayed in the application
         */
        void onComplete(FCSDKError error, List<Product> productList);
    }

    /**
     * Interface definition of a callback to be invoked when a purchase is finished.
     */
    public interface PurchaseResultCallback {

        /**
         * Callback function to be called when receiving a response after calling
         * {@link #purchase(Activity, Product, String, String, PurchaseResultCallback)}.
         *
         * @param error If the purchase failed, this will not be null.
         *              Different error types defined as code, refer to error definitions for details.
         */
        void onComplete(FCSDKError error);
    }

    /**
     * Callback function to be called when receiving a response after calling
     * {@link #getWalletBalance(GetWalletBalanceCallback)}.
     */
    public interface GetWalletBalanceCallback {
        /**
         * Callback method that is meant to inform client about wallet balance fetching result.
         *
         * @param error             If the process failed, it will not be null.
         *                          Different error types defined as code, refer to error definitions for details.
         * @param current_user_info Wallet balance info.
         */
        void onComplete(FCSDKError error, List<WalletBalance> current_user_info);
    }

    /**
     * Callback function to be called when receiving a response after calling
     * {@link #getUserBalance(long, String, GetUserBalanceCallback)}.
     */
    public interface GetUserBalanceCallback {
        /**
         * Callback method that is meant to inform client about user balance fetching result.
         *
         * @param error         If the process failed, it will not be null.
         * @param current_bills The balance records of the user.
         */
        void onComplete(FCSDKError error, List<UserBalance> current_bills);
    }

    /**
     * Callback function to be called when receiving a response after calling
     * {@link #getPurchaseSummary(long, long, GetPurchaseSummaryCallback)}.
     */
    public interface GetPurchaseSummaryCallback {
        /**
         * Callback method that is meant to inform client about purchase summary fetching result.
         *
         * @param error              If the process failed, it will not be null.
         * @param current_user_info  Aggregated purchase info.
         */
        void onComplete(FCSDKError error, List<PurchaseSummary> current_user_info);
    }

    /**
     * Callback function to be called when receiving a response after calling
     * {@link #getSubscriptionProductList(Activity, GetSubscriptionProductListCallback)}.
     */
    public interface GetSubscriptionProductListCallback {
        /**
         * Callback method that is meant to inform client about subscription product querying result.
         *
         * @param error       If the process failed, it will not be null.
         *                    Different error types defined as code
         * @param productList A list of subscription products.
         */
        void onComplete(FCSDKError error, List<Product> productList);
    }

    /**
     * Interface definition of a callback to be invoked when a subscription is finished.
     */
    public interface SubscribeResultCallback {

        /**
         * Callback function to be called when receiving a response after calling
         * {@link #subscribe(Activity, Product, String, SubscribeResultCallback)}.
         *
         * @param error If the subscription failed, this will not be null.
         *              Different error types defined as code, refer to error definitions for details.
         */
        void onComplete(FCSDKError error);
    }

    /**
     * Callback function to be called when receiving a response after calling
     * {@link #getSubscriptionRecords(GetSubscriptionRecordCallback)}.
     */
    public interface GetSubscriptionRecordCallback {

        /**
         * Callback method that is meant to inform client about subscription info querying result.
         *
         * @param error       If the process failed, it will not be null.
         *                    Different error types defined as code, refer to error definitions for details.
         * @param productList A list of subscription records.
         */
        void onComplete(FCSDKError error, List<SubscriptionRecord> productList);
    }

    /**
     * Callback function to be called when receiving a response after calling
     * {@link #getIncompleteSubscriptions(Activity, GetIncompleteSubscriptionsCallback)}.
     */
    public interface GetIncompleteSubscriptionsCallback {
        /**
         * Reached through IncompleteSubscriptionsAdapter, fed by
         * EventTracker.getIncompletePurchases called with the subscription flag set to true.
         */
        void onComplete(FCSDKError error, List<PurchaseTransaction> transactionsBeans);
    }

    /**
     * Wrapped in RetryIncompleteSubscriptionsCallback together with the product repository and
     * activity, then driven by the incomplete-subscription query.
     */
    public interface RetryIncompleteSubscriptionsResultCallback {
        /**
         * Callback method that is meant to inform client about fetching result.
         *
         * @param error          If the process failed, it will not be null.
         *                       If error is null, it means the verification is successful.
         * @param purchaseResult The result of the retried purchases.
         */
        void onComplete(FCSDKError error, PurchaseResult purchaseResult);
    }

    /**
     * Wrapped in RecoverSubscriptionsCallbackAdapter; recoverSubscriptions returns before any
     * query when this callback is null.
     */
    public interface RecoverSubscriptionsResultCallback {
        /**
         * Callback method that is meant to inform client about fetching result.
         *
         * @param error    If the process failed, it will not be null.
         *                 Different error types defined as code, refer to error definitions for details.
         * @param products A list of validated subscriptions.
         */
        void onComplete(FCSDKError error, List<SubscriptionStoreProduct> products);
    }

    /**
     * Has no error parameter because getShareTypes builds its list synchronously and always
     * completes.
     */
    public interface GetShareTypeCallback {

        /**
         * Invoked when getting share types is finished
         *
         * @param shareTypeNameList share type list.
         */
        void onComplete(List<String> shareTypeNameList);
    }

    /**
     * Reached through IncompletePurchasesAdapter, fed by EventTracker.getIncompletePurchases
     * called with the subscription flag set to false.
     */
    public interface GetIncompletePurchasesCallback {
        void onComplete(FCSDKError error, List<PurchaseTransaction> transactionsBeans);
    }

    /**
     * Wrapped in IncompletePurchasesCallback3, which IncompletePurchasesCallback2 drives once the
     * incomplete purchases have been fetched.
     */
    public interface RetryIncompletePurchasesCallback {
        /**
         * Callback method that is meant to inform client about fetching result.
         *
         * @param error          If the process failed, it will not be null.
         *                       If error is null, it means the verification is successful.
         * @param purchaseResult The result of the retried purchases.
         */
        void onComplete(FCSDKError error, PurchaseResult purchaseResult);
    }

    /**
     * Delivered through AnalyticsPermissionCallback; getAnalyticsPermission performs no sign-in
     * check of its own.
     */
    public interface GetAnalyticsPermissionResultCallback {
        void onComplete(FCSDKError error, boolean result);
    }

    /**
     * Delivered through PutAnalyticsPermissionCallbackAdapter after the permitted flag is sent.
     */
    public interface PutAnalyticsPermissionResultCallback {
        void onComplete(FCSDKError error);
    }

    /**
     * Outside the mainland region getAccountBindInfo answers at once with SYSTEM_ERROR and a null
     * list, passed through AccountBindInfoAdapter.
     */
    public interface GetAccountBindInfoCallback {
        void onComplete(FCSDKError error, List<FCSDKAccountBindInfo> bindInfoList);
    }

    /**
     * May be null: putInGameUserInfo checks it before completing directly and passes it to
     * PutInGameUserInfoCallbackAdapter otherwise.
     */
    public interface PutInGameUserInfoResultCallback {

        /**
         * Callback function call when data reporting is complete.
         *
         * @param error putInGameUserInfo error.
         *              Different error types defined as code, refer to error definitions for details.
         */
        void onComplete(FCSDKError error);
    }

    /**
     * Passed to the sign-in manager by getInGameUserInfo, which performs no sign-in check in this
     * class.
     */
    public interface GetInGameUserInfoResultCallback {

        /**
         * Callback function call when data querying is complete.
         *
         * @param error        getInGameUserInfo error.
         *                     Different error types defined as code, refer to error definitions for details.
         * @param infoListData A list of game user info.
         */
        void onComplete(FCSDKError error, List<InGameUserInfo> infoListData);
    }

    /**
     * An internal class shares this simple name; inside FCSDK the nested interface takes
     * precedence, which is why registerAccountTransferCredential writes the internal one with its
     * full package name.
     */
    public interface AccountTransferCallback {
        void onComplete(FCSDKError error, FCSDKUser user);
    }

    /**
     * bindAccount turns the common error it receives into an InternalSDKError before calling this,
     * keeping the message and the inner error.
     */
    public interface BindAccountCallback {
        void onComplete(FCSDKError error);
    }

    /**
     * linkAccount calls this only when it is non-null; a null callback makes the whole link
     * request a no-op.
     */
    public interface LinkAccountCallback {
        void onComplete(FCSDKError error);
    }

    /**
     * The failure paths report false together with the error, so hasOtherAccount is meaningful
     * only when error is null.
     */
    public interface HasAnyLinkAccountCallback {
        void onComplete(FCSDKError error, boolean hasOtherAccount);
    }

    /**
     * Wrapped in CredentialSuggestionHandler; a null callback means no request is sent at all.
     */
    public interface CredentialSuggestionCallback {
        void onComplete(FCSDKError error, FCSDKAccountTransfer fcSdkAccountTransfer);
    }

    /**
     * Wrapped in the internal AccountTransferCallback together with the password that was
     * registered.
     */
    public interface RegisterAccountTransferCredentialCallback {
        void onComplete(FCSDKError error, FCSDKAccountTransfer fcSdkAccountTransfer, long expireTimeMs);
    }

    /**
     * getSignInStoreTypes always passes a null error here; the list depends on region and module
     * configuration.
     */
    public interface GetSignInStoreTypesCallback {

        /**
         * Callback function to be called when receiving a response for getting sign in store types.
         *
         * @param signInStoreTypeList The list of store types the user can sign in with.
         */
        void onComplete(FCSDKError error, List<SignInStoreType> signInStoreTypeList);
    }

    /**
     * Kept in the static onWebPageCallback field by the callback-taking openWebPage overloads, so
     * only one page callback exists at a time and opening a second page replaces the first one's.
     */
    public interface OnWebPageCallback {

        /**
         * Callback with payload
         *
         * @param action  action defines
         * @param payload custom data with json format
         */
        void onComplete(String action, String payload);

        /**
         * sdk close the web page
         */
        void close();
    }

    /**
     * Every role field defaults to an empty string, so openWebPage adds it to the URL as an empty
     * query parameter; only a field set to null is left out by launchWebPage. The nested WebConfig
     * defaults to landscape with the bottom bar shown.
     */
    public static class FCGameUserInfo {

        /**
         * WebView config defines
         */
        static public class WebConfig {
            //web browser landscape, true: landscape, false: portrait
            public boolean isLandscape = true;
            //web browser show bottom bar
            public boolean isShowBottomBar = true;
        }

        /**
         * user role id.
         */
        public String roleId = "";

        /**
         * user role name
         */
        public String roleName = "";

        /**
         * role level
         */
        public String roleLevel = "";

        /**
         * create role time.
         */
        public String createRoleTime = "";

        /**
         * current server id.
         */
        public String serverId = "";

        /**
         * current server name.
         */
        public String serverName = "";

        /**
         * vip level
         */
        public String vip = "";

        /**
         * extra info
         */
        public String extra = "";

        /**
         * Web page configuration
         */
        public WebConfig webConfig = new WebConfig();
    }

    /**
     * Stored on EventHandlerProxy.instance.handler by init and initAndSignIn; a call rejected
     * because initialization is in progress or done does not replace the stored handler.
     */
    public interface EventHandler {

        /**
         * Callback function to be called when receiving a response for initialization after calling {@link #init(Activity, EventHandler)}.
         *
         * @param error If initializing process failed, this will not be null. Different error types defined as code,
         *              refer to error definitions for details.
         */
        void onInitComplete(FCSDKError error, FCSDKInitializer cfsdkInitializer);

        void onSignInComplete(FCSDKError error, FCSDKUser cfsdkUser);

        void onSignOutComplete(String signOutType);

        void onAutoRestorePurchases(FCSDKError error, PurchaseResult purchaseResult);

        void onAnnouncement(FCSDKAnnouncement cfsdkAnnouncement);

        void onUpdate(FCSDKUpdater cfsdkUpdater);

        void onActivation(FCSDKActivation cfsdkActivation);

        void onRemoteMessage(String title, String msg);
    }

    /**
     * Callback of the currently opened web page.
     */
    public static OnWebPageCallback onWebPageCallback;

    /**
     * Created lazily by the first init or initAndSignIn task with that call's activity; later init
     * calls reuse it, so the activity captured first stays in use. The announcement, update and
     * lifecycle sign-in methods throw IllegalStateException while it is null.
     */
    private static AgeLimitState sdkInternal;

    /**
     * Initializes the SDK.
     *
     * @param activity The Activity to complete data initialization.
     * @param handler  The handler to accept different callback result notifications.
     */
    @Deprecated
    public static void init(final Activity activity, final EventHandler handler) {
        // The body is posted to the main looper, so init returns before any of it runs and the
        // in-progress and initialized checks are always evaluated on the main thread, in posting
        // order.
        final Handler sdkThreadHandler = new Handler(Looper.getMainLooper());
        sdkThreadHandler.post(() -> {
            // Set before the guards below, so even a call that is then rejected marks the init as
            // requested; initAndSignIn never sets this flag.
            SessionManager.getInstance().initRequested = true;
            FCLog.i("Start init SDK.");
            // A second call while the first is still running is only logged and dropped; its
            // handler is not stored and it never receives onInitComplete.
            if (SessionManager.getInstance().initInProgress) {
                FCLog.e("SDK initialization is in progress.");
                return;
            }

            if (SessionManager.getInstance().initialized) {
                FCLog.e("SDK has already been initialized.");
                return;
            }

            // Debug mode and the cloud messenger are set up with this call's activity before
            // anything else, so they exist even if AgeLimitState was already created by an earlier
            // call with another activity.
            DebugTool.initDebugMode(activity);
            CloudMessenger.getInstance().init(activity);
            // Raised before initialize runs so any init call posted in the meantime is turned away
            // by the check above; the handler is stored before initialize so results routed
            // through EventHandlerProxy have a receiver.
            SessionManager.getInstance().initInProgress = true;
            EventHandlerProxy.instance.handler = handler;
            if (null == sdkInternal) {
                sdkInternal = new AgeLimitState(activity);
            }
            // The only step that differs from initAndSignIn is this flag: plain init passes true
            // and initAndSignIn passes false.
            sdkInternal.initialize(true);
        });
    }

    /**
     * Initializes the SDK and signs in.
     */
    public static void initAndSignIn(final Activity activity, final EventHandler handler) {
        // Same posted sequence as init, except initRequested is left untouched and initialize is
        // called with false.
        final Handler sdkThreadHandler = new Handler(Looper.getMainLooper());
        sdkThreadHandler.post(() -> {
            FCLog.i("Start init and sign-in.");
            if (SessionManager.getInstance().initInProgress) {
                FCLog.e("SDK initialization is in progress.");
                return;
            }

            if (SessionManager.getInstance().initialized) {
                FCLog.e("SDK has already been initialized.");
                return;
            }

            DebugTool.initDebugMode(activity);
            CloudMessenger.getInstance().init(activity);
            SessionManager.getInstance().initInProgress = true;
            EventHandlerProxy.instance.handler = handler;
            if (null == sdkInternal) {
                sdkInternal = new AgeLimitState(activity);
            }
            // Passing false is what distinguishes this entry point from init, which passes true.
            sdkInternal.initialize(false);
        });
    }

    /**
     * Sets the dialog used to describe requested permissions.
     */
    public static void initPermissionDescriptionDialog(final FCPermissionInfoBaseDialog dialog) {
        // Applied in a posted task, so a permission request made on the main thread in the same
        // turn still uses the previously set dialog.
        final Handler sdkThreadHandler = new Handler(Looper.getMainLooper());
        sdkThreadHandler.post(() -> {
            FCLog.i("Init permission desc dialog");
            PermissionUtils.setPermissionInfoDialog(dialog);
        });
    }

    /**
     * Sets the default dialog used to describe requested permissions with the given texts.
     */
    public static void initPermissionDescriptionDialog(Activity activity, String titleText, String descriptionText,
                                                       String confirmText, String cancelText) {
        final Handler sdkThreadHandler = new Handler(Looper.getMainLooper());
        // The default dialog is created inside the posted task, so its construction happens on the
        // main thread with the given activity and texts.
        sdkThreadHandler.post(() -> {
            FCLog.i("Init permission desc dialog");
            PermissionUtils.setPermissionInfoDialog(
                    PermissionInfoDefaultDialog.create(activity, titleText, descriptionText, confirmText, cancelText));
        });
    }

    /**
     * Check the pre sign-in announcement of the current game.
     *
     * @return whether an announcement is shown
     */
    public static boolean checkPreSignInAnnouncement() {
        // Throws rather than reporting an error; because init only posts its work, calling this in
        // the same main-thread turn as the first init still finds sdkInternal null and throws.
        FCLog.i("Checking pre sign-in announcement.");
        if (null == sdkInternal) {
            FCLog.e("FC SDK has not been initialized!");
            throw new IllegalStateException("FC SDK has not been initialized!");
        }

        return sdkInternal.checkPreSignInAnnouncement();
    }

    /**
     * Check whether new version of the current game is available or not
     *
     * @return whether an update is shown
     */
    public static boolean checkUpdate() {
        // Same precondition as the announcement check: sdkInternal must exist, otherwise
        // IllegalStateException is thrown synchronously.
        FCLog.i("Checking for updates.");
        if (null == sdkInternal) {
            FCLog.e("FC SDK has not been initialized!");
            throw new IllegalStateException("FC SDK has not been initialized!");
        }

        return sdkInternal.checkUpdate();
    }

    /**
     * Check the post sign-in announcement of the current game.
     */
    public static void checkPostSignInAnnouncement() {
        // Returns nothing; any result is handled inside sdkInternal, but the same not-initialized
        // exception applies.
        FCLog.i("Checking post sign-in announcement.");
        if (null == sdkInternal) {
            FCLog.e("FC SDK has not been initialized!");
            throw new IllegalStateException("FC SDK has not been initialized!");
        }

        sdkInternal.checkPostSignInAnnouncement();
    }

    /**
     * Signs in with the last used store type, or with the available store types if there is none.
     */
    public static void lifecycleSignIn() {
        // Uses sdkInternal's activity, not one from the caller, so the sign-in runs against the
        // activity captured by the first init.
        FCLog.i("Start lifecycle sign-in.");
        if (null == sdkInternal) {
            FCLog.e("FC SDK has not been initialized!");
            throw new IllegalStateException("FC SDK has not been initialized!");
        }

        // A non-empty stored type signs in with it directly; a null or empty one falls back to
        // fetching the available types, and SignInStoreTypesCallback, given sdkInternal, chooses
        // from that list.
        String lastSignInStoreType = LocalStorage.getInstance().getStoredStoreType();
        if (!TextUtils.isEmpty(lastSignInStoreType)) {
            ServiceHub.getInstance().signInManager.signIn(sdkInternal.activity, lastSignInStoreType);
        } else {
            FCSDK.getSignInStoreTypes(new SignInStoreTypesCallback(sdkInternal));
        }
    }

    /**
     * Starts signing in with the given store type.
     *
     * @param activity   The activity where the sign-in starts.
     * @param moduleType The store type to sign in with.
     */
    public static void signIn(final Activity activity, final SignInStoreType moduleType) {
        // Posted to the main looper; the store type is passed as its detail string, the same form
        // lifecycleSignIn reads back from LocalStorage. A null moduleType throws inside the posted
        // task, not in the caller.
        final Handler sdkThreadHandler = new Handler(Looper.getMainLooper());
        sdkThreadHandler.post(() -> {
            FCLog.i("Start signing in.");
            ServiceHub.getInstance().signInManager.signIn(activity, moduleType.getDetail());
        });
    }

    /**
     * Signs the current user out.
     */
    public static void signOut(Activity activity) {
        // Runs on the caller's thread, unlike signIn, which posts its work to the main looper.
        FCLog.i("Signing out.");
        ServiceHub.getInstance().signInManager.signOut(activity);
    }

    public static void getAccountTransferCredentialSuggestion(CredentialSuggestionCallback callback) {
        // A null callback returns before any request, so nothing is fetched or logged beyond the
        // first line.
        FCLog.i("Fetching account transfer credential.");
        if (callback == null) {
            return;
        }
        RequestDispatcher.getInstance().fetchCredentialSuggestion(new CredentialSuggestionHandler(callback));
    }

    public static void registerAccountTransferCredential(String accountTransferUserId, String accountTransferPassword, RegisterAccountTransferCredentialCallback callback) {
        FCLog.i("Registering account transfer credential.");
        // A null callback returns before the registration request is sent, so the credential is
        // not registered at all.
        if (callback == null) {
            return;
        }
        // The password goes both to the request and to the callback wrapper, which needs it when
        // building the result it reports.
        RequestDispatcher.getInstance().registerAccountTransferCredential(accountTransferUserId, accountTransferPassword,
                new com.bellefen.fcsdk.sdk.internal.AccountTransferCallback(callback, accountTransferPassword));
    }

    public static void signInViaAccountTransfer(final Activity activity, String accountTransferUserId, String accountTransferPassword) {
        FCLog.i("Signing in via account transfer.");
        // Three outcomes: a sign-in already in progress drops the call silently; an existing
        // session is confirmed through EventHandlerProxy with the current user and no request;
        // otherwise the in-progress flag is raised before the request goes out.
        SignInManager signInManager = ServiceHub.getInstance().signInManager;
        if (SessionManager.getInstance().signInInProgress) {
            FCLog.e("Sign in is in progress");
            return;
        }
        // The existing user is confirmed rather than replaced, so transfer credentials passed here
        // are ignored when a session already exists.
        if (SessionManager.getInstance().isSignedIn()) {
            FCLog.i("The user already signed in before.");
            FCSDKUser user = SessionManager.getInstance().user;
            EventHandlerProxy.instance.confirmSignIn(activity, user);
            return;
        }
        // Raised before the request so a second call made before the response arrives takes the
        // silent return above; AccountTransferSignInCallback receives the sign-in manager and
        // activity to finish the flow.
        SessionManager.getInstance().signInInProgress = true;
        RequestDispatcher.getInstance().signInViaAccountTransfer(accountTransferUserId, accountTransferPassword,
                new AccountTransferSignInCallback(signInManager, activity));
    }

    public static void linkAccount(final Activity activity, final SignInStoreType accountType, LinkAccountCallback callback) {
        // All checks run inside the posted task, so even the null-callback and not-signed-in cases
        // finish after the method has returned.
        final Handler sdkThreadHandler = new Handler(Looper.getMainLooper());
        sdkThreadHandler.post(() -> {
            FCLog.i("Start linking account.");
            SignInManager signInManager = ServiceHub.getInstance().signInManager;
            // With no callback there is no one to report to, so the link request is skipped
            // entirely.
            if (callback == null) {
                return;
            }
            if (!SessionManager.getInstance().isSignedIn()) {
                InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
                FCLog.e("Linking account failed: " + error);
                callback.onComplete(error);
                return;
            }
            // Guest accounts are rejected with SYSTEM_ERROR before the store is contacted; every
            // other store type proceeds.
            if (accountType == SignInStoreType.GUEST) {
                InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "Linking account isn't supported for guest user.");
                FCLog.e("Linking account failed: " + error);
                callback.onComplete(error);
                return;
            }
            String detail = accountType.getDetail();
            FCLog.i("Fetching store account.");
            // First signs in to the chosen store to get its account; LinkStoreAccountCallback then
            // completes the link, carrying the sign-in manager, the game's callback and the store
            // detail string.
            EventTracker.getInstance().signIn(activity, detail, new LinkStoreAccountCallback(signInManager, callback, detail));
        });
    }

    public static void hasAnyLink(HasAnyLinkAccountCallback callback) {
        // A null callback skips the request; without a session the callback gets SIGN_IN_REQUIRED
        // and false.
        FCLog.i("Checking user link state.");
        if (callback == null) {
            return;
        }
        if (!SessionManager.getInstance().isSignedIn()) {
            InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
            FCLog.e("Checking link state failed: " + error);
            callback.onComplete(error, false);
            return;
        }
        String userId = SessionManager.getInstance().getUserId();
        RequestDispatcher.getInstance().hasAnyLink(userId, new HasAnyLinkStateCallback(callback));
    }

    public static void bindAccount(Activity activity, String accountId, BindAccountCallback callback) {
        // The callback must not be null, since both outcomes call it without a check.
        FCLog.i("Binding account.");
        // Null becomes an empty string and surrounding whitespace is trimmed, so " 42 " is sent as
        // "42".
        String account = accountId == null ? "" : accountId.trim();
        EventTracker.getInstance().bindAccount(activity, account, error -> {
            if (error == null) {
                callback.onComplete(null);
                return;
            }
            // The numeric code of the common error is mapped onto the public code set with
            // FCSDKErrorCode.find, keeping the message and the inner error.
            FCSDKErrorCode code = FCSDKErrorCode.find(error.errorCode.getErrorCode());
            callback.onComplete(new InternalSDKError(code, error.errorMessage, error.internalError));
        });
    }

    /**
     * Shows the agreement of the given type.
     */
    public static void showAgreement(Activity activity, AgreementType agreementType) {
        // A null type is ignored without logging; otherwise its numeric type goes to the same path
        // as the int overload.
        if (agreementType != null) {
            AgreementManager.instance.showAgreement(activity, agreementType.getType());
        }
    }

    public static void showAgreement(Activity activity, int agreementType) {
        FCLog.i("Show agreement, type: " + agreementType);
        AgreementManager.instance.showAgreement(activity, agreementType);
    }

    public static boolean askPermissionToUseRemoteNotification(final Activity activity) {
        // Requests nothing: it only returns AppUtil.isNotificationEnable for the activity, so a
        // false result leaves any prompting to the caller.
        FCLog.i("Request permission to use remote notification.");
        return AppUtil.isNotificationEnable(activity);
    }

    /**
     * Set in-game role data
     *
     * @param inGameUserInfo Parameter object for setting data
     */
    public static void putInGameUserInfo(final Activity activity, final InGameUserInfo inGameUserInfo, PutInGameUserInfoResultCallback callback) {
        // Role-info events are remembered, sent to the store module and uploaded to the server;
        // other events only go to the ad dispatcher and complete at once. inGameUserInfo must not
        // be null, since the steps below use it without a check.
        FCLog.i("Putting in-game user info.");
        // The session keeps the latest role-info event so later code can read the current role.
        if (inGameUserInfo != null && inGameUserInfo.isRoleInfoEvent()) {
            SessionManager.getInstance().roleInfo = inGameUserInfo;
        }
        EventTracker eventTracker = EventTracker.getInstance();
        try {
            // For a non-role event the payload is parsed as JSON and dispatched under the event's
            // own name; nothing is uploaded afterwards.
            if (!inGameUserInfo.isRoleInfoEvent()) {
                eventTracker.adDispatcher.dispatchEvent(activity, inGameUserInfo.getEventName(), new JSONObject(inGameUserInfo.getPayload()));
            } else {
                FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
                try {
                    // Failures of the store module are caught here on their own, so a throwing
                    // setExtra does not skip the create_role dispatch that follows.
                    storeHelper.store.setExtra(activity, inGameUserInfo.getEventName(), JsonUtil.toJSONString(inGameUserInfo.getRoleInfo()));
                } catch (Exception e) {
                    FCLog.e(e.getMessage());
                }
                // A create-role event is also dispatched to the ad modules under the fixed name
                // "create_role", with the same payload.
                if (inGameUserInfo.isCreateRoleEvent()) {
                    eventTracker.adDispatcher.dispatchEvent(activity, "create_role", new JSONObject(inGameUserInfo.getPayload()));
                }
            }
        } catch (JSONException e) {
            // A malformed payload skips only the remaining dispatch and is logged at info level;
            // the upload decision below still runs.
            FCLog.i("putInGameUserInfo failed, message: " + e.getMessage());
        }
        if (inGameUserInfo.isRoleInfoEvent()) {
            // The meta-data flag defaults to false. Example: a start-play event with the flag
            // absent gives !true || false = false, so it is not uploaded and the callback
            // completes at once with null; any other role event is uploaded.
            boolean putStartPlayEvent = AppUtil.getMetaDataBoolean(activity, "isPutStartPlayEvent", false);
            // The start-play event is only uploaded when enabled in the app's meta-data.
            if (!inGameUserInfo.isStartPlayEvent() || putStartPlayEvent) {
                RequestDispatcher.getInstance().putInGameUserInfo(inGameUserInfo, new PutInGameUserInfoCallbackAdapter(callback));
                return;
            }
        }
        // Reached for every non-role event and for start-play events that are not uploaded; a null
        // callback is allowed here.
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    /**
     * Fetch user game role data
     */
    public static void getInGameUserInfo(GetInGameUserInfoResultCallback callback) {
        FCLog.i("Fetching in-game user info.");
        // No session check in this class; the sign-in manager decides how to respond when nobody
        // is signed in.
        ServiceHub.getInstance().signInManager.getInGameUserInfo(callback);
    }

    /**
     * Use this function to delete the current user.
     *
     * @param activity The Activity to delete the user.
     * @param callback The callback to process result
     */
    public static void deleteUser(final Activity activity, final DeleteUserResultCallback callback) {
        // A null callback is tolerated on the not-signed-in path; DeleteUserCallback receives the
        // sign-in manager, callback and activity for the server response.
        FCLog.i("Deleting user.");
        SignInManager signInManager = ServiceHub.getInstance().signInManager;
        if (!SessionManager.getInstance().isSignedIn()) {
            if (callback != null) {
                InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
                FCLog.e("Deleting user failed: " + error);
                callback.onComplete(error);
            }
            return;
        }
        RequestDispatcher.getInstance().deleteUser(new DeleteUserCallback(signInManager, callback, activity));
    }

    public static void setGameServerNotificationUrlFilters(String[] urlFilter) {
        FCLog.i("Set game server notification url filters.");
        // The array is stored by reference, so later changes to the caller's array are seen by
        // whatever reads the filters from the session.
        SessionManager.getInstance().gameServerNotificationUrlFilters = urlFilter;
    }

    public static void getSignInStoreTypes(GetSignInStoreTypesCallback callback) {
        // Synchronous and always reports a null error; a null callback means the list is built and
        // dropped.
        FCLog.i("Get available sign in store types.");
        EventTracker eventTracker = EventTracker.getInstance();
        ArrayList<SignInStoreType> signInStoreTypeList = new ArrayList<>();
        // Mainland sessions always get exactly CN then GUEST, ignoring the module configuration.
        if (SessionManager.getInstance().chinaMainland) {
            signInStoreTypeList.add(SignInStoreType.CN);
            signInStoreTypeList.add(SignInStoreType.GUEST);
        } else {
            ModuleConfigEntity moduleConfig = eventTracker.moduleConfig;
            // A configured, non-empty auth list wins: each non-null entry is mapped in list order,
            // duplicates kept. Example: entries of types GOOGLE and GUEST produce those two types;
            // with no config or an empty list the fixed three-item default below is used.
            if (moduleConfig != null && moduleConfig.getAuth() != null && !eventTracker.moduleConfig.getAuth().isEmpty()) {
                for (ModuleEntity entity : eventTracker.moduleConfig.getAuth()) {
                    if (entity != null) {
                        signInStoreTypeList.add(SignInStoreType.find(entity.getType()));
                    }
                }
            } else {
                signInStoreTypeList.add(SignInStoreType.GOOGLE);
                signInStoreTypeList.add(SignInStoreType.APPLE);
                signInStoreTypeList.add(SignInStoreType.GUEST);
            }
        }
        // Only the callback's presence is checked; the list itself is never null.
        if (callback != null) {
            callback.onComplete(null, signInStoreTypeList);
        }
    }

    /**
     * Get the current user
     */
    public static FCSDKUser getFCSDKUser() {
        // Null before sign-in and again after onDestroy clears the session user.
        FCLog.i("Get FC user.");
        return SessionManager.getInstance().user;
    }

    public static String getCountryCode(boolean fromSession) {
        // true reads the in-memory session value, false reads the copy persisted under
        // "fc_agreement"/"CountryCode"; the two agree only after setCountryCode has run in this
        // process.
        if (fromSession) {
            return SessionManager.getInstance().countryCode;
        }
        return LocalStorage.getInstance().readString("fc_agreement", "CountryCode");
    }

    /**
     * Set current user region.
     */
    public static void setCountryCode(String countryCode) {
        // Null or empty input leaves both copies unchanged; otherwise both are stored lowercased,
        // so "US" becomes "us".
        if (!TextUtils.isEmpty(countryCode)) {
            SessionManager.getInstance().countryCode = countryCode.toLowerCase();
            LocalStorage.getInstance().writeString("fc_agreement", "CountryCode", countryCode.toLowerCase());
        }
    }

    public static String getAffCode() {
        // Read from CommonCapabilities on each call; nothing is cached here.
        FCLog.i("Get aff code.");
        return CommonCapabilities.getInstance().getAffCode();
    }

    /**
     * Updates the in-memory flag and persists it under the same "fc_agreement" group the country
     * code uses.
     */
    public static void setAgreementAccepted(boolean accepted) {
        CommonCapabilities.getInstance().setAgreementAccepted(accepted);
        LocalStorage.getInstance().writeBoolean("fc_agreement", "AgreementAccepted", accepted);
    }

    /**
     * The function should be called when purchasing a product.
     *
     * @param product The product being purchased.
     */
    public static void purchase(Activity activity, Product product, String sdkUserId, String usernameSetForIOS, PurchaseResultCallback callback) {
        // Invalid arguments report PURCHASE_ERROR and a purchase already running reports
        // PURCHASE_IN_PROGRESS, both synchronously; callback must not be null. Otherwise the flag
        // is raised, the session user id is set and the purchase starts with
        // PurchaseResultAdapter.
        FCLog.i("Start purchasing.");
        if (null == activity || null == product) {
            final InternalSDKError purchaseError = new InternalSDKError(FCSDKErrorCode.PURCHASE_ERROR, "Purchase parameter is invalid");
            FCLog.e("Purchase failed: " + purchaseError);
            callback.onComplete(purchaseError);
            return;
        }
        // Guards against overlapping purchases by reading the shared session flag, so the check
        // and the set below must stay in this order.
        if (SessionManager.getInstance().purchaseInProgress) {
            final InternalSDKError purchaseError = new InternalSDKError(FCSDKErrorCode.PURCHASE_IN_PROGRESS, "Purchase is in progress");
            FCLog.e("Purchase failed: " + purchaseError);
            callback.onComplete(purchaseError);
            return;
        }
        // Raised before the purchase starts so a second call arriving during it is turned away
        // above.
        SessionManager.getInstance().purchaseInProgress = true;
        // The session user id is taken from usernameSetForIOS, while sdkUserId goes to the
        // purchase manager separately.
        SessionManager.getInstance().setUserId(usernameSetForIOS);
        ServiceHub.getInstance().purchaseManager.startPurchase(activity, product, sdkUserId, new PurchaseResultAdapter(callback));
    }

    public static void subscribe(Activity activity, Product product, String userId, SubscribeResultCallback callback) {
        // Checks the flag purchase raises, so a subscription is refused while a purchase runs;
        // this method itself leaves the flag unchanged.
        FCLog.i("Start subscribing.");
        if (null == activity || null == product) {
            final InternalSDKError purchaseError = new InternalSDKError(FCSDKErrorCode.PURCHASE_ERROR, "Purchase parameter is invalid");
            FCLog.e("Purchase failed: " + purchaseError);
            callback.onComplete(purchaseError);
            return;
        }
        // The in-progress case reports PURCHASE_IN_PROGRESS to the callback, which must therefore
        // be non-null.
        if (SessionManager.getInstance().purchaseInProgress) {
            final InternalSDKError purchaseError = new InternalSDKError(FCSDKErrorCode.PURCHASE_IN_PROGRESS, "Purchase is in progress");
            FCLog.e("Subscription failed: " + purchaseError);
            callback.onComplete(purchaseError);
            return;
        }
        SessionManager.getInstance().setUserId(userId);
        ServiceHub.getInstance().purchaseManager.startSubscription(activity, product, new SubscribeResultAdapter(callback));
    }

    public static void getProductList(Activity activity, GetProductListCallback callback) {
        // Nothing is requested when the callback is null; the store type comes from Capabilities
        // and ProductListCallback receives the product repository and activity to build the list.
        FCLog.i("Fetching product list.");
        ProductRepository purchaseManager = ServiceHub.getInstance().purchaseManager;
        if (callback != null) {
            FCLog.i("Fetching products.");
            String storeType = Capabilities.getInstance().getStoreType();
            RequestDispatcher.getInstance().getProducts(storeType, new ProductListCallback(purchaseManager, callback, activity));
        }
    }

    /**
     * Same shape as getProductList, but the subscription product request is answered through
     * SubscriptionProductsCallback2.
     */
    public static void getSubscriptionProductList(Activity activity, GetSubscriptionProductListCallback callback) {
        FCLog.i("Fetching subscription product list.");
        ProductRepository purchaseManager = ServiceHub.getInstance().purchaseManager;
        if (callback == null) {
            return;
        }
        FCLog.i("Fetching subscription products.");
        String storeType = Capabilities.getInstance().getStoreType();
        RequestDispatcher.getInstance().getSubscriptionProducts(storeType, new SubscriptionProductsCallback2(purchaseManager, callback, activity));
    }

    public static void getSubscriptionRecords(GetSubscriptionRecordCallback callback) {
        // Without a session the callback gets SIGN_IN_REQUIRED and a null list at once; it must
        // not be null.
        FCLog.i("Fetching subscription records.");
        FCLog.i("Fetching subscription records.");
        if (!SessionManager.getInstance().isSignedIn()) {
            InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SIGN_IN_REQUIRED, "Sign in required");
            FCLog.e("Failed to fetch subscription records: " + error);
            callback.onComplete(error, null);
            return;
        }
        String userId = SessionManager.getInstance().getUserId();
        RequestDispatcher.getInstance().getSubscriptionRecords(userId, new SubscriptionRecordCallbackAdapter(callback));
    }

    public static void getIncompletePurchases(Activity activity, GetIncompletePurchasesCallback callback) {
        // Both incomplete queries share EventTracker.getIncompletePurchases; false here selects
        // purchases and only the result adapter differs from getIncompleteSubscriptions.
        FCLog.i("Fetching incomplete purchases.");
        IncompletePurchasesAdapter resultAdapter = new IncompletePurchasesAdapter(callback);
        FCLog.i("Fetching incomplete transactions.");
        EventTracker.getInstance().getIncompletePurchases(activity, false, new IncompletePurchasesCallback(resultAdapter));
    }

    public static void getIncompleteSubscriptions(Activity activity, GetIncompleteSubscriptionsCallback callback) {
        FCLog.i("Fetching incomplete subscriptions.");
        IncompleteSubscriptionsAdapter resultAdapter = new IncompleteSubscriptionsAdapter(callback);
        FCLog.i("Fetching incomplete transactions.");
        EventTracker.getInstance().getIncompletePurchases(activity, true, new IncompletePurchasesCallback(resultAdapter));
    }

    public static void retryIncompletePurchases(Activity activity, String userId, RetryIncompletePurchasesCallback callback) {
        // The user id is stored in the session before the null-callback check, so even a call that
        // returns early changes the current user id.
        FCLog.i("Retrying incomplete purchases.");
        SessionManager.getInstance().setUserId(userId);
        ProductRepository purchaseManager = ServiceHub.getInstance().purchaseManager;
        if (callback == null) {
            return;
        }
        FCLog.i("Fetching incomplete transactions.");
        // Two layers: IncompletePurchasesCallback2 receives the fetched transactions and hands
        // them to IncompletePurchasesCallback3, which retries them with the product repository and
        // reports to the game.
        IncompletePurchasesCallback3 retryCallback = new IncompletePurchasesCallback3(purchaseManager, callback, activity);
        EventTracker.getInstance().getIncompletePurchases(activity, false, new IncompletePurchasesCallback2(retryCallback));
    }

    public static void retryIncompleteSubscriptions(Activity activity, String userId,
                                                    RetryIncompleteSubscriptionsResultCallback callback) {
        // Mirrors retryIncompletePurchases with the subscription flag true and
        // RetryIncompleteSubscriptionsCallback as the inner layer.
        FCLog.i("Retrying incomplete subscriptions.");
        SessionManager.getInstance().setUserId(userId);
        ProductRepository purchaseManager = ServiceHub.getInstance().purchaseManager;
        if (callback == null) {
            return;
        }
        FCLog.i("Fetching incomplete subscriptions.");
        RetryIncompleteSubscriptionsCallback retryCallback = new RetryIncompleteSubscriptionsCallback(purchaseManager, callback, activity);
        EventTracker.getInstance().getIncompletePurchases(activity, true, new IncompletePurchasesCallback2(retryCallback));
    }

    public static void recoverSubscriptions(Activity activity, String userId, RecoverSubscriptionsResultCallback callback) {
        // Sets the session user id first like the retry methods, then fetches incomplete
        // subscriptions and lets RecoverSubscriptionsCallbackAdapter validate them; no product
        // repository is involved.
        FCLog.i("Recovering subscriptions.");
        SessionManager.getInstance().setUserId(userId);
        if (callback == null) {
            return;
        }
        FCLog.i("Fetching incomplete subscriptions.");
        RecoverSubscriptionsCallbackAdapter recoverCallback = new RecoverSubscriptionsCallbackAdapter(callback, activity);
        EventTracker.getInstance().getIncompletePurchases(activity, true, new IncompletePurchasesCallback2(recoverCallback));
    }

    public static void getWalletBalance(GetWalletBalanceCallback callback) {
        // No sign-in check in this class; a null callback skips the request.
        FCLog.i("Fetching wallet balance.");
        if (callback == null) {
            return;
        }
        FCLog.i("Fetching wallet balance.");
        RequestDispatcher.getInstance().getWalletBalance(new WalletBalanceCallbackAdapter(callback));
    }

    public static void getUserBalance(long expireTimestamp, String userId, GetUserBalanceCallback callback) {
        // The user id is stored before the null-callback check, as in the retry methods; the
        // timestamp is passed on unchanged.
        FCLog.i("Fetching user balance.");
        SessionManager.getInstance().setUserId(userId);
        if (callback == null) {
            return;
        }
        FCLog.i("Fetching user balance, expireTimestamp: " + expireTimestamp);
        RequestDispatcher.getInstance().getUserBalance(expireTimestamp, new UserBalanceCallback(callback));
    }

    public static void getUserBalance(String userId, GetUserBalanceCallback callback) {
        // Delegates with -1L as expireTimestamp.
        getUserBalance(-1L, userId, callback);
    }

    public static void getPurchaseSummary(long from, long to, GetPurchaseSummaryCallback callback) {
        // The null-callback check comes before the session check, so a null callback returns
        // silently even when nobody is signed in; from and to are passed unchanged.
        FCLog.i("Fetching purchase summary.");
        if (callback == null) {
            return;
        }
        FCLog.i("Fetching purchase summary, from: " + from + ", to: " + to);
        if (!SessionManager.getInstance().isSignedIn()) {
            InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SIGN_IN_REQUIRED, "Sign in required");
            FCLog.e("Failed to fetch subscription records: " + error);
            callback.onComplete(error, null);
            return;
        }
        String userId = SessionManager.getInstance().getUserId();
        RequestDispatcher.getInstance().getPurchaseSummary(userId, from, to, new SummaryCallbackAdapter(callback));
    }

    public static void getAnalyticsPermission(GetAnalyticsPermissionResultCallback callback) {
        // Sends the request without a session check or a null check on the callback in this class.
        FCLog.i("Fetching analytics permission.");
        RequestDispatcher.getInstance().getAnalyticsPermission(new AnalyticsPermissionCallback(callback));
    }

    public static void putAnalyticsPermission(boolean permitted, PutAnalyticsPermissionResultCallback callback) {
        // The permitted flag is sent as given; the adapter reports the server's answer.
        FCLog.i("Putting analytics permission.");
        RequestDispatcher.getInstance().putAnalyticsPermission(permitted, new PutAnalyticsPermissionCallbackAdapter(callback));
    }

    /**
     * Set in-app customer service callback
     *
     * @param context  The context to complete customer service.
     * @param listener Callback for customer service updates.
     */
    public static void setCustomerServiceListener(Context context, CustomerServiceListener listener) {
        // Replaces any listener held before; startPolling is passed true here, while onStart
        // resumes with false and onStop and onDestroy stop with false and true.
        FCLog.i("Set customer service listener.");
        CsHelper csHelper = CsHelper.getInstance();
        csHelper.listenerHolder = new CustomerServiceListenerHolder(listener);
        csHelper.startPolling(true, context);
    }

    /**
     * Show the customer service web page
     */
    public static void showCustomerService(Activity activity) {
        // Delegates entirely to CsHelper with the given activity.
        FCLog.i("Show customer service page.");
        CsHelper.getInstance().showCustomerService(activity);
    }

    /**
     * Show the account cancellation page
     */
    public static void showAccountCancellation(Activity activity) {
        // Delegates entirely to CsHelper with the given activity.
        FCLog.i("Show the account cancellation page.");
        CsHelper.getInstance().showAccountCancellation(activity);
    }

    /**
     * Get the SDK version name.
     *
     * @return sdk version
     */
    public static String getSDKVersion() {
        // Prefers the version reported by Capabilities; an empty value or any exception falls back
        // to the bundled SDKVersion.
        FCLog.i("Get SDK version.");
        try {
            String versionName = Capabilities.getInstance().getSdkVersion();
            if (!TextUtils.isEmpty(versionName)) {
                return versionName;
            }
        } catch (Exception e) {
            // Fall back to the bundled version.
        }
        // Reached when the reported version is null, empty or could not be read.
        return SDKVersion.getSDKVersion();
    }

    /**
     * Invoked on Activity onStart.
     *
     * @param activity The activity is being started.
     */
    public static void onStart(Activity activity) {
        // Forwards to every ad, auth and share module and to the single payment, push and store
        // modules, in that order. Each group has its own try, so one failing group does not stop
        // the others, but a throw inside a loop skips the rest of that group.
        FCLog.d("Activity is started.");
        EventTracker eventTracker = EventTracker.getInstance();
        AdEventDispatcher adDispatcher = eventTracker.adDispatcher;
        // Map values are cast to the module interface; a value of another type throws
        // ClassCastException, which this group's catch logs.
        try {
            for (Object provider : adDispatcher.providers.values()) {
                ((AdInterface) provider).onStart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        AuthProviderRegistry authRegistry = eventTracker.authRegistry;
        try {
            for (Object provider : authRegistry.providers.values()) {
                ((AuthInterface) provider).onStart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PaymentProviderLoader paymentLoader = eventTracker.paymentLoader;
        try {
            PaymentInterface payment = paymentLoader.payment;
            if (payment != null) {
                payment.onStart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PushProviderLoader pushLoader = eventTracker.pushLoader;
        try {
            PushInterface push = pushLoader.push;
            if (push != null) {
                push.onStart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.onStart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        ShareProviderFactory shareFactory = eventTracker.shareFactory;
        try {
            for (Object provider : shareFactory.providers.values()) {
                ((ShareInterface) provider).onStart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        // Polling resumes only when CsHelper reports it enabled, with false as the first argument.
        CsHelper csHelper = CsHelper.getInstance();
        if (csHelper.pollingEnabled) {
            csHelper.startPolling(false, activity);
        }
    }

    /**
     * Invoked on Activity onRestart.
     *
     * @param activity The activity is being re-launched.
     */
    public static void onRestart(Activity activity) {
        // Same fan-out as onStart; customer service polling and the dialogs are not touched here.
        FCLog.d("Activity is restarted.");
        EventTracker eventTracker = EventTracker.getInstance();
        AdEventDispatcher adDispatcher = eventTracker.adDispatcher;
        try {
            for (Object provider : adDispatcher.providers.values()) {
                ((AdInterface) provider).onRestart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        AuthProviderRegistry authRegistry = eventTracker.authRegistry;
        try {
            for (Object provider : authRegistry.providers.values()) {
                ((AuthInterface) provider).onRestart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PaymentProviderLoader paymentLoader = eventTracker.paymentLoader;
        try {
            PaymentInterface payment = paymentLoader.payment;
            if (payment != null) {
                payment.onRestart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PushProviderLoader pushLoader = eventTracker.pushLoader;
        try {
            PushInterface push = pushLoader.push;
            if (push != null) {
                push.onRestart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.onRestart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        ShareProviderFactory shareFactory = eventTracker.shareFactory;
        try {
            for (Object provider : shareFactory.providers.values()) {
                ((ShareInterface) provider).onRestart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    /**
     * Back handling is delegated entirely to StoreQuitHelper.
     */
    public static void onBackPressed(final Activity activity) {
        // Quits through StoreQuitHelper without reporting whether the game quit.
        FCLog.d("Activity back pressed.");
        StoreQuitHelper.instance.quit(activity);
    }

    public static void onBackPressed(final Activity activity, OnQuitListener listener) {
        FCLog.d("Activity back pressed.");
        // The quit result is relayed only when a listener was given; null drops it.
        StoreQuitHelper.instance.quit(activity, isQuit -> {
            if (null != listener) {
                listener.onQuitComplete(isQuit);
            }
        });
    }

    /**
     * Invoked on Activity onResume.
     *
     * @param activity before getting focused.
     */
    public static void onResume(Activity activity) {
        // After the module fan-out it resumes the agreement dialog, starts the minor-mode
        // heartbeat when needed and resumes the governance dialog.
        FCLog.d("Activity is resumed.");
        EventTracker eventTracker = EventTracker.getInstance();
        AdEventDispatcher adDispatcher = eventTracker.adDispatcher;
        try {
            for (Object provider : adDispatcher.providers.values()) {
                ((AdInterface) provider).onResume(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        AuthProviderRegistry authRegistry = eventTracker.authRegistry;
        try {
            for (Object provider : authRegistry.providers.values()) {
                ((AuthInterface) provider).onResume(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PaymentProviderLoader paymentLoader = eventTracker.paymentLoader;
        try {
            PaymentInterface payment = paymentLoader.payment;
            if (payment != null) {
                payment.onResume(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PushProviderLoader pushLoader = eventTracker.pushLoader;
        try {
            PushInterface push = pushLoader.push;
            if (push != null) {
                push.onResume(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.onResume(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        ShareProviderFactory shareFactory = eventTracker.shareFactory;
        try {
            for (Object provider : shareFactory.providers.values()) {
                ((ShareInterface) provider).onResume(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        // The agreement dialog field must hold an AgreementDialog3, since it is cast without a
        // check outside any try.
        Dialog agreementDialog = AgreementManager.instance.dialog;
        if (agreementDialog != null) {
            ((AgreementDialog3) agreementDialog).resume();
        }
        GovernmentPolicyManager governance = GovernmentPolicyManager.instance;
        // The heartbeat runs only with a signed-in user in minor mode; the null check keeps
        // repeated resumes from stacking timers, and onStop and onDestroy cancel and clear it so
        // the next resume builds a new Timer, as a cancelled java.util.Timer cannot schedule
        // again. The first run has no delay.
        if (SessionManager.getInstance().user != null && governance.minorMode) {
            FCLog.d("gov start timer.");
            // A timer already running is left alone, so its schedule is not reset on resume.
            if (governance.timer == null) {
                governance.timer = new Timer();
                HeartbeatTask heartbeatTask = new HeartbeatTask(governance, activity);
                // Runs every three minutes.
                governance.timer.schedule(heartbeatTask, 0L, 180000L);
            }
        }
        // Resumed regardless of minor mode or sign-in, whenever a governance dialog is held.
        Dialog governanceDialog = governance.currentDialog;
        if (governanceDialog != null) {
            ((DialogView) governanceDialog).resume();
        }
    }

    /**
     * Invoked on Activity onPause.
     */
    public static void onPause(Activity activity) {
        // Pauses the same module groups and both dialogs; the heartbeat timer keeps running until
        // onStop.
        FCLog.d("Activity is paused.");
        EventTracker eventTracker = EventTracker.getInstance();
        AdEventDispatcher adDispatcher = eventTracker.adDispatcher;
        try {
            for (Object provider : adDispatcher.providers.values()) {
                ((AdInterface) provider).onPause(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        AuthProviderRegistry authRegistry = eventTracker.authRegistry;
        try {
            for (Object provider : authRegistry.providers.values()) {
                ((AuthInterface) provider).onPause(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PaymentProviderLoader paymentLoader = eventTracker.paymentLoader;
        try {
            PaymentInterface payment = paymentLoader.payment;
            if (payment != null) {
                payment.onPause(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PushProviderLoader pushLoader = eventTracker.pushLoader;
        try {
            PushInterface push = pushLoader.push;
            if (push != null) {
                push.onPause(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.onPause(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        ShareProviderFactory shareFactory = eventTracker.shareFactory;
        try {
            for (Object provider : shareFactory.providers.values()) {
                ((ShareInterface) provider).onPause(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        // Same unchecked AgreementDialog3 cast as in onResume.
        Dialog agreementDialog = AgreementManager.instance.dialog;
        if (agreementDialog != null) {
            ((AgreementDialog3) agreementDialog).pause();
        }
        Dialog governanceDialog = GovernmentPolicyManager.instance.currentDialog;
        if (governanceDialog != null) {
            ((DialogView) governanceDialog).pause();
        }
    }

    /**
     * Invoked on Activity onStop.
     */
    public static void onStop(Activity activity) {
        // Besides the fan-out it cancels and clears the heartbeat timer and stops customer service
        // polling with false, which onStart can later resume.
        FCLog.d("Activity is stopped.");
        EventTracker eventTracker = EventTracker.getInstance();
        AdEventDispatcher adDispatcher = eventTracker.adDispatcher;
        try {
            for (Object provider : adDispatcher.providers.values()) {
                ((AdInterface) provider).onStop(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        AuthProviderRegistry authRegistry = eventTracker.authRegistry;
        try {
            for (Object provider : authRegistry.providers.values()) {
                ((AuthInterface) provider).onStop(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PaymentProviderLoader paymentLoader = eventTracker.paymentLoader;
        try {
            PaymentInterface payment = paymentLoader.payment;
            if (payment != null) {
                payment.onStop(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PushProviderLoader pushLoader = eventTracker.pushLoader;
        try {
            PushInterface push = pushLoader.push;
            if (push != null) {
                push.onStop(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.onStop(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        ShareProviderFactory shareFactory = eventTracker.shareFactory;
        try {
            for (Object provider : shareFactory.providers.values()) {
                ((ShareInterface) provider).onStop(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        // Cleared as well as cancelled so onResume sees null and schedules a new Timer.
        GovernmentPolicyManager governance = GovernmentPolicyManager.instance;
        if (governance.timer != null) {
            FCLog.d("gov cancel timer.");
            governance.timer.cancel();
            governance.timer = null;
        }
        // Stopped without checking whether polling was enabled.
        CsHelper.getInstance().stopPolling(false);
    }

    /**
     * Invoked on Activity onDestroy.
     */
    public static void onDestroy(Activity activity) {
        // Clears the session first, then notifies every module, releases dialogs, timers, polling,
        // network and messaging resources, resets static UI state and finally exits the app.
        FCLog.d("Activity is destroyed.");
        SessionManager.getInstance().user = null;
        SessionManager.getInstance().initInProgress = false;
        SessionManager.getInstance().initialized = false;
        // After the flags above are cleared the static session instance itself is dropped;
        // sdkInternal is kept, so a later init reuses it.
        SessionManager.instance = null;
        EventTracker eventTracker = EventTracker.getInstance();
        AdEventDispatcher adDispatcher = eventTracker.adDispatcher;
        try {
            for (Object provider : adDispatcher.providers.values()) {
                ((AdInterface) provider).onDestroy(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        AuthProviderRegistry authRegistry = eventTracker.authRegistry;
        try {
            for (Object provider : authRegistry.providers.values()) {
                ((AuthInterface) provider).onDestroy(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PaymentProviderLoader paymentLoader = eventTracker.paymentLoader;
        try {
            PaymentInterface payment = paymentLoader.payment;
            if (payment != null) {
                payment.onDestroy(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PushProviderLoader pushLoader = eventTracker.pushLoader;
        try {
            PushInterface push = pushLoader.push;
            if (push != null) {
                push.onDestroy(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.onDestroy(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        // The log module is released only here, between the store and share groups; its own try
        // keeps a failing release from stopping the teardown.
        LogInterface logInterface = eventTracker.logHolder.logInterface;
        if (logInterface != null) {
            try {
                logInterface.release();
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
        ShareProviderFactory shareFactory = eventTracker.shareFactory;
        try {
            for (Object provider : shareFactory.providers.values()) {
                ((ShareInterface) provider).onDestroy(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        // Released through the same unchecked AgreementDialog3 cast used on resume and pause.
        Dialog agreementDialog = AgreementManager.instance.dialog;
        if (agreementDialog != null) {
            ((AgreementDialog3) agreementDialog).release();
        }
        GovernmentPolicyManager governance = GovernmentPolicyManager.instance;
        if (governance.timer != null) {
            FCLog.d("gov cancel timer.");
            governance.timer.cancel();
            governance.timer = null;
        }
        Dialog governanceDialog = governance.currentDialog;
        if (governanceDialog != null) {
            ((DialogView) governanceDialog).release();
        }
        // true here, unlike the false used by onStop.
        CsHelper.getInstance().stopPolling(true);
        FCDnsResolver.getInstance().unRegisterNetwork(activity);
        CloudMessenger.getInstance().release();
        // Static dialog flags are reset so a new activity does not see a popup or rating prompt
        // marked as showing.
        DialogHelper.showing = false;
        CommonCapabilities.getInstance().setRatingShowing(false);
        DialogHelper popup = DialogHelper.instance;
        if (popup != null) {
            popup.dismiss();
            DialogHelper.instance = null;
        }
        // Each dialog is dismissed only when showing, but its static reference is cleared either
        // way.
        AnnouncementDialogs announcementDialog = AnnouncementDialogs.instance;
        if (announcementDialog != null) {
            if (announcementDialog.isShowing()) {
                AnnouncementDialogs.instance.dismiss();
            }
            AnnouncementDialogs.instance = null;
        }
        UpdateDialog updateDialog = UpdateDialog.instance;
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                UpdateDialog.instance.dismiss();
            }
            UpdateDialog.instance = null;
        }
        // The log writer is closed just before exiting, after every log line of the teardown has
        // been written.
        FCLog.closeWriter();
        AppUtil.exitApp(activity);
    }

    /**
     * Invoked on Activity onNewIntent.
     *
     * @param intent new intent for activity.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        // Forwards the new intent to the same module groups as onStart, each group inside its own
        // try.
        FCLog.d("Activity has new intent.");
        EventTracker eventTracker = EventTracker.getInstance();
        AdEventDispatcher adDispatcher = eventTracker.adDispatcher;
        try {
            for (Object provider : adDispatcher.providers.values()) {
                ((AdInterface) provider).onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        AuthProviderRegistry authRegistry = eventTracker.authRegistry;
        try {
            for (Object provider : authRegistry.providers.values()) {
                ((AuthInterface) provider).onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PaymentProviderLoader paymentLoader = eventTracker.paymentLoader;
        try {
            PaymentInterface payment = paymentLoader.payment;
            if (payment != null) {
                payment.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        PushProviderLoader pushLoader = eventTracker.pushLoader;
        try {
            PushInterface push = pushLoader.push;
            if (push != null) {
                push.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        storeHelper = eventTracker.storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        ShareProviderFactory shareFactory = eventTracker.shareFactory;
        try {
            for (Object provider : shareFactory.providers.values()) {
                ((ShareInterface) provider).onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    /**
     * Invoked on Activity onActivityResult.
     *
     * @param requestCode request Code
     * @param resultCode  result code
     * @param data        intent data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Posted to the main looper, so modules receive the result after the host's own
        // onActivityResult has returned.
        final Handler sdkThreadHandler = new Handler(Looper.getMainLooper());
        sdkThreadHandler.post(() -> {
            FCLog.d("Activity resulted, requestCode: " + requestCode + ", resultCode: " + resultCode);
            EventTracker eventTracker = EventTracker.getInstance();
            AdEventDispatcher adDispatcher = eventTracker.adDispatcher;
            try {
                for (Object provider : adDispatcher.providers.values()) {
                    ((AdInterface) provider).onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            AuthProviderRegistry authRegistry = eventTracker.authRegistry;
            try {
                for (Object provider : authRegistry.providers.values()) {
                    ((AuthInterface) provider).onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            PaymentProviderLoader paymentLoader = eventTracker.paymentLoader;
            try {
                PaymentInterface payment = paymentLoader.payment;
                if (payment != null) {
                    payment.onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            PushProviderLoader pushLoader = eventTracker.pushLoader;
            try {
                PushInterface push = pushLoader.push;
                if (push != null) {
                    push.onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
            try {
                StoreInterface store = storeHelper.store;
                if (store != null) {
                    store.onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            ShareProviderFactory shareFactory = eventTracker.shareFactory;
            try {
                for (Object provider : shareFactory.providers.values()) {
                    ((ShareInterface) provider).onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            // The debug page returns this request code when debug mode was switched on.
            if (requestCode == 5300 && data != null && data.getBooleanExtra("debugModel", false)) {
                // Only switches debug mode on; a false or missing extra, or null data, leaves it
                // as it is.
                DebugTool.toggleDebugMode(activity, true);
            }
        });
    }

    /**
     * Invoked on Activity onConfigurationChanged.
     *
     * @param newConfig The new device configuration.
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Posted to the main looper; after the module fan-out it updates the agreement dialog,
        // restyles the announcement dialog, re-shows an open popup and updates the debug dialog.
        final Handler sdkThreadHandler = new Handler(Looper.getMainLooper());
        sdkThreadHandler.post(() -> {
            FCLog.d("Activity configuration changed, orientation: " + newConfig.orientation);
            EventTracker eventTracker = EventTracker.getInstance();
            AdEventDispatcher adDispatcher = eventTracker.adDispatcher;
            try {
                for (Object provider : adDispatcher.providers.values()) {
                    ((AdInterface) provider).onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            AuthProviderRegistry authRegistry = eventTracker.authRegistry;
            try {
                for (Object provider : authRegistry.providers.values()) {
                    ((AuthInterface) provider).onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            PaymentProviderLoader paymentLoader = eventTracker.paymentLoader;
            try {
                PaymentInterface payment = paymentLoader.payment;
                if (payment != null) {
                    payment.onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            PushProviderLoader pushLoader = eventTracker.pushLoader;
            try {
                PushInterface push = pushLoader.push;
                if (push != null) {
                    push.onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
            try {
                StoreInterface store = storeHelper.store;
                if (store != null) {
                    store.onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            ShareProviderFactory shareFactory = eventTracker.shareFactory;
            try {
                for (Object provider : shareFactory.providers.values()) {
                    ((ShareInterface) provider).onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            // Receives the new configuration through the same unchecked AgreementDialog3 cast.
            Dialog agreementDialog = AgreementManager.instance.dialog;
            if (agreementDialog != null) {
                ((AgreementDialog3) agreementDialog).onConfigurationChanged(newConfig);
            }
            AnnouncementDialogs announcementDialog = AnnouncementDialogs.instance;
            if (announcementDialog != null) {
                // Any orientation other than landscape, including undefined, selects DIALOG_D; for
                // example ORIENTATION_PORTRAIT gives DIALOG_D and ORIENTATION_LANDSCAPE gives
                // DIALOG_A, then the layout is rebuilt for the new configuration.
                boolean landscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;
                Skin.setDialogStyle(announcementDialog.getContext(), announcementDialog.contentView,
                        (landscape ? Skin.Style.DIALOG_A : Skin.Style.DIALOG_D).name);
                AnnouncementDialogs.instance.updateLayout(newConfig);
            }
            // A showing popup is dismissed and shown again at its stored anchor so it is laid out
            // for the new configuration; a hidden one is left alone.
            DialogHelper popup = DialogHelper.instance;
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
                popup.showAt(newConfig, popup.anchor);
            }
            // The debug dialog is updated only when DebugTool holds one.
            DebugToolDialog debugDialog = DebugTool.debugDialog;
            if (debugDialog != null) {
                debugDialog.onConfigurationChanged(activity, newConfig);
            }
        });
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Posted to the main looper; every module group sees the result before PermissionUtils,
        // which runs last.
        final Handler sdkThreadHandler = new Handler(Looper.getMainLooper());
        sdkThreadHandler.post(() -> {
            FCLog.d("Requesting permissions resulted, requestCode: " + requestCode);
            EventTracker eventTracker = EventTracker.getInstance();
            AdEventDispatcher adDispatcher = eventTracker.adDispatcher;
            try {
                for (Object provider : adDispatcher.providers.values()) {
                    ((AdInterface) provider).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            AuthProviderRegistry authRegistry = eventTracker.authRegistry;
            try {
                for (Object provider : authRegistry.providers.values()) {
                    ((AuthInterface) provider).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            PaymentProviderLoader paymentLoader = eventTracker.paymentLoader;
            try {
                PaymentInterface payment = paymentLoader.payment;
                if (payment != null) {
                    payment.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            PushProviderLoader pushLoader = eventTracker.pushLoader;
            try {
                PushInterface push = pushLoader.push;
                if (push != null) {
                    push.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            FacebookFriendsHelper storeHelper = eventTracker.storeHelper;
            try {
                StoreInterface store = storeHelper.store;
                if (store != null) {
                    store.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            ShareProviderFactory shareFactory = eventTracker.shareFactory;
            try {
                for (Object provider : shareFactory.providers.values()) {
                    ((ShareInterface) provider).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
            // Called last so the SDK's own permission callbacks fire after all modules have
            // handled the same result.
            PermissionUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        });
    }

    /**
     * Report the game event and its description.
     *
     * @param event gameEvent
     * @param desc  description
     */
    public static void reportEvent(String event, String desc) {

        // The description is logged in full before being handed to EventTracker.logGameEvent.
        FCLog.i("Reporting event: eventName:" + event + " payload:" + desc);
        EventTracker.getInstance().logGameEvent(event, desc);
    }

    public static void scanCode(final Activity activity) {
        // Acts only for a signed-in mainland session; outside the mainland it returns silently,
        // and only the not-signed-in case is logged.
        FCLog.i("Show scanning QR-code");
        if (SessionManager.getInstance().isSignedIn()) {
            // A null store throws inside the try, so the failure is only logged.
            if (SessionManager.getInstance().chinaMainland) {
                FacebookFriendsHelper storeHelper = EventTracker.getInstance().storeHelper;
                try {
                    storeHelper.store.scanCode(activity);
                } catch (Exception e) {
                    FCLog.e(e.getMessage());
                }
            }
        } else {
            FCLog.i("Failed to show scanning code, please sign in first.");
        }
    }

    /**
     * If user is signed in, show the user center page of the store.
     */
    public static void showUserCenter(final Activity activity) {
        FCLog.i("Show user center of store.");

        if (SessionManager.getInstance().isSignedIn()) {
            if (SessionManager.getInstance().chinaMainland) {
                FacebookFriendsHelper storeHelper = EventTracker.getInstance().storeHelper;
                try {
                    storeHelper.store.showUserCenter(activity);
                } catch (Exception e) {
                    FCLog.e(e.getMessage());
                }
            }
        } else {
            FCLog.i("Failed to show user center, please sign in first.");
        }

    }

    /**
     * Requests the in-app review of the store.
     */
    public static void requestAppReview(final Activity activity) {
        // No sign-in or region check; a missing store module is skipped without a log line.
        FCLog.i("Request In-app reviews");

        FacebookFriendsHelper storeHelper = EventTracker.getInstance().storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.requestAppReview(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    /**
     * Shows the third-party info sharing list.
     */
    @Deprecated
    public static void showThirdPartyInfoSharingList(Activity activity) {
        // Equivalent to showAgreement with THIRD_PARTY_INFO_SHARING, minus that method's type log
        // line.
        FCLog.i("Show third-party info sharing list");
        AgreementManager.instance.showAgreement(activity, AgreementType.THIRD_PARTY_INFO_SHARING.getType());
    }

    /**
     * Shows the list of personal info collected from the user.
     */
    @Deprecated
    public static void showUserPersonalInfoCollectionList(Activity activity) {
        // Equivalent to showAgreement with PERSONAL_INFO_COLLECTION.
        FCLog.i("Show user personal info collection list");
        AgreementManager.instance.showAgreement(activity, AgreementType.PERSONAL_INFO_COLLECTION.getType());
    }

    public static void unregisterOnBackInvokedCallback(Activity activity, Object onBackInvokedCallback) {
        // Takes Object so the signature names no API 33 type; the instanceof test also turns null,
        // including the null registerOnBackInvokedCallback returns below API 33, into a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && null != activity
                && onBackInvokedCallback instanceof OnBackInvokedCallback) {
            try {
                activity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(
                        (OnBackInvokedCallback) onBackInvokedCallback);
            } catch (Exception e) {
                ErrorLogger2.logError(e, new StringBuilder("Unregister onBackInvoked callback failed: "));
            }
        }
    }

    public static void showAchievements(final Activity activity, final int messageCode) {
        // Like the other achievement and leaderboard calls, it forwards to the store module only
        // when one is loaded and logs any exception it throws.
        FCLog.i("Show achievements.");
        FacebookFriendsHelper storeHelper = EventTracker.getInstance().storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.showAchievements(activity, messageCode);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    /**
     * Increase an achievement's progress value.
     *
     * @param activity    The activity where achievement screen will be launched
     * @param achievement The achievement ID defined in store.
     * @param increment   The value to increase by.
     */
    public static void achievementIncrement(final Activity activity, final String achievement,
                                            final int increment) {
        // The increment is passed unchanged; no range check is made here.
        FCLog.i("Increase achievement '" + achievement + "' by " + increment);
        FacebookFriendsHelper storeHelper = EventTracker.getInstance().storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.achievementIncrement(activity, achievement, increment);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    /**
     * Unlock achievements
     */
    public static void unlockAchievement(final Activity activity, final String achievement) {
        // Forwards the achievement id unchanged when a store module is loaded.
        FCLog.i("Unlock achievement: " + achievement);
        FacebookFriendsHelper storeHelper = EventTracker.getInstance().storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.unlockAchievement(activity, achievement);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    /**
     * Set the currently signed in account's score.
     */
    public static void submitScore(final Activity activity, final String leaderboard,
                                   final long score) {
        // The score is passed as given; there is no sign-in check here.
        FCLog.i("Submit leaderboard score, leaderboardId: " + leaderboard + ", score: " + score);
        FacebookFriendsHelper storeHelper = EventTracker.getInstance().storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.submitScore(activity, leaderboard, score);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    /**
     * Show the leaderboard UI provided by the store.
     *
     * @param activity    The activity where leaderboard screen will be launched
     * @param leaderboard The leaderboard ID defined in store.
     * @param messageCode The request identification.
     */
    public static void showLeaderboard(final Activity activity, final String leaderboard,
                                       final int messageCode) {
        // messageCode is passed to the store module unchanged as the request identification.
        FCLog.i("Show leaderboard: " + leaderboard);
        FacebookFriendsHelper storeHelper = EventTracker.getInstance().storeHelper;
        try {
            StoreInterface store = storeHelper.store;
            if (store != null) {
                store.showLeaderboard(activity, leaderboard, messageCode);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public static void showMenuBar(Activity activity, MenuBarPosition position) {
        // No null check on the store: a missing store or a null position throws inside the try and
        // is only logged.
        FCLog.i("Show menu bar.");
        FacebookFriendsHelper storeHelper = EventTracker.getInstance().storeHelper;
        try {
            storeHelper.store.showMenuBar(activity, position.getPosition());
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    /**
     * Get the friend list and related information.
     *
     * @param activity    The activity where the get friends screen will be launched
     * @param forceUpdate Whether the friend list should be fetched from the server.
     * @param callback    get friend list callback
     * @see OnGetFriendCallback
     */
    public static void getFriendsList(final Activity activity, final boolean forceUpdate,
                                      final OnGetFriendCallback callback) {
        // All work, including the thread switch its name suggests, happens in EventTracker.
        FCLog.i("Get friend list");
        EventTracker.getInstance().getFriendListOnMainThread(activity, forceUpdate, callback);
    }

    public static void hideMenuBar(Activity activity) {
        // Same unchecked store access as showMenuBar, with failures only logged.
        FCLog.i("Hide menu bar.");
        FacebookFriendsHelper storeHelper = EventTracker.getInstance().storeHelper;
        try {
            storeHelper.store.hideMenuBar(activity);
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public static void share(final Activity activity, final ShareObject shareObject,
                             final ShareResultCallback callback) {
        // Forwarded to EventTracker.shareOnMainThread together with the callback.
        FCLog.i("Start sharing.");
        EventTracker.getInstance().shareOnMainThread(activity, shareObject, callback);
    }

    public static void getShareTypes(GetShareTypeCallback callback) {
        // Lists each share module whose isAvailable returns true for the application context, then
        // appends the four fixed names in the order shown. Example: one available module keyed "X"
        // yields "X" followed by the four fixed names.
        FCLog.i("Get available share types.");
        ShareProviderFactory shareFactory = EventTracker.getInstance().shareFactory;
        ArrayList<String> shareTypeNameList = new ArrayList<>();
        for (Object item : shareFactory.providers.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            // Availability is judged with the context from CommonCapabilities, not an activity.
            Context context = CommonCapabilities.getInstance().getContext();
            if (((ShareInterface) entry.getValue()).isAvailable(context)) {
                shareTypeNameList.add((String) entry.getKey());
            }
        }
        // Logged before the fixed names are appended, so the log shows only modules found
        // available.
        FCLog.i("Share types: " + shareTypeNameList);
        shareTypeNameList.add("DOUYIN");
        shareTypeNameList.add("KUAISHOU");
        shareTypeNameList.add("QQ");
        shareTypeNameList.add("WEIBO");
        // The callback must not be null; it is called synchronously.
        callback.onComplete(shareTypeNameList);
    }

    public static void getAccountBindInfo(GetAccountBindInfoCallback callback) {
        // Mainland sessions ask the store module; if none is loaded the method returns without
        // ever calling back.
        EventTracker eventTracker = EventTracker.getInstance();
        AccountBindInfoAdapter bindInfoCallback = new AccountBindInfoAdapter(callback);
        if (SessionManager.getInstance().chinaMainland) {
            // The store receives the adapter, which relays its common-error result to the game's
            // callback.
            StoreInterface store = eventTracker.storeHelper.store;
            if (store != null) {
                store.getAccountBindInfo(bindInfoCallback);
            }
            return;
        }
        // Every non-mainland call ends here with SYSTEM_ERROR and a null list.
        bindInfoCallback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "Unsupported operation"), null);
    }

    public static void addLocalNotification(Activity activity, FCSDKNotificationRequest notificationRequest,
                                            OnLocalNotificationCallback callback) {
        // Validation, scheduling and error reporting all happen in LocalNotificationManager.
        FCLog.i("Add local notification");
        LocalNotificationManager.instance.validateAndAddNotification(activity, notificationRequest, callback);
    }

    public static boolean removeLocalNotification(Activity activity, String notificationId) {
        // A null or empty id returns false without touching alarms or storage.
        FCLog.i("Remove local notification, id: " + notificationId);
        if (!TextUtils.isEmpty(notificationId)) {
            // Alarms are registered with the hash of the notification id as request code.
            int requestCode = notificationId.hashCode();
            // The request code is the id's String.hashCode, e.g. id "a" gives 97.
            FCLog.d("remove alarm, id: " + requestCode);
            Intent intent = new Intent(activity, AlarmReceiver.class);
            intent.setAction("com.bellefen.fcsdk.notification.alarm.ACTION");
            // PendingIntent.getBroadcast matches an existing broadcast only when request code,
            // target component and action agree, so these three must stay aligned with the code
            // that scheduled the alarm; the service name "alarm" is Context.ALARM_SERVICE.
            PendingIntent broadcast = PendingIntent.getBroadcast(activity, requestCode, intent, AndroidUtils.getPendingIntentFlags());
            ((AlarmManager) activity.getSystemService("alarm")).cancel(broadcast);
            // The stored row is keyed by the same hash, and the delete result is what the caller
            // gets.
            return DBFetcher.delete(LocalNotificationEntity.class, notificationId.hashCode());
        }
        return false;
    }

    public static boolean removeAllLocalNotifications(Activity activity) {
        // Cancels the alarm of every stored notification before deleting all rows.
        FCLog.i("Remove all local notifications");
        AlarmScheduler alarmScheduler = new AlarmScheduler(activity);
        synchronized (alarmScheduler) {
            FCLog.d("remove all alarms");
            // Alarms are cancelled by each entity's stored id through AlarmScheduler.
            for (Object item : DBFetcher.queryAll(LocalNotificationEntity.class)) {
                LocalNotificationEntity entity = (LocalNotificationEntity) item;
                alarmScheduler.cancelAlarm(entity.getId());
            }
        }
        // The result reflects the row deletion only, not whether every alarm was found.
        return DBFetcher.deleteAll(LocalNotificationEntity.class);
    }

    public static Object registerOnBackInvokedCallback(Activity activity) {
        // Only on API 33 or newer with a non-null activity; any other case returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && null != activity) {
            try {
                BackInvokedCallback callback = new BackInvokedCallback(activity);
                // The returned callback is the handle unregisterOnBackInvokedCallback expects; a
                // registration failure is logged and yields null.
                activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
                return callback;
            } catch (Exception e) {
                ErrorLogger2.logError(e, new StringBuilder("Register onBackInvoked callback failed: "));
                return null;
            }
        }
        return null;
    }

    public static void registerNotificationPermission(Activity activity, OnRequestPermissionCallback callback) {
        // Both register methods wrap the game's callback in RegisterPermissionAdapter before
        // PermissionUtils sees it.
        PermissionUtils.registerNotificationPermission(activity, new RegisterPermissionAdapter(callback));
    }

    public static void registerReadStoragePermission(Activity activity, MediaPermissionType mediaPermissionType,
                                                     OnRequestPermissionCallback callback) {
        PermissionUtils.registerReadMediaPermission(activity, mediaPermissionType, new RegisterPermissionAdapter(callback));
    }

    public static void registerWriteStoragePermission(Activity activity, OnRequestPermissionCallback callback) {
        PermissionUtils.registerWriteStoragePermission(activity, new RegisterPermissionAdapter(callback));
    }

    public static void requestPermission(Activity activity, String[] permissions, OnRequestPermissionCallback callback) {
        // Uses RequestPermissionAdapter rather than RegisterPermissionAdapter, with the caller's
        // own permission list.
        PermissionUtils.registerPermissions(activity, permissions, new RequestPermissionAdapter(callback));
    }

    public static void setAppIcon(Activity activity, String iconStr) {
        // Passes the icon string to AppUtil.setAppIcon unchanged.
        AppUtil.setAppIcon(activity, iconStr);
    }

    static void launchWebPage(Context context, String url, Map<String, String> params, FCGameUserInfo gameUserInfo) {

        // Parameters with null values are skipped; appendQueryParameter encodes each key and
        // value, and their order follows the HashMap, so it is not fixed.
        Uri.Builder builder = Uri.parse(url).buildUpon(); // Create a Uri builder
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        url = builder.toString(); // Update the url with the parameters

        FCLog.i("Launching WebPage. Final URL: " + url);

        // Defaults apply when no game info or no WebConfig is given: landscape with the bottom bar
        // shown.
        int webBrowserOrientation = Configuration.ORIENTATION_LANDSCAPE;
        boolean webBrowserShowBottomBar = true;

        if (null != gameUserInfo) {
            FCGameUserInfo.WebConfig webConfig = gameUserInfo.webConfig;

            if (null != webConfig) {
                //config screen direction
                webBrowserOrientation = webConfig.isLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                //Is Show Bottom Bar
                webBrowserShowBottomBar = webConfig.isShowBottomBar;
                FCLog.i(
                        "WebConfig applied. Landscape: " + gameUserInfo.webConfig.isLandscape + ", ShowBottomBar: " + webBrowserShowBottomBar);
            }
        }

        // These extras are the values FCSDKWebBrowserActivity receives; the orientation is a
        // Configuration orientation constant.
        Intent intent = new Intent(context, FCSDKWebBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("orientation", webBrowserOrientation);
        intent.putExtra("show_bottom_bar", webBrowserShowBottomBar);

        context.startActivity(intent);
    }

    public static void openWebPage(Context context, String gearUrl, OnWebPageCallback onWebPageCallback) {
        FCLog.i("openWebPageWithCallback: " + gearUrl);
        // The callback is stored before the URL is checked, so it replaces any earlier one even if
        // the page never opens.
        FCSDK.onWebPageCallback = onWebPageCallback;
        FCSDK.openWebPage(context, gearUrl);
    }

    public static void openWebPage(Context context, String url) {
        FCLog.i("Open web page: " + url);
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://"))) {
            // Uses the context's current orientation instead of the landscape default of
            // launchWebPage, and sends no bottom-bar extra.
            int webBrowserOrientation = context.getResources().getConfiguration().orientation;

            Intent intent = new Intent(context, FCSDKWebBrowserActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("orientation", webBrowserOrientation);
            context.startActivity(intent);
            return;
        }

        FCLog.e("The given URL is invalid.");
    }

    public static void openWebPage(Context context, String url, FCGameUserInfo gameUserInfo, OnWebPageCallback onWebPageCallback) {
        FCLog.i("openWebPageWithGameInfo: " + url);

        // Stored before the token step, so it stays set even if the page is opened later or not at
        // all.
        FCSDK.onWebPageCallback = onWebPageCallback;

        HashMap<String, String> params = new HashMap<>();

        // Game fields are added only when game info is given; the common fields below are always
        // added and overwrite any game field with the same key.
        if (null != gameUserInfo) {
            params.put("role_id", gameUserInfo.roleId);
            params.put("role_name", gameUserInfo.roleName);
            params.put("role_level", gameUserInfo.roleLevel);
            params.put("create_role_time", gameUserInfo.createRoleTime);
            params.put("server_id", gameUserInfo.serverId);
            params.put("server_name", gameUserInfo.serverName);
            params.put("vip", gameUserInfo.vip);
            params.put("extra", gameUserInfo.extra);
            FCLog.i("GameInfo params: " + JsonUtil.toJSONString(params));
        }

        // The region comes from the session copy of the country code, which is null until
        // setCountryCode has run in this process.
        params.put("device", AppUtil.getAndroidId(context));
        params.put("game_version", AppUtil.getAppVersion(context));
        // No space is inserted, so an OS version "14" becomes "Android14".
        params.put("os_version", "Android" + AppUtil.getOsVersion());
        params.put("sdk_version", getSDKVersion());
        params.put("region", getCountryCode(true));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        FCLog.i("Common params: " + JsonUtil.toJSONString(params));

        // With a user id, getIdToken runs first and TokenRefreshCallback, holding the parameters,
        // URL and game info, is left to open the page; otherwise the page opens at once. Neither
        // path checks the URL scheme the way the two-argument overload does.
        String userId = SessionManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            FCSDK.getIdToken(new TokenRefreshCallback(params, userId, context, url, gameUserInfo));
        } else {
            FCLog.i("User not logged in, skipping token refresh.");
            launchWebPage(context, url, params, gameUserInfo);
        }
    }
}
