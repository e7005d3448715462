/*
 * Adapts the SDK's generic store calls onto an auth provider, a payment provider and an
 * achievement provider, each found by class name through the activity's class loader when init
 * runs. init must come first, since the three fields stay null until then. Most delegating methods
 * skip the call when the matching field is null. Provider callbacks are turned into FCCommonError
 * codes for the SDK. Activity lifecycle events are forwarded to the auth and payment providers.
 * The setter methods wrap SDK-side hooks (agreement, customer service, debug tool, event logging)
 * and register them in static holders of the store modules.
 */
package com.bellefen.fcsdk.store.fcstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.bellefen.http.okhttp.utils.HttpLog;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCEventLogger;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.LogInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreLogInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreProduct;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.bellefen.fcsdk.sdk.internal.EventTracker;
import com.bellefen.store.common.callback.BindCallBack;
import com.bellefen.store.common.callback.OnConsume;
import com.bellefen.store.common.callback.OnGetBindInfo;
import com.bellefen.store.common.callback.OnGetCredential;
import com.bellefen.store.common.callback.OnGetFriends;
import com.bellefen.store.common.callback.OnLogoutListener;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.interfaces.PlayInterface;
import com.bellefen.store.common.interfaces.AuthInterface;
import com.bellefen.store.common.interfaces.PayInterface;
import com.bellefen.store.common.event.StoreEventLogger;
import com.bellefen.store.common.utils.CsUtils;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.Version;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.LoginManager;
import com.bellefen.store.fcstore.auth.settings.SettingsTask;
import com.bellefen.store.fcstore.auth.utils.AccountUtils;
import com.bellefen.store.fcstore.menubar.MenuBarController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond the three provider references, so one instance serves one initialised
 * store session.
 */
public class FCStoreProvider implements StoreInterface {

	/**
	 * Written into the init extras under "login_method", so both reflectively built providers see
	 * the same value.
	 */
	private static final String DEFAULT_LOGIN_METHOD = "DSTORE";

	/**
	 * Set only by init and null if its class could not be loaded or constructed; auth-based
	 * methods then do nothing or report an error.
	 */
	private AuthInterface mAuthProvider;
	private PayInterface mPaymentProvider;
	/**
	 * Obtained through a static getInstance call rather than a constructor, unlike the other two
	 * providers.
	 */
	private PlayInterface mAchievementProvider;

	@Override
	public void init(final Activity activity, final JSONObject ext) {
		StoreLog.i("Init D-Store provider.");

		try {
			// Installs the event-log bridge before any provider is constructed, so events they log
			// during construction already have a target.
			setStoreLogInterface(EventTracker.getInstance().logHolder.logInterface);
			ext.put("sdk_version", Version.SDK_VERSION);
			ext.put("login_method", DEFAULT_LOGIN_METHOD);
			ext.put("isLogEnable", CommonCapabilities.getInstance().isLogEnabled());
			String extras = ext.toString();
			StoreLog.i("D-Store extras: " + extras);
			mAuthProvider = obtainAuthProvider(activity, extras);
			mPaymentProvider = obtainPayProvider(activity, extras);
			mAchievementProvider = obtainAchievementProvider(activity);
			StoreLog.i("D-Store provider init done.");
		} catch (Exception e) {
			StoreLog.e("D-Store provider init failed: " + e.getMessage(), e);
		}
	}

	 /**
	  * Needs a public constructor taking (Activity, String). A missing class, missing constructor,
	  * constructor exception or failed cast is logged and turns into null, never a thrown
	  * exception.
	  */
	 private AuthInterface obtainAuthProvider(final Activity activity, final String extras) {
		 try {
			 Class<?> clazz = activity.getClassLoader().loadClass("com.bellefen.store.fcstore.auth.FCAuthProvider");
			 Constructor<?> con = clazz.getConstructor(Activity.class, String.class);
			 return (AuthInterface) con.newInstance(activity, extras);
		 } catch (Exception e) {
			 StoreLog.e("Getting auth provider failed: " + e.getMessage(), e);
		 }
		 return null;
	}

