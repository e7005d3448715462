/*
 * Chooses a store provider class by the store type name, creates it by reflection and then
 * forwards sign-in, account, purchase, menu, achievement and activity lifecycle calls to that one
 * instance. The instance lives in mProvider and is replaced by each init call, so init must come
 * first; every later method checks or catches the case where no provider exists. Calls that take a
 * result callback answer it with a SYSTEM_ERROR when there is no provider, while lifecycle and UI
 * calls only log problems so a provider failure never escapes into the host activity.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.store;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.InGameUserInfo;
import com.obtarel.lcx.sdk.MenuBarPosition;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.common.utils.Totp;
import com.obtarel.lcx.sdk.internal.core.extras.agreement.AgreementProvider;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceProvider;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.DebugTool;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreManager {
    /**
     * Flag to hold the current store type in use.
     */
    private String mType;
    /**
     * Holds an instance of the store provider all methods are wrapped around.
     */
    private StoreInterface mProvider;


    /**
     * Loads the provider and, only if one was built, records the type, hands it the settings
     * object, then wires in the agreement, customer service, verification token and debug tool
     * hooks. When loading fails, mType keeps its earlier value and nothing is initialised.
     */
    public void init(final Activity activity, final String type, final JSONObject jSettingsObject) {
        StoreInterface storeProvider = getProvider(activity, type);
        if(storeProvider != null) {
            mType = type;
            storeProvider.init(activity, jSettingsObject);

            storeProvider.setAgreementInterface(activity, AgreementProvider.getInstance());

            storeProvider.setCustomerServiceInterface(activity, CustomerServiceProvider.getInstance());

            // The provider pulls a token through this hook whenever it needs one; any exception
            // from Totp is logged and turned into a null token rather than thrown back into the
            // provider.
            storeProvider.setVerificationTokenInterface(activity, new StoreInterface.VerificationTokenInterface() {
                @Override
                public String getVerificationToken() {
                    try {
                        return Totp.getVerificationToken(CommonCapabilities.getInstance());
                    } catch (Exception e) {
                        LCXLog.e("Failed to get verification token: " + e.getMessage());
                        return null;
                    }
                }
            });

            // Lets the provider ask whether the app runs in debug mode and open the debug tool
            // through DebugTool.checkLocalConfig with the activity it passes in.
            storeProvider.setDebugToolInterface(activity, new StoreInterface.DebugToolInterface() {
                @Override
                public boolean isDebugMode() {
                    return DebugTool.isDebugMode();
                }

                @Override
                public void openDebugTool(Activity activity) {
                    DebugTool.checkLocalConfig(activity);
                }
            });
        }
    }

    /**
     * Returns the instance built by the last successful load, or null before init or after a
     * failed load.
     */
    public StoreInterface getProvider() {
        return mProvider;
    }

    /**
     * Get store type
     *
     * @return the type of store in use
     */
    public String getStoreType() {
        // Null until init has loaded a provider; it is the raw type string passed to init, not a
        // normalised name.
        return mType;
    }

    /**
     * Get a reference to the store provider
     *
     * @param activity - activity or service context
     * @param type     - the store we are trying to load
     * @return an implementation of {@link StoreInterface} the store we want to use
     */
    private StoreInterface getProvider(Activity activity, String type) {
        // Attempt to locate the store type and return a suitable provider.
        StoreType storeType = StoreType.find(type);
        // If we couldn't find the store type we return null.
        if (storeType == null) {
            // This path leaves mProvider unchanged, so a provider from an earlier init stays in
            // use while init itself skips setup.
            return null;
        }
        // We have a present storeType so we find and set the suitable provider instance.
        try {
            String className = storeType.getClassName();
            // The class is loaded with the activity's class loader and must have a public
            // no-argument constructor; a missing class, missing constructor or a class that does
            // not implement StoreInterface all end in the catch below.
            Class<?> klass = activity.getClassLoader().loadClass(className);
            Constructor<?> constructor = klass.getConstructor();
            mProvider = (StoreInterface) constructor.newInstance();
        } catch (Exception e) {
            LCXLog.e("Get store provider failed: " + e.getMessage());
            // Clearing the field here means a failed reload drops any provider that was loaded
            // before, so later calls take their no-provider branches.
            mProvider = null;
        }
        return mProvider;
    }


    /**
     * The provider owns completion of the callback; without a provider the callback gets a null
     * token and a SYSTEM_ERROR, and a null callback is simply skipped.
     */
    public void signIn(Activity activity, final FunctionalCallback2<String, LCXCommonError> callback) {
        if (mProvider != null) {
            mProvider.signIn(activity, callback);
        } else if (callback != null) {
            callback.onComplete(null, new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"));
        }
    }

    /**
     * Without a provider the tokens are never compared and the answer is false, whatever their
     * values.
     */
    public boolean isStoreIdTokenEqual(String currentIdToken, String localIdToken) {
        if (mProvider != null) {
            return mProvider.isStoreIdTokenEqual(currentIdToken, localIdToken);
        }

        return false;
    }

    public void signOut(Activity activity, final FunctionalCallback<LCXCommonError> callback) {
        if (mProvider != null) {
            mProvider.signOut(activity, callback);
        } else if (callback != null) {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"));
        }
    }

    /**
     * No provider means the listener is dropped silently; there is no error report.
     */
    public void setSignOutListener(Activity activity, FunctionalCallback<String> callback) {
        if (mProvider != null) {
            mProvider.setSignOutListener(activity, callback);
        }
    }

    /**
     * Unlike the purchase methods, this and bindAccount never call the callback when no provider
     * is loaded, so callers waiting on it get no answer.
     */
    public void getAccountBindInfo(FunctionalCallback2<LCXCommonError, String> callback) {
        if (mProvider != null) {
            this.mProvider.getAccountBindInfo(callback);
        }
    }

    public void bindAccount(Activity activity, String type, final FunctionalCallback<LCXCommonError> callback) {
        if (mProvider != null) {
            this.mProvider.bindAccount(activity, type, callback);
        }
    }

    /**
     * Only product ids are sent to the provider, in the same order as serverProductList; the list
     * must be non-null when a provider exists or the loop throws.
     */
    public void getProductList(Activity activity, List<Product> serverProductList, boolean isSubscription, final FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback) {
        if (mProvider != null) {
            List<String> productIdList = new ArrayList<>();
            for (Product product : serverProductList) {
                productIdList.add(product.getProductId());
            }
            mProvider.getProductList(activity, productIdList, isSubscription, callback);
        } else if (callback != null) {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    /**
     * Accepts every value, including null, without looking at it.
     */
    public boolean isProductDetailValid(Object productDetail) {
        return true;
    }

    public void purchase(Activity activity, String transactionId, Product productInfo, String storeProductInfo, final FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback) {
        if (mProvider != null) {
            // Copies the server product fields into a StoreProduct and serialises it to JSON, so
            // the provider receives our product data as a string next to the store's own
            // storeProductInfo string.
            StoreProduct storeProduct = new StoreProduct(productInfo.getProductId(), productInfo.getTitle(), productInfo.getPrice(),
                    productInfo.getPriceCode(), productInfo.getDisplayPrice(), productInfo.getDescription(),
                    productInfo.getProductDetail());
            mProvider.purchase(activity, transactionId, JsonUtil.toJSONString(storeProduct), storeProductInfo, callback);
        } else if (callback != null) {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    /**
     * Passes the receipt and purchase ids through unchanged; the result, or SYSTEM_ERROR with a
     * null result when no provider is loaded, arrives only through the callback.
     */
    public void finishPurchaseTransaction(Activity activity, boolean isSubscription, String transactionId, String receiptString, List<String> purchaseIdList, final FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback) {
        if (mProvider != null) {
            mProvider.finishPurchaseTransaction(activity, isSubscription, transactionId, receiptString, purchaseIdList, callback);
        } else if (callback != null) {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    public void getIncompletePurchases(Activity activity, boolean isSubscription, final FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback) {
        if (mProvider != null) {
            mProvider.getIncompletePurchases(activity, isSubscription, callback);
        } else if (callback != null) {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    public void getSubscriptionInfo(Activity activity, final FunctionalCallback2<LCXCommonError, String> callback) {
        if (mProvider != null) {
            mProvider.getSubscriptionInfo(activity, callback);
        } else if (callback != null) {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    /**
     * There is no provider check here: a null mProvider or a null inGameUserInfo raises an
     * exception that the catch only logs. The role info is sent as a JSON string under the event
     * name.
     */
    public void putInGameUserInfo(Activity activity, InGameUserInfo inGameUserInfo) {
        try {
            mProvider.setExtra(activity, inGameUserInfo.getEventName(), JsonUtil.toJSONString(inGameUserInfo.getRoleInfo()));
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Sends the numeric value of the position; as in the following UI calls, a missing provider or
     * null argument ends in a logged exception only.
     */
    public void showMenuBar(Activity activity, MenuBarPosition position) {
        try {
            mProvider.showMenuBar(activity, position.getPosition());
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void hideMenuBar(Activity activity) {
        try {
            mProvider.hideMenuBar(activity);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void showUserCenter(Activity activity) {
        try {
            mProvider.showUserCenter(activity);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void scanCode(Activity activity) {
        try {
            mProvider.scanCode(activity);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called before init this does nothing except log, so logging on the provider has to be set
     * after a provider is loaded.
     */
    public void setLogEnable(boolean enable) {
        try {
            mProvider.setLogEnable(enable);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Each lifecycle method below checks for a provider and also catches anything the provider
     * throws, so the host activity's callbacks keep running even if the store fails.
     */
    public void onCreate(Activity activity) {
        try {
            if (mProvider != null) {
                this.mProvider.onCreate(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStart(Activity activity) {
        try {
            if (mProvider != null) {
                this.mProvider.onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onRestart(Activity activity) {
        try {
            if (mProvider != null) {
                this.mProvider.onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onResume(Activity activity) {
        try {
            if (mProvider != null) {
                this.mProvider.onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onPause(Activity activity) {
        try {
            if (mProvider != null) {
                this.mProvider.onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStop(Activity activity) {
        try {
            if (mProvider != null) {
                this.mProvider.onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * The callback receives false when no provider is loaded or when quit throws; otherwise
     * answering it is left entirely to the provider.
     */
    public void quit(Activity activity, FunctionalCallback<Boolean> callback) {
        if (this.mProvider != null) {
            try {
                this.mProvider.quit(activity, callback);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        } else if (callback != null) {
            callback.onComplete(false);
        }
    }

    public void onDestroy(Activity activity) {
        try {
            if (mProvider != null) {
                this.mProvider.onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        try {
            if (mProvider != null) {
                this.mProvider.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Request and result codes are forwarded untouched, so the provider must recognise its own
     * request codes among those of the host.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        try {
            if (mProvider != null) {
                this.mProvider.onActivityResult(activity, requestCode, resultCode, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        try {
            if (mProvider != null) {
                this.mProvider.onConfigurationChanged(activity, newConfig);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (mProvider != null) {
                this.mProvider.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * The request code is passed through for the provider to use when it starts the achievements
     * screen.
     */
    public void showAchievements(Activity activity, int requestCode) {
        try {
            if (mProvider != null) {
                this.mProvider.showAchievements(activity, requestCode);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        try {
            if (mProvider != null) {
                this.mProvider.unlockAchievement(activity, achievementId);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * The increment value is forwarded as is; no range check is made here, so a zero or negative
     * value reaches the provider.
     */
    public void achievementIncrement(Activity activity, String achievementId, int value) {
        try {
            if (mProvider != null) {
                this.mProvider.achievementIncrement(activity, achievementId, value);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }
}
