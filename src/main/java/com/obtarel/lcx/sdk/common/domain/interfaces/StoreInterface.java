/*
 * Contract for a store channel covering sign-in and sign-out, the menu bar, achievements, the
 * in-app purchase flow, account binding, code scanning and logging. Asynchronous results come back
 * through FunctionalCallback or FunctionalCallback2, and the type order varies: signIn yields
 * String first and LCXCommonError second, while the purchase, product and info calls put
 * LCXCommonError first. Four nested interfaces let the host supply token, customer service, debug
 * tool and agreement behaviour through the matching set methods.
 */
package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;
import android.content.Context;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;

import java.util.List;

import org.json.JSONObject;

public interface StoreInterface extends BaseInterface {
    void init(Activity activity, JSONObject params);

    /**
     * The type arguments here are the reverse of the purchase calls, with the String first, so
     * check the order when implementing the callback.
     */
    void signIn(Activity activity, FunctionalCallback2<String, LCXCommonError> callback);

    void quit(Activity activity, FunctionalCallback<Boolean> callback);

    void hideMenuBar(Activity activity);

    void showMenuBar(Activity activity, int gravity);

    void signOut(Activity activity, FunctionalCallback<LCXCommonError> callback);

    void setExtra(Activity activity, String key, String value);

    void showAchievements(Activity activity, int requestCode);

    void achievementIncrement(Activity activity, String achievementId, int step);

    void unlockAchievement(Activity activity, String achievementId);

    void purchase(Activity activity, String productId, String cpOrderId, String accountId,
                  FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback);

    void getProductList(Activity activity, List<String> adamIds, boolean isManaged, FunctionalCallback2<LCXCommonError,
            List<StoreProduct>> callback);

    /**
     * usedAdams is a list, so one transaction can be finished against several entries. isManaged
     * is passed through as given.
     */
    void finishPurchaseTransaction(Activity activity, boolean isManaged, String productId,
                                   String transactionId, final List<String> usedAdams,
                                   FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback);

    void getIncompletePurchases(Activity activity, boolean isConsumable,
                                FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback);

    void getSubscriptionInfo(Activity activity, FunctionalCallback2<LCXCommonError, String> callback);

    void showUserCenter(Activity activity);

    void bindAccount(Activity activity, String accountType, FunctionalCallback<LCXCommonError> callback);

    void getAccountBindInfo(FunctionalCallback2<LCXCommonError, String> callback);

    /**
     * The FunctionalCallback<String> is registered once and can be called on later sign-outs,
     * unlike the one-shot callbacks above.
     */
    void setSignOutListener(Activity activity, FunctionalCallback<String> callback);

    boolean isStoreIdTokenEqual(String flStoreIdToken, String sdkStoreIdToken);

    void setLogEnable(boolean enable);

    void setVerificationTokenInterface(Activity activity, final VerificationTokenInterface verificationTokenInterface);

    void setCustomerServiceInterface(Activity activity, final CustomerServiceInterface customerServiceInterface);

    void setDebugToolInterface(Activity activity, final DebugToolInterface debugToolInterface);

    void setAgreementInterface(Activity activity, final AgreementInterface agreementInterface);

    void scanCode(Activity activity);

    /**
     * The host passes this in through setVerificationTokenInterface, so the channel can ask for a
     * token when it needs one instead of receiving it up front.
     */
    interface VerificationTokenInterface {
        String getVerificationToken();
    }

    /**
     * customerServiceAvailable lets callers check before they read the URL or open either page.
     */
    interface CustomerServiceInterface {
        boolean customerServiceAvailable();

        String getCustomerServiceUrl();

        void showCustomerService(Context context);

        void showAccountCancellation(Context context);
    }

    interface DebugToolInterface {
        boolean isDebugMode();

        void openDebugTool(Activity activity);
    }

    /**
     * AgreementType is a plain int whose values are not defined in this interface.
     */
    interface AgreementInterface {
        boolean agreementAvailable();

        void showAgreement(Context context, int AgreementType);
    }
}