	/**
	 * Built the same way as the auth provider and from the same extras string, so both providers
	 * see the same sdk_version, login_method and isLogEnable values.
	 */
	private PayInterface obtainPayProvider(final Activity activity, final String extras) {
		try {
			Class<?> clazz = activity.getClassLoader().loadClass("com.bellefen.store.fcstore.pay.FCPayProvider");
			Constructor<?> con = clazz.getConstructor(Activity.class, String.class);
			return (PayInterface) con.newInstance(activity, extras);
		} catch (Exception e) {
			StoreLog.e("Getting payment provider failed: " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * The static method is invoked with a null receiver. Its result is cast to PlayInterface, and
	 * any reflection or cast failure yields null.
	 */
	private PlayInterface obtainAchievementProvider(final Activity activity) {
		try {
			Class<?> clazz = activity.getClassLoader().loadClass("com.bellefen.store.fcstore.auth.LinkManager");
			Method method = clazz.getDeclaredMethod("getInstance", Activity.class);
			return (PlayInterface) method.invoke(null, activity);
		} catch (Exception e) {
			StoreLog.e("Getting achievement provider failed: " + e.getMessage(), e);
		}
		return null;
	}

	@Override
	public void signIn(final Activity activity, final FunctionalCallback2<String, FCCommonError> callback) {
		StoreLog.d("signIn");
		if(mAuthProvider != null) {
			mAuthProvider.getStoreCredential(activity, new OnGetCredential() {

				@Override
				public void onGetToken(String strExtension, String creData) {
					if (callback != null) {
                        callback.onComplete(creData, null);
					}
				}

				@Override
				public void onError(int errorCode, String errorMsg) {
					if (callback != null) {
						if (errorCode == FCStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode()) {
                            callback.onComplete(null, new FCCommonError(FCCommonErrorCode.USER_CANCEL, errorMsg));
						} else {
                            callback.onComplete(null, new FCCommonError(FCCommonErrorCode.SIGN_IN_ERROR, errorMsg));
						}
					}
				}
			});
		} else {
			if (callback != null) {
                callback.onComplete(null, new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "Store provider is null"));
			}
		}
	}

	@Override
	public boolean isStoreIdTokenEqual(String ctpCredential, String store) {
		if(TextUtils.isEmpty(ctpCredential) || TextUtils.isEmpty(store)){
			return false;
		}
		String ctpOpenId = getOpenId(ctpCredential);
		String storeOpenId = getOpenId(store);
		return ctpOpenId != null && ctpOpenId.equals(storeOpenId);
	}

	/**
	 * Returns null when the string is not JSON or has no "credential" object, because
	 * getJSONObject throws JSONException in that case.
	 */
	private String getOpenId(String credentialString) {
		try {
			JSONObject credentialJSON = new JSONObject(credentialString);
			JSONObject jsonObject = credentialJSON.getJSONObject("credential");
			return jsonObject.optString("openId");
		} catch (JSONException e) {
			StoreLog.e("Failed to parse credential: " + e.getMessage());
		}
		return null;
	}

	@Override
	public void signOut(final Activity activity, final FunctionalCallback<FCCommonError> callback) {
		StoreLog.d("signOut");
		if (mAuthProvider != null) {
			mAuthProvider.logout(activity);
			if(callback != null) {
                callback.onComplete(null);
			}
		}
	}

	@Override
	public void setSignOutListener(final Activity activity, final FunctionalCallback<String> callback) {
		StoreLog.d("setOnLogoutListener");
		if (mAuthProvider != null) {
			mAuthProvider.setOnLogoutListener(activity, new OnLogoutListener() {

				@Override
				public void onLogout(String strExtension) {
					if (callback != null) {
                        callback.onComplete(strExtension);
					}
				}
			});
		}
	}

	@Override
	public void showMenuBar(Activity activity, int location) {
		StoreLog.d("showMenuBar");
		if (mAuthProvider != null) {
			mAuthProvider.showMenuBar(activity, location);
		}
	}

	@Override
	public void hideMenuBar(Activity activity) {
		StoreLog.d("hideMenuBar");
		if (mAuthProvider != null) {
			mAuthProvider.hideMenuBar(activity);
		}
	}

	@Override
	public void showUserCenter(final Activity activity) {
		StoreLog.d("showUserCenter");
		if (mAuthProvider != null) {
			// Passes the selector value 0 to the provider's additionalFunction.
			mAuthProvider.additionalFunction(activity, 0);
		}
	}

	@Override
	public void scanCode(final Activity activity) {
		StoreLog.d("scanCode");
		if (mAuthProvider != null) {
			mAuthProvider.scanCode(activity);
		}
	}

	@Override
	public void getProductList(Activity activity, List<String> productIdList, boolean isSubscription,
							   final FunctionalCallback2<FCCommonError, List<StoreProduct>> callback) {
		List<StoreProduct> products = new ArrayList<>();
		if(CommonCapabilities.getInstance().isRegionCN()) {
			if (!isSubscription) {
				for (String sku : productIdList) {
					products.add(new StoreProduct(sku, "", new BigDecimal(0), "CNY", "", "", ""));
				}
			}
		}else {
			if (!isSubscription) {
				for (String sku : productIdList) {
					products.add(new StoreProduct(sku, "", new BigDecimal(0), "", "", "", ""));
				}
			}
		}
		callback.onComplete(null, products);
	}

	@Override
	public void purchase(final Activity activity, final String transactionId, String productString,
						 String purchaseString, final FunctionalCallback2<FCCommonError, StorePurchaseResult> callback) {
		try {
			JSONObject productJsonObject = new JSONObject(productString);
			JSONObject purchaseJsonObject;
			// The productId is copied into purchaseInfo only when a purchase string was given. An
			// empty one leaves purchaseInfo as {}.
			if(!TextUtils.isEmpty(purchaseString)){
				purchaseJsonObject = new JSONObject(purchaseString);
				purchaseJsonObject.put("productId", productJsonObject.optString("productId"));
			}else {
				purchaseJsonObject = new JSONObject();
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("transactionId", transactionId);
			jsonObject.put("sku",productJsonObject.optString("productId"));
			// optDouble gives NaN for a missing or non-numeric price. Android's org.json put
			// rejects NaN with JSONException, which ends in the PURCHASE_ERROR branch below.
			jsonObject.put("price",productJsonObject.optDouble("price"));
			jsonObject.put("currency",productJsonObject.optString("priceCode"));
			jsonObject.put("priceCurrencies","");
			jsonObject.put("description",productJsonObject.optString("title"));
			jsonObject.put("itemName",productJsonObject.optString("title"));
			jsonObject.put("developerPayLoad",productJsonObject.optString("productPayload"));
			JSONObject extraInfo = purchaseJsonObject.optJSONObject("extraInfo");
			// Substitutes an empty object so "extra" is always present in the request, even when
			// extraInfo is missing or not an object.
			if(extraInfo == null){
				extraInfo = new JSONObject();
			}
			jsonObject.put("extra",extraInfo);
			jsonObject.put("purchaseInfo", purchaseJsonObject);
			jsonObject.put("type", 0);
			mPaymentProvider.purchase(activity, jsonObject, new OnPurchase() {

				@Override
				public void onSuccess(JSONObject paymentData) {
					StoreLog.d(paymentData.toString());
					// The raw paymentData JSON is passed on as a string, and the product id comes
					// from the product JSON captured above, not from the provider's reply.
					StorePurchaseResult storePurchaseResult = new StorePurchaseResult(transactionId, paymentData.toString(), null, null, null, productJsonObject.optString("productId"), false);
					if (callback != null) {
                        callback.onComplete(null, storePurchaseResult);
					}
				}

				@Override
				public void onError(int errorCode, String errorMsg) {
					StoreLog.d("errorCode:"+errorCode + ", errorMsg:" + errorMsg);
					if(callback != null){
                        // Provider codes are narrowed to USER_CANCEL or PURCHASE_ERROR by
                        // getFCErrorCode.
                        callback.onComplete(new FCCommonError(getFCErrorCode(errorCode), errorMsg), null);
					}
				}
			});
		} catch (JSONException e) {
			// Any malformed product or purchase JSON stops the flow here, before the payment
			// provider is called.
			e.printStackTrace();
			if(callback != null){
                callback.onComplete(new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, e.getMessage()), null);
			}
		}

    }

	@Override
	public void finishPurchaseTransaction(final Activity activity, boolean isSubscription,
										  String idToken, String purchase, List<String> productIdList,
										  final FunctionalCallback2<FCCommonError, StoreFinishPurchaseResult> callback) {
		try {
			JSONObject purchaseJsonObject = new JSONObject(purchase);
			mPaymentProvider.consume(activity, purchaseJsonObject ,idToken , new OnConsume() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					if (callback != null) {
                        callback.onComplete(null, null);
					}
				}

				@Override
				public void onError(int errorCode, String errorMsg) {
					if (callback != null) {
                        callback.onComplete(new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, errorMsg), null);
					}
				}
			});
		} catch (Exception e) {
			if (callback != null) {
                callback.onComplete(new FCCommonError(FCCommonErrorCode.PURCHASE_ERROR, e.getMessage()), null);
			}
		}
	}

	@Override
	public void getIncompletePurchases(final Activity activity, boolean isSubscription,
									   final FunctionalCallback2<FCCommonError, StoreIncompletePurchases> callback) {
        if(callback != null){
			callback.onComplete(null, new StoreIncompletePurchases(null, new ArrayList<>()));
		}
	}

	@Override
	public void getSubscriptionInfo(Activity activity,
			FunctionalCallback2<FCCommonError, String> callback) {
        if (callback != null) {
            callback.onComplete(null, null);
        }
	}

	@Override
	public void setAgreementInterface(Activity activity, final AgreementInterface agreementInterface) {
		if(agreementInterface != null){
			MenuBarController.setAgreementInterface(new MenuBarController.AgreementInterface() {
				@Override
				public boolean agreementAvailable() {
					return agreementInterface.agreementAvailable();
				}

				@Override
				public void showAgreement(Context context, int agreementType) {
					agreementInterface.showAgreement(context, agreementType);
				}

				@Override
				public void showAgreement(Context context, String url) {
					agreementInterface.showAgreement(context, url);
				}
			});
		}
	}

	@Override
	public void setVerificationTokenInterface(Activity activity, VerificationTokenInterface verificationTokenInterface) {
		// do nothing
	}

	@Override
	public void setCustomerServiceInterface(Activity activity, final CustomerServiceInterface customerServiceInterface) {
		if(customerServiceInterface != null){
			CsUtils.setCsInterface(new CsUtils.CsInterface() {
				@Override
				public boolean customerServiceAvailable() {
					return customerServiceInterface.customerServiceAvailable();
				}

				@Override
				public void showCustomerService(Context context) {
					customerServiceInterface.showCustomerService(context);
				}

				@Override
				public void showAccountCancellation(Context context) {
					customerServiceInterface.showAccountCancellation(context);
				}
			});
		}
	}

	/**
	 * A null logInterface leaves StoreEventLogger uninitialised. Otherwise every overload is
	 * forwarded; the SDK's log provider takes no flush flag, so that is dropped, and requests go
	 * through FCEventLogger.
	 */
	public void setStoreLogInterface(final LogInterface logInterface) {
		if(logInterface != null){
			StoreEventLogger.init(new StoreLogInterface() {
				@Override
				public void logEvent(String topic, String data) {
					logInterface.logEvent(topic, data);
				}

				@Override
				public void logEvent(String topic, String data, boolean keepUncongested) {
					logInterface.logEvent(topic, data);
				}

				@Override
				public void logEvent(String topic, String data, String type) {
					logInterface.logEvent(topic, data, type);
				}

				@Override
				public void logRestrictedEvent(String topic, String data) {
					logInterface.logRestrictedEvent(topic, data);
				}

				@Override
				public void logRestrictedEvent(String topic, String data, boolean keepUncongested) {
					logInterface.logRestrictedEvent(topic, data);
				}

				@Override
				public void logRestrictedEvent(String topic, String data, String type) {
					logInterface.logRestrictedEvent(topic, data, type);
				}

				@Override
				public void logRequestEvent(String type) {
					FCEventLogger.logRequestEvent(type);
				}
			});
		}
	}

	@Override
	public void setExtra(Activity activity, String eventName, String extraData) {
        StoreLog.d("setExtra eventName=" + eventName + " extraData=" + extraData);
	}

	@Override
    public void getAccountBindInfo(final FunctionalCallback2<FCCommonError, String> callback) {
        StoreLog.d("getAccountBindInfo");
        if (mAuthProvider != null) {
            mAuthProvider.getAccountBindInfo(new OnGetBindInfo() {
                @Override
                public void onSuccess(String info) {
                    if (callback != null) {
                        callback.onComplete(null, info);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (callback != null) {
						callback.onComplete(new FCCommonError(FCCommonErrorCode.SERVER_ERROR, message), null);
					}
                }
            });
        }
    }

	@Override
	public void bindAccount(final Activity activity, final String loginMethod,
							final FunctionalCallback<FCCommonError> callback) {
		StoreLog.d("bindAccount");
		// Case-insensitive match, so "Phone" or "EMAIL" counts as mobile or email. The
		// non-short-circuit | evaluates all three tests but gives the same result as ||.
		final boolean isMobileOrEmail = "mobile".equalsIgnoreCase(loginMethod) | "phone".equalsIgnoreCase(loginMethod) | "email".equalsIgnoreCase(loginMethod);
		LoginManager.getInstance().bind(activity, loginMethod, new BindCallBack() {
			@Override
			public void onSuccess(String method, Map<String, Object> data, String idToken) {
				if (isMobileOrEmail) {
					if (callback != null) {
						callback.onComplete(null);
					}
				} else {
					// For third-party methods, the login result (method and data) is passed to
					// SettingsTask to finish the binding. Only that step's outcome reaches the
					// caller.
					SettingsTask.getInstance().bindThirdAccount(method, data, new SettingsTask.OnBindListener() {
						@Override
						public void onSuccess(Intent data) {
							if(callback != null){
								callback.onComplete(null);
							}
						}

						@Override
						public void onError(FCStoreError error) {
							if (callback != null) {
								callback.onComplete(new FCCommonError(FCCommonErrorCode.SERVER_ERROR, error.getErrorMsg()));
							}
						}
					});
				}
			}

			@Override
			public void onError(FCStoreError fcStoreError) {
				// Any mobile or email binding error is reported as USER_CANCEL "canceled",
				// whatever the provider's error says. Third-party errors keep their message under
				// SERVER_ERROR.
				if (isMobileOrEmail) {
					if (callback != null) {
						callback.onComplete(new FCCommonError(FCCommonErrorCode.USER_CANCEL, "canceled"));
					}
				} else {
					if (callback != null) {
						callback.onComplete(new FCCommonError(FCCommonErrorCode.SERVER_ERROR,fcStoreError.getErrorMsg()));
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Activity activity) {
		StoreLog.d("onCreate");
		if(mAuthProvider != null){
			mAuthProvider.onCreate(activity);
		}
		if(mPaymentProvider != null){
			mPaymentProvider.onCreate(activity);
		}
	}

	@Override
	public void onStart(Activity activity) {
        StoreLog.d("onStart()");
    }

	@Override
	public void onResume(Activity activity) {
		StoreLog.d("onResume");
		if(mAuthProvider != null){
			mAuthProvider.onResume(activity);
		}
		if(mPaymentProvider != null){
			mPaymentProvider.onResume(activity);
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		StoreLog.d("onNewIntent()");
	}

	@Override
	public void onPause(Activity activity) {
		StoreLog.d("onPause");
		if(mAuthProvider != null){
			mAuthProvider.onPause(activity);
		}
		if(mPaymentProvider != null){
			mPaymentProvider.onPause(activity);
		}
	}


	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration configuration) {
		StoreLog.d("onConfigurationChanged");
		if(mAuthProvider != null){
			mAuthProvider.onConfigurationChanged(activity, configuration);
		}
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		StoreLog.d("onRequestPermissionsResult");
		if (mAuthProvider != null) {
			mAuthProvider.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onRestart(Activity activity) {
		StoreLog.d("onRestart");
		if(mAuthProvider != null){
			mAuthProvider.onRestart(activity);
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		StoreLog.d("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		if(mAuthProvider != null){
			mAuthProvider.onActivityResult(activity, requestCode, resultCode, data);
		}
		if(mPaymentProvider != null){
			mPaymentProvider.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		StoreLog.d("onDestroy");
		if(mAuthProvider != null){
			mAuthProvider.onDestroy(activity);
		}
		if(mPaymentProvider != null){
			mPaymentProvider.onDestroy(activity);
		}
	}

	@Override
	public void quit(final Activity activity, final FunctionalCallback<Boolean> callback) {
		StoreLog.d("quit");
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						callback.onComplete(false);
					}
				}
			});
		}
	}

	/**
	 * Maps provider purchase codes. For example, 1002 gives USER_CANCEL, and 5 or any other value
	 * gives PURCHASE_ERROR.
	 */
	private FCCommonErrorCode getFCErrorCode(int code){
		FCCommonErrorCode result;
		switch (code){
			case 1002:
				result = FCCommonErrorCode.USER_CANCEL;
				break;
			default:
				result = FCCommonErrorCode.PURCHASE_ERROR;
				break;
		}
		return result;
	}

	@Override
	public void showAchievements(Activity activity, int requestCode) {
		StoreLog.d("showAchievements");
		if (mAchievementProvider != null) {
			mAchievementProvider.showAchievements(activity, requestCode);
		}
	}

	@Override
	public void unlockAchievement(Activity activity, String id) {
		StoreLog.d("unlockAchievement id:" + id);
		if (mAchievementProvider != null) {
			mAchievementProvider.unlockAchievement(activity, id);
		}
	}

	@Override
	public void achievementIncrement(Activity activity, String id, int num) {
		StoreLog.d("achievementIncrement id:" + id + " increment:" + num);
		if (mAchievementProvider != null) {
			mAchievementProvider.achievementIncrement(activity, id, num);
		}
	}

	@Override
	public void submitScore(Activity activity, String leaderboardId, long score) {
		StoreLog.d("submitScore id:" + leaderboardId + " score:" + score);
		if (mAchievementProvider != null) {
			mAchievementProvider.submitScore(activity, leaderboardId, score);
		}
	}

	@Override
	public void showLeaderboard(Activity activity, String leaderboardId, int requestCode) {
		StoreLog.d("showLeaderboard id:" + leaderboardId);
		if (mAchievementProvider != null) {
			mAchievementProvider.showLeaderboard(activity, leaderboardId, requestCode);
		}
	}

	@Override
	public void requestAppReview(Activity activity) {
		StoreLog.d("requestAppReview");
		if (mAchievementProvider != null) {
			mAchievementProvider.requestAppReview(activity);
		}
	}

	@Override
	public void getFriendsList(Activity activity, boolean forceRefresh, final FunctionalCallback2<FCCommonError, JSONObject> callback) {
		StoreLog.d("getFriendsList");
		if (mAuthProvider != null) {
			mAuthProvider.getFriendsList(forceRefresh, new OnGetFriends() {
				@Override
				public void onGetFriends(FCCommonError error, JSONObject friends) {
					if (callback != null) {
						callback.onComplete(error, friends);
					}
				}
			});
		}
	}

    @Override
    public void setDebugToolInterface(Activity activity, final DebugToolInterface storeActionInterface) {
        if(storeActionInterface != null){
            AccountUtils.setDebugToolInterface(new AccountUtils.DebugToolInterface() {
                @Override
                public boolean isDebugMode() {
                    return storeActionInterface.isDebugMode();
                }

                @Override
                public void openDebugTool(Activity activity) {
                    storeActionInterface.openDebugTool(activity);
                }
            });
        }
    }

	@Override
	public void setLogEnable(boolean isLogEnable) {
		HttpLog.init(isLogEnable);
	}

}
