/*
 * Declares what a store or platform backend must provide to the SDK: sign-in and sign-out, account
 * binding, achievements and leaderboards, friends, the menu bar, app review and in-app purchase.
 * Results come back through callbacks rather than return values. Four nested interfaces let the
 * host hand in a verification token source, agreement screens, customer service and a debug tool.
 * Most methods take the calling Activity; only getAccountBindInfo, isStoreIdTokenEqual and
 * setLogEnable do not.
 */
package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;
import android.content.Context;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreProduct;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;

import java.util.List;

import org.json.JSONObject;

public interface StoreInterface extends BaseInterface {
    /**
     * The callback argument order differs here: signIn's FunctionalCallback2 puts the String
     * result first and FCCommonError second, while every other two-argument callback in this
     * interface puts the error first.
     */
    void signIn(Activity activity, FunctionalCallback2<String, FCCommonError> callback);
    void signOut(Activity activity, FunctionalCallback<FCCommonError> callback);
    void setSignOutListener(Activity activity, FunctionalCallback<String> callback);
    void getAccountBindInfo(FunctionalCallback2<FCCommonError, String> callback);
    /**
     * This is the only top-level method that returns a value directly instead of through a
     * callback or void.
     */
    boolean isStoreIdTokenEqual(String token1, String token2);
    void bindAccount(Activity activity, String type, FunctionalCallback<FCCommonError> callback);
    void achievementIncrement(Activity activity, String achievementId, int growSteps);
    void unlockAchievement(Activity activity, String achievementId);
    void showAchievements(Activity activity, int scene);
    void submitScore(Activity activity, String leaderboardId, long score);
    void showLeaderboard(Activity activity, String leaderboardId, int scene);
    void setVerificationTokenInterface(Activity activity, VerificationTokenInterface verificationTokenInterface);
    void getFriendsList(Activity activity, boolean forceRefresh, FunctionalCallback2<FCCommonError, JSONObject> callback);
    void setAgreementInterface(Activity activity, AgreementInterface agreementInterface);
    void setCustomerServiceInterface(Activity activity, CustomerServiceInterface customerServiceInterface);
    void setDebugToolInterface(Activity activity, DebugToolInterface debugToolInterface);
    void hideMenuBar(Activity activity);
    void showMenuBar(Activity activity, int location);
    void quit(Activity activity, FunctionalCallback<Boolean> callback);
    void scanCode(Activity activity);
    void requestAppReview(Activity activity);
    void setLogEnable(boolean enable);
    void init(Activity activity, JSONObject jsonParams);
    void setExtra(Activity activity, String key, String value);
    /**
     * The purchase methods cover listing products, buying one goodsId for a userId, querying
     * incomplete purchases and finishing a transaction, each reporting an FCCommonError first and
     * its typed result second.
     */
    void getProductList(Activity activity, List<String> products, boolean reload,
                        FunctionalCallback2<FCCommonError, List<StoreProduct>> callback);
    void purchase(Activity activity, String goodsId, String userId,
                  String callbackInfo, FunctionalCallback2<FCCommonError, StorePurchaseResult> callback);
    void getIncompletePurchases(Activity activity, boolean reload,
                                FunctionalCallback2<FCCommonError, StoreIncompletePurchases> callback);
    void finishPurchaseTransaction(Activity activity, boolean host, String productId, String transactionId,
                                List<String> products, FunctionalCallback2<FCCommonError, StoreFinishPurchaseResult> callback);

    void getSubscriptionInfo(Activity activity, FunctionalCallback2<FCCommonError, String> callback);
    void showUserCenter(Activity activity);
    /**
     * 获取认证token
     * */
    interface VerificationTokenInterface {
        String getVerificationToken();
    }

    /**
     * Handed in through setDebugToolInterface; isDebugMode lets the store side check the mode
     * before it calls openDebugTool.
     */
    interface DebugToolInterface {
        boolean isDebugMode();
        void openDebugTool(Activity activity);
    }

    /**
     * Handed in through setAgreementInterface; the two showAgreement overloads choose the page
     * either by an int type or by a URL string, and agreementAvailable can be checked first.
     */
    interface AgreementInterface {
        boolean agreementAvailable();
        void showAgreement(Context context, int type);
        void showAgreement(Context context, String url);
    }

    /**
     * Handed in through setCustomerServiceInterface; besides showing the service screen it exposes
     * the raw URL and an account-cancellation entry.
     */
    interface CustomerServiceInterface {
        boolean customerServiceAvailable();
        void showCustomerService(Context context);
        String getCustomerServiceUrl();
        void showAccountCancellation(Context context);
    }
}
