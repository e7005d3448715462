/*
 * Exposes Android and FCSDK features to a Unity game. Unity calls public methods on the single
 * instance from getInstance, and asynchronous results go back through UnityPlayer.UnitySendMessage
 * to the PlatformTool object, often to a method whose name the caller passed in. The cached event
 * handler's init callback records the init result and the initializer that LCXGetInitRes and
 * LCXContinueProcessing read. LCXGetProductList fills the product map that LCXPurchaseOneProduct
 * needs, so the list must load before a purchase. SetFromURLData stores the launching URI for
 * GetUrlParam until ClearUrlParam drops it, and CheckDownloadObb sets the flag that
 * needDownloadObb reads.
 */
package com.solbenor.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bellefen.fcsdk.sdk.AgreementType;
import com.bellefen.fcsdk.sdk.Capabilities;
import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKActivation;
import com.bellefen.fcsdk.sdk.FCSDKAnnouncement;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.FCSDKInitializer;
import com.bellefen.fcsdk.sdk.FCSDKUpdater;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.InGameUserInfo;
import com.bellefen.fcsdk.sdk.MenuBarPosition;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResult;
import com.bellefen.fcsdk.sdk.SignInStoreType;
import com.bellefen.fcsdk.sdk.UserBalance;
import com.bellefen.fcsdk.sdk.WalletBalance;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCFileProvider;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.screenrecord.utils.CommonUtil;
import com.unity3d.player.UnityPlayer;
import com.solbenor.plugins.Adaptation.CutoutRect;
import com.solbenor.plugins.Adaptation.ScreenAdaptation;
import com.solbenor.plugins.ui.GameActivity;
import com.solbenor.tool.AssetHelper;
import com.solbenor.tool.JsonTool;
import com.solbenor.tool.PkgInfo;
import com.solbenor.tool.Utils;
import com.solbenor.unity_android_plugin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtained through getInstance. Every method reaches the current activity through
 * GameActivity.activity(), so calls need the game activity to exist. Work that touches views or
 * SDK screens is mostly posted with runOnUiThread, while the rest runs on the caller's thread.
 */
public class PlatformTool {
    private static final String TAG = "PlatformTool";
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static PlatformTool instance;
    /**
     * Filled lazily by GetPkgInfo from the PkgInfo.json asset and null until the first call.
     */
    private com.solbenor.tool.PkgInfo pkgInfo;


    public interface ICheckObbHandler {
        public void OnSucc();
    }

    public interface LCXShareCallBack {
        public void callBack(boolean isSucc);
    }

    /**
     * The handler is built with the no-argument constructor, so it binds to the Looper of the
     * thread that creates this instance, which is the thread making the first getInstance call;
     * that thread needs a Looper or construction throws. A message with what == 1 shares
     * lcxShareObj through FCSDK and then sets it back to null, so each stored share goes out at
     * most once. The share result is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerTT = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (lcxShareObj != null) {
                    FCSDK.share(getActivity(), lcxShareObj, new FCSDK.ShareResultCallback() {
                        @Override
                        public void onComplete(FCSDKError fcsdkError, String s) {

                        }
                    });
                    lcxShareObj = null;
                }
            }
        }
    };


    /**
     * Reads and parses the asset once. If parsing yields null, the raw text is logged and a
     * default PkgInfo is cached instead, so callers never get null and the failed parse is not
     * retried on later calls.
     */
    public PkgInfo GetPkgInfo() {
        if (pkgInfo == null) {
            String content = AssetHelper.readString(GameApplication.getInstance(), "PkgInfo.json");
            pkgInfo = JsonTool.toObj(content, PkgInfo.class);
            if (pkgInfo == null) {
                Log.e(TAG, " getPkginfo Error , Read Str:" + content);
                pkgInfo = new PkgInfo();
            }
        }
        return pkgInfo;
    }

    /**
     * Lazy singleton: the first call creates the instance, including handlerTT, and later calls
     * return that same object.
     */
    public static PlatformTool getInstance() {
        if (instance == null)
            instance = new PlatformTool();
        return instance;
    }

    /**
     * Delegates to AppRestart with the fixed key "sd"; the overload taking a delay forwards it to
     * the same helper.
     */
    public void AppRestart() {
        AppRestart.GetInstance("sd").Restart();
    }

    /**
     * Sends "SIM|PHONE" country codes, both upper-cased and empty when unknown. For example, a US
     * SIM with an en_GB locale gives "US|GB", and a device with no SIM country gives "|GB".
     */
    public void SetAndroidCountry() {
        UnityPlayer.UnitySendMessage("PlatformTool", "getCountryLocals_callback", getSimCountry() + "|" + getPhoneCountry());
    }


    /**
     * Reads one query parameter from the URI stored by SetFromURLData and returns "" when no URI
     * is stored. When a URI is stored but lacks the key, Uri.getQueryParameter returns null, so
     * callers can receive null as well as "".
     */
    public String GetUrlParam(String key) {
        Log.i("Unity", "GetUrlParam : " + key);
        String value = "";
        if (fromURLData != null) {
            value = fromURLData.getQueryParameter(key);
        }
        return value;
    }

    /**
     * Clears both the stored URI and the activity intent's data, so a later SetFromURLData does
     * not pick up the same link again. A failure to reach the intent is only logged, and the
     * result is true in every case.
     */
    public boolean ClearUrlParam() {
        fromURLData = null;
        try {
            GameActivity.activity().getIntent().setData(null);
        } catch (Exception e) {
            Log.e("Unity", e.toString());
        }

        return true;
    }

    public boolean HaveUrlParams() {
        boolean haveParam = fromURLData != null;
        Log.i("Unity", "HaveUrlParams : " + haveParam);
        return haveParam;
    }

    /**
     * Takes the URI from the current activity's intent and, when there is one, stores it and tells
     * Unity through OnOpenAppFromBrower. A missing intent or missing data leaves fromURLData
     * unchanged and sends nothing.
     */
    public void SetFromURLData() {
        Intent intent = GameActivity.activity().getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // The result is discarded. For an opaque URI this call throws
                // UnsupportedOperationException before fromURLData is assigned, so only
                // hierarchical URIs get stored.
                data.getQueryParameterNames();
                fromURLData = data;
                Log.i("Unity", "SetFromURLData ............data : " + fromURLData);
                UnityPlayer.UnitySendMessage("PlatformTool", "OnOpenAppFromBrower", "");
            }
        }
    }

    /**
     * Region string from the most recent removeLodingView call; "" until then.
     */
    private String m_CachedRegionStr = "";

    /**
     * Caches the region first, then asks GameActivity to drop its loading logo. The cast assumes
     * the current activity is a GameActivity, otherwise a ClassCastException is thrown.
     */
    public void removeLodingView(String regionStr) {
        m_CachedRegionStr = regionStr;
        Log.i("Unity", "removeLodingView set region:" + m_CachedRegionStr);
        ((GameActivity) GameActivity.activity()).RemoveLoadingLogo(regionStr);
    }

    public String GetStoreType() {
        return Capabilities.getInstance().getStoreType();
    }

    public String GetAffcode() {
        return Capabilities.getInstance().getAffCode();
    }

    public String GetSdkVersion() {
        return Capabilities.getInstance().getSdkVersion();
    }

    /**
     * Returns the device name that Capabilities reports under this method's name; no identifier is
     * computed here.
     */
    public String GetDeviceId() {
        return Capabilities.getInstance().getDeviceName();
    }

    public String GetAndroidId() {
        return Capabilities.getInstance().getAndroidId();
    }

    /**
     * Only the key "productId" is served, from CommonCapabilities, and an exception there yields
     * "". Any other key is logged as an error and also gives "", so callers cannot tell an unknown
     * key from a failed lookup.
     */
    public String GetAppInfoByKey(String key) {
        if (key.equals("productId")) {
            try {
                return CommonCapabilities.getInstance().getProductId();
            } catch (Exception e) {
                Log.e("Unity", e.toString());
                return "";
            }
        }
        Log.e("Unity",
                "\u8c03\u7528\u4e86SDk \u5176\u4ed6\u7684info,\u9700\u8981\u5bfb\u627e\u5176\u4ed6\u66ff\u6362\u63a5\u53e3\uff0ckey:"
                + key);
        return "";
    }

    /**
     * Initializer handed over by a successful onInitComplete, which LCXContinueProcessing calls
     * proceed() on. It is not set after a failed init.
     */
    private FCSDKInitializer m_initializer;

    /**
     * Wraps the single URL in a one-element array, the form the SDK's filter setter takes.
     */
    public void LCXSetServerUrlFilters(String serverUrl) {
        FCSDK.setGameServerNotificationUrlFilters(new String[]{serverUrl});
        Log.i("Unity", "LCX Set ServerUrl Filters :" + serverUrl);
    }


    /**
     * EventHandler for SDK callbacks
     */
    private FCSDK.EventHandler lcxEventHandler;

    /**
     * Builds the SDK event handler once and caches it, so LCXRetryInit and any other caller
     * register the same object. Its callbacks write the shared fields _mIsHaveInitComplete,
     * _mLCXInitRes, isRetryInit and m_initializer, and report to Unity by message.
     */
    public FCSDK.EventHandler GetLCXEventHandler() {
        if (lcxEventHandler != null) {
            return lcxEventHandler;
        }

        lcxEventHandler = new FCSDK.EventHandler() {
            // Marks init as finished whether or not it failed, so LCXGetIsHaveInitComplete returns
            // "1" even after an error; LCXGetInitRes is what tells success ("1") from failure
            // ("0").
            @Override
            public void onInitComplete(FCSDKError error, FCSDKInitializer initializer) {
                _mIsHaveInitComplete = "1";
                // On failure, a retry started by LCXRetryInit reports "0" to LCXOnInitCallback and
                // clears the retry flag. A first attempt instead calls LogicMain.GameStart, so the
                // game goes on without a successful init.
                if (error != null) {
                    Log.i("Unity", "LCX init error:::" + error.getErrorCode());
                    _mLCXInitRes = "0";
                    if (isRetryInit) {
                        UnityPlayer.UnitySendMessage("PlatformTool", "LCXOnInitCallback", _mLCXInitRes);
                        isRetryInit = false;
                    } else {
                        UnityPlayer.UnitySendMessage("LogicMain", "GameStart", "");
                    }
                    if (FCSDKErrorCode.TOTP_FAILED.getErrorCode() == error.getErrorCode()) {
                    } else if (error.getErrorCode() == FCSDKErrorCode.INITIALIZATION_REPEATED_ERROR.getErrorCode()) {
                    } else if (error.getErrorCode() == FCSDKErrorCode.INITIALIZATION_ERROR_CONFIG_NOT_EXIST.getErrorCode()) {
                    }

                    return;
                }
                // The initializer is stored before Unity is notified, so a Unity handler that
                // immediately calls LCXContinueProcessing finds it set.
                m_initializer = initializer;
                Log.i("Unity", "LCX init success");
                _mLCXInitRes = "1";
                // Both branches send the same message; the retry branch also resets isRetryInit so
                // the next failure takes the first-attempt path.
                if (isRetryInit) {
                    UnityPlayer.UnitySendMessage("PlatformTool", "LCXOnInitCallback", _mLCXInitRes);
                    isRetryInit = false;
                } else {
                    UnityPlayer.UnitySendMessage("PlatformTool", "LCXOnInitCallback", _mLCXInitRes);
                }
                // LCXInitSuc is sent only on success, after LCXOnInitCallback.
                UnityPlayer.UnitySendMessage("PlatformTool", "LCXInitSuc", "");
            }

            // On error the numeric error code goes as a string to LCXOnLoginError. On success the
            // SDK user id goes to LCXOnLoginComplete.
            @Override
            public void onSignInComplete(FCSDKError error, FCSDKUser fcsdkUser) {
                if (error != null) {
                    Log.i("Unity", "LCX login error" + error);
                    if (FCSDKErrorCode.TOTP_FAILED.getErrorCode() == error.getErrorCode()) {
                    } else if (error.getErrorCode() == FCSDKErrorCode.USER_ALREADY_SIGNED_IN.getErrorCode()) {
                    } else if (error.getErrorCode() == FCSDKErrorCode.USER_TEMPORARILY_BANNED.getErrorCode()) {
                    } else if (error.getErrorCode() == FCSDKErrorCode.USER_PERMANENTLY_BANNED.getErrorCode()) {
                    } else if (error.getErrorCode() == FCSDKErrorCode.USER_CANCEL.getErrorCode()) {
                    }
                    UnityPlayer.UnitySendMessage("PlatformTool", "LCXOnLoginError", String.valueOf(error.getErrorCode()));
                    return;
                }
                Log.i("Unity", "LCX login success");
                UnityPlayer.UnitySendMessage("PlatformTool", "LCXOnLoginComplete", fcsdkUser.getFCSDKUserId());
            }

            // Forwards the signed-out user id unchanged to LCXOnSignOutCallBack.
            @Override
            public void onSignOutComplete(String userId) {
                Log.i("Unity", "LCXonSignOutComplete");
                UnityPlayer.UnitySendMessage("PlatformTool", "LCXOnSignOutCallBack", userId);
            }

            @Override
            public void onUpdate(FCSDKUpdater updater) {
                //A brand new version is available, show in-app update dialog
                Log.i("Unity", "LCX on update");
                updater.showDefault();
            }

            // Activation is handled entirely by the SDK's default dialog over the game activity.
            @Override
            public void onActivation(FCSDKActivation fcsdkActivation) {
                //This is the default activation dialog
                fcsdkActivation.showDefaultDialog(GameActivity.activity());

            }

            @Override
            public void onAnnouncement(FCSDKAnnouncement fcsdkAnnouncement) {
                Log.i("Unity", "LCX onAnnouncement");
                fcsdkAnnouncement.showDefault(GameActivity.activity());
            }

            @Override
            public void onRemoteMessage(String s, String s1) {
            }

            @Override
            public void onAutoRestorePurchases(FCSDKError error, PurchaseResult purchaseResult) {

            }
        };
        return lcxEventHandler;
    }

    /**
     * Sets isRetryInit before starting init, so onInitComplete routes this attempt's result to
     * LCXOnInitCallback instead of LogicMain.GameStart. The cached handler is reused, not rebuilt.
     */
    public void LCXRetryInit() {
        isRetryInit = true;
        FCSDK.initAndSignIn(GameActivity.activity(), GetLCXEventHandler());
    }


    /**
     * Does nothing until a successful init has stored m_initializer.
     */
    public void LCXContinueProcessing() {
        if (m_initializer != null)
            m_initializer.proceed();
    }

    /**
     * Signs in with the CN store type, posted to the UI thread.
     */
    public void LCXLifeLogin() {
        // 国内渠道登录
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FCSDK.signIn(GameActivity.activity(), SignInStoreType.CN);
            }
        });
    }


    public void LCXDefualtLogin() {
        //获取可用第三方登录渠道
        LCXGetCanUseSignInStoreType();
    }

    /**
     * Asks the SDK for the usable sign-in store types and signs in with the first in the list. An
     * empty list lets the SDK continue through LCXContinueProcessing. An error is only logged, and
     * Unity receives no message in that case.
     */
    public void LCXGetCanUseSignInStoreType() {
        FCSDK.getSignInStoreTypes(new FCSDK.GetSignInStoreTypesCallback() {
            @Override
            public void onComplete(FCSDKError error, List<SignInStoreType> signInStoreTypes) {
                if (error != null) {
                    Log.d("Unity", "获取可登录商店类型失败");
                } else {
                    if (signInStoreTypes.size() > 0) {
                        LCXSignInByManual(signInStoreTypes.get(0));
                    } else {
                        LCXContinueProcessing();
                    }
                }
            }
        });
    }


    /**
     * Hands the back press to the SDK. If the SDK confirms quitting, the app exits through
     * AppUtil; otherwise "0" goes to the Unity method named by callBack.
     */
    public void LCXShowQuit(String callBack) {
        Log.d("Unity", "Java LCXShowQuit::");
        FCSDK.onBackPressed(GameActivity.activity(), new FCSDK.OnQuitListener() {
            @Override
            public void onQuitComplete(boolean quit) {
                if (quit) {
                    Log.d("Unity", "Java LCXShowQuit:: true");
                    AppUtil.exitApp(GameActivity.activity());
                } else {
                    Log.d("Unity", "Java LCXShowQuit:: false");
                    UnityPlayer.UnitySendMessage("PlatformTool", callBack, "0");
                }
            }
        });
    }

    public void AchievementIncrement(String id, int value) {
        FCSDK.achievementIncrement(getActivity(), id, value);
    }

    public void UnlockAchievement(String id) {
        FCSDK.unlockAchievement(getActivity(), id);
    }

    /**
     * Posted to the UI thread because the SDK opens an achievements screen.
     */
    public void ShowAchievements() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FCSDK.showAchievements(getActivity(), 9003);
            }
        });
    }

    /**
     * This method and the two after it only post SDK screens (user center, account cancellation,
     * customer service) to the UI thread.
     */
    public void LCXShowAccount() {
        Log.d("Unity", "LCXLCXShowAccount::");
        // 国内渠道打开账号中心
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "LCXLCXShowAccount::");
                FCSDK.showUserCenter(GameActivity.activity());
            }
        });
    }

    public void LCXShowAccountCancell() {
        // 国内渠道销毁账号
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "LCXShowAccountCancell::");
                FCSDK.showAccountCancellation(GameActivity.activity());
            }
        });
    }

    public void LCXShowCS() {
        Log.d("Unity", "LCXLCXShowCS::");
        // 国内渠道打开客服
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "LCXLCXShowCS::");
                FCSDK.showCustomerService(GameActivity.activity());
            }
        });
    }

    /**
     * A privateType of "1" opens the user agreement, and any other string opens the privacy
     * agreement. The comparison runs inside the posted runnable, not at call time.
     */
    public void LCXShowPrivate(String privateType) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "LCXShowPrivate::");
                if (privateType.equalsIgnoreCase("1")) {
                    FCSDK.showAgreement(GameActivity.activity(), AgreementType.USER);
                } else {
                    FCSDK.showAgreement(GameActivity.activity(), AgreementType.PRIVACY);
                }
            }
        });
    }


    /**
     * These three getters read the currently signed-in SDK user. The registration time is returned
     * as the decimal string of its long value.
     */
    public String LCXGetUserId() {
        return FCSDK.getFCSDKUser().getFCSDKUserId();
    }

    public String LCXGetUserSessionId() {
        return FCSDK.getFCSDKUser().getSignInSessionId();
    }

    public String LCXGetUserRegisterLong() {
        return String.valueOf(FCSDK.getFCSDKUser().getRegisteredAt());
    }

    /**
     * Fetches an id token asynchronously and sends it, or the literal "error" on any failure, to
     * the Unity method named by callBackStr. The TOTP_FAILED case differs only in its log text.
     */
    public void LCXGetIdToken(String callBackStr) {
        final String getIdTokenCallBackStr = callBackStr;
        FCSDK.getIdToken(new FCSDK.GetIdTokenCallback() {
            @Override
            public void onComplete(FCSDKError error, String idToken) {
                if (error != null) {
                    if (FCSDKErrorCode.TOTP_FAILED.getErrorCode() == error.getErrorCode()) {
                        Log.i("Unity", "获取idToken失败，请使用当地实时时间进行游戏");
                    } else {
                        Log.i("Unity", "获取idToken失败，请重试");
                    }
                    UnityPlayer.UnitySendMessage("PlatformTool", getIdTokenCallBackStr, "error");
                } else {
                    Log.i("Unity", "get IdToken success");
                    UnityPlayer.UnitySendMessage("PlatformTool", getIdTokenCallBackStr, idToken);
                }
            }
        });
    }

    public String LCXGetProductID() {
        return CommonCapabilities.getInstance().getProductId();
    }

    /**
     * Caches the product list: the list replaces _allProductList, and each product is put into
     * _allProductMap by id. The map is not cleared here, so ids from earlier calls stay and
     * matching ids are overwritten. Success sends "" to the callback and failure sends "error".
     * LCXPurchaseOneProduct and LCXGetProductByIdForUnity rely on this having run.
     */
    public void LCXGetProductList(String callBackStr) {
        final String getProductCallBackStr = callBackStr;
        FCSDK.getProductList(GameActivity.activity(), new FCSDK.GetProductListCallback() {
            @Override
            public void onComplete(FCSDKError error, List<Product> list) {
                if (error != null) {
                    Log.d("Unity", "LCXGetProductList fail::" + error.getErrorCode());
                    UnityPlayer.UnitySendMessage("PlatformTool", getProductCallBackStr, "error");
                } else {
                    _allProductList = list;
                    for (int i = 0; i < list.size(); i++) {
                        _allProductMap.put(list.get(i).getProductId(), list.get(i));
                    }
                    UnityPlayer.UnitySendMessage("PlatformTool", getProductCallBackStr, "");
                }
            }
        });
    }

    /**
     * Looks a product up in the cache filled by LCXGetProductList. Gives null for an unknown id,
     * for an id stored with a null value, or before the list has loaded.
     */
    private Product LCXGetProductById(String productId) {
        if (_allProductMap == null) {
            return null;
        }
        if (_allProductMap.containsKey(productId)) {
            Product prod = _allProductMap.get(productId);
            return prod != null ? prod : null;
        } else {
            return null;
        }
    }

    /**
     * Buys a cached product and reports a status string to callBackStr: "1" success, "-1" in
     * progress, "-2" limit reached, "-3" pending, "-4" channel closed, "-5" unsafe, "-6" user
     * cancel, "-7" any other error, and "-8" when the id is not cached. For example, calling
     * before LCXGetProductList has loaded gives "-8" without any SDK call.
     */
    public void LCXPurchaseOneProduct(String productId, String inventoryId, String zoneId, String callBackStr) {
        final String purChaseProductCallBackStr = callBackStr;
        Product p = LCXGetProductById(productId);
        Log.d("Unity", "LCXPurchaseOneProduct productId:::" + productId);
        Log.d("Unity", "LCXPurchaseOneProduct zoneId:::" + zoneId);

        if (p != null) {
            Log.d("Unity", "LCXPurchaseOneProduct::::" + p.getProductId());
            FCSDK.purchase(GameActivity.activity(), p, inventoryId, zoneId, new FCSDK.PurchaseResultCallback() {
                @Override
                public void onComplete(FCSDKError error) {
                    if (error != null) {
                        if (error.getErrorCode() == FCSDKErrorCode.PURCHASE_IN_PROGRESS.getErrorCode()) {
                            Log.d("Unity", "订单正在处理中，请稍后");
                            UnityPlayer.UnitySendMessage("PlatformTool", purChaseProductCallBackStr, "-1");
                        } else if (error.getErrorCode() == FCSDKErrorCode.PURCHASE_REACHED_LIMIT.getErrorCode()) {
                            Log.d("Unity", "支付金额达到上限，如果疑问，请联系客服人员");
                            UnityPlayer.UnitySendMessage("PlatformTool", purChaseProductCallBackStr, "-2");
                        } else if (error.getErrorCode() == FCSDKErrorCode.PURCHASE_PENDING.getErrorCode()) {
                            Log.d("Unity", "交易在队列中，但其最终状态有待外部操作");
                            UnityPlayer.UnitySendMessage("PlatformTool", purChaseProductCallBackStr, "-3");
                        } else if (error.getErrorCode() == FCSDKErrorCode.PURCHASE_CHANNEL_CLOSED.getErrorCode()) {
                            Log.d("Unity", "交易通道关闭，如有疑问，请联系客服人员");
                            UnityPlayer.UnitySendMessage("PlatformTool", purChaseProductCallBackStr, "-4");
                        } else if (error.getErrorCode() == FCSDKErrorCode.PURCHASE_UNSAFE.getErrorCode()) {
                            Log.d("Unity", "您的账号存在代充安全风险，交易已取消，如有疑问，请联系客服人员");
                            UnityPlayer.UnitySendMessage("PlatformTool", purChaseProductCallBackStr, "-5");
                        } else if (error.getErrorCode() == FCSDKErrorCode.USER_CANCEL.getErrorCode()) {
                            Log.d("Unity", "用户取消支付");
                            UnityPlayer.UnitySendMessage("PlatformTool", purChaseProductCallBackStr, "-6");
                        } else {
                            Log.d("Unity", "支付失败，请重试！");
                            UnityPlayer.UnitySendMessage("PlatformTool", purChaseProductCallBackStr, "-7");
                        }
                    } else {
                        Log.d("Unity", "LCXPurchaseOneProduct Success");
                        UnityPlayer.UnitySendMessage("PlatformTool", purChaseProductCallBackStr, "1");
                    }
                }
            });
        } else {
            Log.d("Unity", "LCXPurchaseOneProduct no exist the Product");
            UnityPlayer.UnitySendMessage("PlatformTool", purChaseProductCallBackStr, "-8");
        }
    }


    /**
     * Finishes the activity, then ends the process through killProcess and System.exit in that
     * order.
     */
    public void LCXExitGame() {
        GameActivity.activity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Sums the free and paid amounts of every wallet entry as BigDecimal and sends its toString.
     * Entries 10 + 5 and 2.5 + 0 give "17.5". A failure sends "0", the same text as an empty
     * wallet.
     */
    public void LCXGetWalletBalanceAll(String callBackStr) {
        final String getBalanceCallBackStr = callBackStr;
        FCSDK.getWalletBalance(new FCSDK.GetWalletBalanceCallback() {
            @Override
            public void onComplete(FCSDKError error, List<WalletBalance> list) {
                if (error != null) {
                    UnityPlayer.UnitySendMessage("PlatformTool", getBalanceCallBackStr, String.valueOf(0));
                    Log.d("Unity", "LCXGetWalletBalanceAll fail::" + error.getErrorCode());
                } else {
                    BigDecimal allCoin = new BigDecimal(0);
                    for (int i = 0; i < list.size(); i++) {
                        allCoin = allCoin.add(list.get(i).getFreeAmount());
                        allCoin = allCoin.add(list.get(i).getPaidAmount());
                    }
                    UnityPlayer.UnitySendMessage("PlatformTool", getBalanceCallBackStr, String.valueOf(allCoin));
                }
            }
        });
    }

    /**
     * Same sum, restricted to entries whose currency code matches currencycode ignoring case. When
     * nothing matches the result is "0".
     */
    public void LCXGetWalletBalanceByCurrencyCode(String callBackStr, String currencycode) {
        final String getBalanceCallBackStr = callBackStr;
        FCSDK.getWalletBalance(new FCSDK.GetWalletBalanceCallback() {
            @Override
            public void onComplete(FCSDKError error, List<WalletBalance> list) {
                if (error != null) {
                    UnityPlayer.UnitySendMessage("PlatformTool", getBalanceCallBackStr, String.valueOf(0));
                    Log.d("Unity", "LCXGetWalletBalanceByCurrencyCode fail::" + error.getErrorCode());
                } else {
                    BigDecimal allCoin = new BigDecimal(0);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCurrencyCode().equalsIgnoreCase(currencycode)) {
                            allCoin = allCoin.add(list.get(i).getFreeAmount());
                            allCoin = allCoin.add(list.get(i).getPaidAmount());
                        }
                    }
                    UnityPlayer.UnitySendMessage("PlatformTool", getBalanceCallBackStr, String.valueOf(allCoin));
                }
            }
        });
    }

    /**
     * Adds free plus paid amounts into an int, counting only entries whose in-game currency name
     * is "LCoin" in any case. An inventory with LCoin 10 free and 5 paid plus another currency at
     * 100 gives "15". Errors send "0".
     */
    public void LCXGetUserBalance(String callBackStr, String inventoryId) {
        final String getBalanceCallBackStr = callBackStr;
        Log.d("Unity", "LCXGetUserBalance zoneId::" + inventoryId);
        FCSDK.getUserBalance(inventoryId, new FCSDK.GetUserBalanceCallback() {
            @Override
            public void onComplete(FCSDKError error, List<UserBalance> list) {
                if (error != null) {
                    UnityPlayer.UnitySendMessage("PlatformTool", getBalanceCallBackStr, String.valueOf(0));
                    Log.d("Unity", "LCXGetUserBalance fail::" + error.getErrorCode());
                } else {
                    int allCoin = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getInGameCurrencyName().equalsIgnoreCase("LCoin")) {
                            allCoin = allCoin + list.get(i).getFreeAmount() + list.get(i).getPaidAmount();
                        }
                    }
                    Log.d("Unity", "LCXGetUserBalance success::" + String.valueOf(allCoin));
                    UnityPlayer.UnitySendMessage("PlatformTool", getBalanceCallBackStr, String.valueOf(allCoin));
                }
            }
        });
    }

    /**
     * Sends the whole balance list as JSON from JsonUtil, or "" on error. Unlike
     * LCXGetUserBalance, nothing is filtered or summed.
     */
    public void LCXGetAllUserBalance(String callBackStr, String inventoryId) {
        final String getBalanceCallBackStr = callBackStr;
        Log.d("Unity", "LCXGetUserBalance zoneId::" + inventoryId);
        FCSDK.getUserBalance(inventoryId, new FCSDK.GetUserBalanceCallback() {
            @Override
            public void onComplete(FCSDKError error, List<UserBalance> list) {
                if (error != null) {
                    UnityPlayer.UnitySendMessage("PlatformTool", getBalanceCallBackStr, "");
                    Log.d("Unity", "LCXGetAllUserBalance fail");
                } else {
                    Log.d("Unity", "LCXGetAllUserBalance success");
                    String callbackstr = JsonUtil.toJSONString(list);
                    UnityPlayer.UnitySendMessage("PlatformTool", getBalanceCallBackStr, callbackstr);
                }
            }
        });
    }

    /**
     * Sends the raw wallet list as JSON, or "" on error, leaving any summing to the Unity side.
     */
    public void LCXGetWalletBalanceAllStr(String callBackStr) {
        final String getBalanceCallBackStr = callBackStr;
        FCSDK.getWalletBalance(new FCSDK.GetWalletBalanceCallback() {
            @Override
            public void onComplete(FCSDKError error, List<WalletBalance> list) {
                if (error != null) {
                    UnityPlayer.UnitySendMessage("PlatformTool", getBalanceCallBackStr, "");
                    Log.d("Unity", "LCXGetWalletBalanceAllStr fail::" + error.getErrorCode());
                } else {
                    String callbackstr = JsonUtil.toJSONString(list);
                    UnityPlayer.UnitySendMessage("PlatformTool", getBalanceCallBackStr, callbackstr);
                }
            }
        });
    }

    public void TrackDataForAliyun(String type, String str) {
        Log.d("Unity", "TrackDataForAliyun::" + type);
        FCSDK.reportEvent(type, str);
    }

    /**
     * Builds the SDK role info from positional arguments and reports it under event type type.
     * createRoleTime arrives as text, and Long.valueOf throws NumberFormatException for
     * non-numeric input before anything is sent. The result callback is ignored.
     */
    public void TrackDataForQuDao(String type, String roleId, String roleName, int roleLevel, String createRoleTime, String zoneId, String zoneName, String partyName, int vipLevel, int hc, String optionalData) {
        Log.d("Unity", "TrackDataForQuDao::" + type);

        InGameUserInfo.RoleInfo roleInfo = new InGameUserInfo.RoleInfo(roleId, roleName, roleLevel,
                Long.valueOf(createRoleTime),
                zoneId,
                zoneName,
                partyName,
                vipLevel, hc);

        InGameUserInfo userInfo = new InGameUserInfo(type, roleInfo, optionalData);
        FCSDK.putInGameUserInfo(GameActivity.activity(), userInfo, new FCSDK.PutInGameUserInfoResultCallback() {
            @Override
            public void onComplete(FCSDKError error) {

            }
        });
    }

    /**
     * Signs in directly with the given store type; LCXGetCanUseSignInStoreType calls this with the
     * first available type.
     */
    public void LCXSignInByManual(SignInStoreType signInStoreType) {
        FCSDK.signIn(GameActivity.activity(), signInStoreType);
    }

    public void LCXSignOut() {
        FCSDK.signOut(GameActivity.activity());
    }

    public void LCXCheckSignInAnnonce() {
        FCSDK.checkPostSignInAnnouncement();
    }

    /**
     * Returns "1" after a successful init, and "0" both before any init result and after a
     * failure.
     */
    public String LCXGetInitRes() {
        return _mLCXInitRes;
    }

    /**
     * Returns "1" once any init result, success or failure, has arrived, and "0" before that.
     */
    public String LCXGetIsHaveInitComplete() {
        return _mIsHaveInitComplete;
    }

    public void HideMenubar() {
        FCSDK.hideMenuBar(GameActivity.activity());
    }

    /**
     * The menu bar is always placed at the top left.
     */
    public void ShowMenubar() {
        FCSDK.showMenuBar(GameActivity.activity(), MenuBarPosition.TOP_LEFT);
    }

    /**
     * The shareType, sceneType and contentType arguments are not used; the share always goes out
     * as QQ with scene 0 and content 0. content is a file path decoded as the image. An error goes
     * to the method named by errorCallback with the error code, success to successCallback with "".
     */
    public void LCXShare(String shareType, int sceneType, int contentType, String content, String title, String text, String shareUrl, String errorCallback, String successCallback) {
        ShareObject shareObj = new ShareObject();

        shareObj.shareType = "QQ";
        shareObj.sceneType = ShareObject.SHARE_SCENE_DEFAULT;
        shareObj.contentType = ShareObject.SHARE_CONTENT_IMAGE;
        // decodeFile returns null for a missing or undecodable path, and the share then goes out
        // without image data.
        shareObj.imageData = BitmapFactory.decodeFile(content);
        shareObj.title = title;
        shareObj.text = text;
        shareObj.shareUrl = shareUrl;

        FCSDK.share(GameActivity.activity(), shareObj, new FCSDK.ShareResultCallback() {
            @Override
            public void onComplete(FCSDKError fcsdkError, String s) {
                // The error code goes to errorCallback as a string, and success sends "" to
                // successCallback.
                if (fcsdkError != null) {
                    UnityPlayer.UnitySendMessage("PlatformTool", errorCallback, String.valueOf(fcsdkError.getErrorCode()));
                    return;
                }
                UnityPlayer.UnitySendMessage("PlatformTool", successCallback, "");
            }
        });
    }


    /**
     * Starts the Play in-app review flow in two asynchronous steps: requestReviewFlow, then
     * launchReviewFlow with the returned ReviewInfo. Every outcome is only logged. reviewManager
     * is kept in a field so the nested listener uses the same instance.
     */
    public void OpenAppStore(String packageName, String channleId) {
        try {
            reviewManager = ReviewManagerFactory.create(GameActivity.activity());
            Log.i("Unity", "requestReviewFlow ");
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            Log.i("Unity", "start addOnCompleteListener");
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = reviewManager.launchReviewFlow(GameActivity.activity(), reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    //success
                                    Log.i("Unity", "Launch then in-app review succ!");
                                } else {
                                    //error
                                    Log.i("Unity", "Launch then in-app review fail!");
                                }
                            }
                        });
                    } else {
                        // There was some problem, log the error.
                        Log.i("Unity", "addOnCompleteListener error : " + task.getException().getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while creating the manager or issuing the request land here;
            // failures in the asynchronous steps arrive through the listeners.
            Log.i("Unity", "GooglePlayScoreUtil error : " + e.getMessage());
        }
    }

    public boolean permissionIsDenied(String key) {
        return PermissionUtil.permissionIsDenied(getActivity(), key);
    }

    public boolean needShowConfirmWin(String key) {
        return PermissionUtil.needShowConfirmWin(getActivity(), key);
    }

    /**
     * Reads the language id from the CurLangSetting preferences and returns -1 when SetLang has
     * never stored one.
     */
    public int GetLang() {
        SharedPreferences settings = GameActivity.activity().getSharedPreferences("CurLangSetting", 0);
        return settings.getInt("lang", -1);
    }

    /**
     * apply writes to disk asynchronously, but a GetLang right afterwards already sees the new id
     * because SharedPreferences updates its in-memory copy at once.
     */
    public void SetLang(int id) {
        SharedPreferences settings = GameActivity.activity().getSharedPreferences("CurLangSetting", 0);
        SharedPreferences.Editor et = settings.edit();
        et.putInt("lang", id);
        et.apply();
    }


    public void showLCMAgreementByType(int type) {
    }


    /**
     * Shows a non-cancelable dialog whose texts are entries 7, 8 and 9 from
     * PermissionUtil.GetMultiLangStr. Its button opens this app's store page through the market
     * scheme and falls back to the web store page when no activity handles that scheme.
     */
    public void ShowObbNotExitDialog() {
        new AlertDialog.Builder(GameActivity.activity())
                .setIcon(R.drawable.app_icon).setTitle(PermissionUtil.GetMultiLangStr(7))
                .setMessage(PermissionUtil.GetMultiLangStr(8))
                .setCancelable(false).setPositiveButton(PermissionUtil.GetMultiLangStr(9), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Activity act = GameActivity.activity();
                final String appPackageName = act.getPackageName();
                try {
                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        })
                .create().show();
    }


    /**
     * Created on the first StartScreenShotListen call, reused afterwards, and touched only on the
     * UI thread.
     */
    ScreenShotListenManager screenShotListenManager = null;

    /**
     * On the UI thread, starts listening and then sets the listener. Each detected screenshot is
     * decoded only to learn its size, and ScreenShotCallback receives the list of path, width and
     * height, all as strings, serialized by JsonTool.toStr. Calling it again reuses the same
     * manager.
     */
    public void StartScreenShotListen() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 传入Activity对象
                if (screenShotListenManager == null) {
                    screenShotListenManager = ScreenShotListenManager.newInstance(getActivity());
                }
                screenShotListenManager.startListen();
                screenShotListenManager.setListener(
                        new ScreenShotListenManager.OnScreenShotListener() {
                            @Override
                            public void onShot(String imagePath) {
                                // 截图成功后调用，imagePath为截图路径
                                Log.i("Unity", imagePath);
                                Bitmap img = BitmapFactory.decodeFile(imagePath);
                                // An undecodable file is logged and skipped, and Unity gets no
                                // callback for it.
                                if (img == null) {
                                    Log.e("Unity", "decode screenshot failed: " + imagePath);
                                    return;
                                }
                                int width = img.getWidth();
                                int height = img.getHeight();
                                List<String> list = new ArrayList<>();
                                list.add(imagePath);
                                list.add(width + "");
                                list.add(height + "");
                                String infoJson = JsonTool.toStr(list);
                                Log.i("Unity", "Android infoJson " + infoJson);
                                UnityPlayer.UnitySendMessage("PlatformTool", "ScreenShotCallback", infoJson);
                            }
                        }
                );
            }
        });
    }

    public void StopScreenShotListen() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (screenShotListenManager != null) {
                    screenShotListenManager.stopListen();
                }
            }
        });
    }

    /**
     * Returns the package names that this app's PackageManager reports as installed, or null if
     * the query throws.
     */
    public String[] GetSimulatorInfos() {
        Context context = GameActivity.activity();
        try {
            List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(PackageManager.GET_CONFIGURATIONS);

            int size = pinfo.size();
            String[] strs = new String[size];
            for (int i = 0; i < size; i++) {
                strs[i] = pinfo.get(i).packageName;
            }

            return strs;
        } catch (Exception ex) {

        }

        return null;
    }

    /**
     * Sets the save path in CommonUtil before starting, so the recording goes to that path.
     */
    public void StartScreenRecord(String path) {
        CommonUtil.setmSavePath(path);
        ((GameActivity) GameActivity.activity()).StartRecord();
    }

    public void StopScreenRecord() {
        ((GameActivity) GameActivity.activity()).StopRecord();
    }

    public void SetScreenrecordQuality(int width, int height, float bufferrate) {
        CommonUtil.setQuality(width, height, bufferrate);
    }

    public void reqRecordPermission(String denyCallback, String grantCallback) {
        PermissionUtil.reqRecordPermission(denyCallback, grantCallback);
    }

    public void reqLocationRecordPermission() {
        PermissionUtil.reqLocationRecordPermission();
    }

    public void reqLocationPermission(String denyCallback, String grantCallback) {
        PermissionUtil.reqLocationPermission(denyCallback, grantCallback);
    }

    /**
     * True only when RECORD_AUDIO is denied and no rationale should be shown. Android also reports
     * no rationale before the first request, so true covers both a permission never asked for and
     * one denied for good.
     */
    public boolean isVoicePermissionRefuse() {
        Activity activity = GameActivity.activity();
        Log.i("Unity", "isVoicePermissionRefuse");
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.RECORD_AUDIO)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the last check found no OBB file and the package is not one of the two excluded by
     * NotChineseRegion.
     */
    public boolean needDownloadObb() {
        return !isObbExist && NotChineseRegion(GameActivity.activity());
    }

    /**
     * Written by CheckDownloadObb. It starts false, so needDownloadObb is true for non-excluded
     * packages until a check finds the file.
     */
    boolean isObbExist = false;

    /**
     * Resets the flag. For non-excluded packages whose manifest meta-data isObbSplits is true, it
     * looks for main.<versionCode>.<package>.obb under external storage at Android/obb/<package>.
     * With version code 57 and package a.b, that is Android/obb/a.b/main.57.a.b.obb.
     */
    public void CheckDownloadObb() {
        isObbExist = false;
        if (NotChineseRegion(GameActivity.activity())) {
            Context context = GameActivity.activity();
            boolean isObbSplits = IsObbSplitsMetaData("isObbSplits", context);
            Log.i("Unity", "isObbSplits : " + isObbSplits);

            // When the meta-data flag is false the method returns here, before the dialog step.
            if (!isObbSplits) {  // isObbSplits false, do not have obb file
                return;
            }

            // Narrowed to int for the file name; it is 0 if the package lookup failed.
            int versionCode = (int) getAppVersionCode(context);

            String obbFileName = "main." + versionCode + "." + context.getPackageName() + ".obb";

            String obbPath = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "obb" + File.separator + context.getPackageName() + File.separator + obbFileName;
            isObbExist = new File(obbPath).exists();
        }

        // When the file is still missing, shows the dialog and then runs Looper.loop on the
        // calling thread, which blocks there while processing messages. Exceptions escaping the
        // loop are swallowed.
        if (needDownloadObb()) {
            ShowObbNotExitDialog();
            try {
                Looper.loop();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Uses the long version code from API 28 on and the int field before that. A
     * NameNotFoundException is logged and gives 0.
     */
    public long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionCode;
    }

    /**
     * Returns false only for two fixed package names and true for every other package. The
     * decision depends on the package name, not on the device locale or SIM.
     */
    public boolean NotChineseRegion(Context context) {
        String packagename = context.getPackageName();
        if (packagename.equals("com.sydelix.g13002010.denacn.test") || packagename.equals("com.sydelix.g13002010.denacn")) {
            return false;
        }
        return true;
    }

    /**
     * Reads a boolean from the application's manifest meta-data. A missing key gives false, and a
     * missing meta-data bundle or a lookup failure throws inside the try and also gives false.
     */
    public boolean IsObbSplitsMetaData(String key, Context context) {
        boolean isSplit = false;
        try {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                isSplit = appInfo.metaData.getBoolean(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
        }
        return isSplit;
    }


    public boolean NotHasLightSensorManager() {
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        return sensor == null;
    }

    /**
     * Returns the meta-data string, or "" when the lookup throws, for example when there is no
     * meta-data bundle. A key that is not present yields null from Bundle.getString, not "".
     */
    public String GetMetaData(String key, Context context) {
        try {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                return appInfo.metaData.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * URI from the launching intent. SetFromURLData sets it, ClearUrlParam clears it, and
     * GetUrlParam and HaveUrlParams read it.
     */
    private Uri fromURLData = null;


    public void showToast(String str, boolean isShortTime) {
        final int length = isShortTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        Toast.makeText(getActivity(), str, length).show();
    }


    /**
     * Asks the SDK to request notification permission. The callback counts as success when its
     * string array is null or empty and as failure otherwise, and PostAuthResultFromNative
     * receives "1" or "0".
     */
    public void PostAuthRequire() {
        Log.i("Unity", "Invoke Post Auth");

        FCSDK.registerNotificationPermission(GameActivity.activity(), new FCSDK.OnRequestPermissionCallback() {
            @Override
            public void onRegisterPermissionsComplete(String... strings) {
                String res = "0";
                if (strings == null || strings.length == 0) {
                    Log.i("Unity", "post 授权成功");
                    res = "1";
                } else {
                    Log.i("Unity", "post 授权失败");
                    res = "0";
                }
                UnityPlayer.UnitySendMessage("PlatformTool", "PostAuthResultFromNative", res);
            }
        });
    }





    /**
     * Values above 1 are ignored, and anything else, including negatives, is applied. The
     * attributes object is read and changed on the calling thread, and the window update happens
     * on the UI thread.
     */
    public void setScreenBrightness(float brightness) {
        // 设置当前 activity 的屏幕亮度。
        if (brightness > 1f) return;

        Window window = getActivity().getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                window.setAttributes(lp);
            }
        });
    }

    /**
     * Returns the window's brightness override, which is -1 (BRIGHTNESS_OVERRIDE_NONE) when none
     * has been set.
     */
    public float getScreenBrightness() {
        return getActivity().getWindow().getAttributes().screenBrightness;
    }

    /**
     * If the last signed-in account already holds the games scopes, IsGoogleLoginCallBack gets
     * "true" at once. Otherwise a silent sign-in runs, and its outcome is sent as "true" or
     * "false". The listener is bound to the activity, so it is removed if the activity stops
     * before the task completes.
     */
    public void checkGooglePgsSignInSilently() {
        Activity _activity = GameActivity.activity();

        GoogleSignInOptions signInOption =
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(_activity);
        if (GoogleSignIn.hasPermissions(signedInAccount, signInOption.getScopeArray())) {
            UnityPlayer.UnitySendMessage("PlatformTool", "IsGoogleLoginCallBack", "true");
            Log.i("Unity", "checkGooglePgsSignInSilently-----hasPermissions----true ");
        } else {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(_activity, signInOption);
            signInClient.silentSignIn().addOnCompleteListener(_activity,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                UnityPlayer.UnitySendMessage("PlatformTool", "IsGoogleLoginCallBack", "true");
                                Log.i("Unity", "checkGooglePgsSignInSilently----true ");
                            } else {
                                UnityPlayer.UnitySendMessage("PlatformTool", "IsGoogleLoginCallBack", "false");

                                Log.i("Unity", "checkGooglePgsSignInSilently----false ");
                            }
                        }
                    });
        }
    }

    /**
     * Any existing receiver is unregistered first, so repeated calls never leave two registered.
     * Passing false only unregisters. A registration failure is logged and leaves no receiver
     * running.
     */
    public void regBatteryReceiver(boolean isReg) {
        if (batteryReciver != null) {
            getActivity().unregisterReceiver(batteryReciver);
            batteryReciver = null;
        }

        if (isReg == false) {
            return;
        }

        try {
            batteryReciver = new BatteryReciver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // From API 26 the registration passes the RECEIVER_EXPORTED flag through the flags
            // overload; older versions use the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().registerReceiver(batteryReciver, filter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(batteryReciver, filter);
            }

        } catch (Exception e) {
            Log.e("Unity", "reg battery fail:" + e);
        }
    }

    private BatteryReciver batteryReciver;

    /**
     * Uses the resources' configuration locale and falls back to Locale.getDefault when reaching
     * it throws.
     */
    public Locale getLocale() {
        try {
            return getActivity().getResources().getConfiguration().locale;
        } catch (Exception e) {
        }
        return Locale.getDefault();
    }

    /**
     * Gives "" when the locale has no country. Upper-casing with Locale.US keeps the case mapping
     * independent of the device language.
     */
    public String getPhoneCountry() {
        String country = "";
        Locale locale = getLocale();
        if (locale != null) {
            country = locale.getCountry();
        }
        if (TextUtils.isEmpty(country)) {
            country = "";
        }
        return country.toUpperCase(Locale.US);
    }

    /**
     * getSimCountryIso can be empty or null without a SIM; both become "" before upper-casing.
     */
    public String getSimCountry() {
        String country = "";
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        country = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = "";
        }
        return country.toUpperCase(Locale.US);
    }

    public boolean isNotiPushOpen() {
        return NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
    }

    public int GetBuildSDKINT() {
        return Build.VERSION.SDK_INT;
    }

    private Activity getActivity() {
        return GameActivity.activity();
    }

    /**
     * Uses the application context's resolver rather than the activity's; getImageUriForShare
     * queries through it.
     */
    private ContentResolver getContentResolver() {
        return getActivity().getApplicationContext().getContentResolver();
    }

    /**
     * Runs on the UI thread and places the text as a plain clip labeled "data".
     */
    public void copyTextToClipboard(String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("data", text);
                clipboardManager.setPrimaryClip(clipData);
            }
        });
    }

    public boolean isArcOnPc() {
        PackageManager pm = getActivity().getPackageManager();
        return pm.hasSystemFeature("org.chromium.arc");
    }

    public boolean isAndroidOnPC() {
        PackageManager pm = getActivity().getPackageManager();
        return pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    /**
     * True when either of the two PC feature flags checked above is present.
     */
    public boolean isAndroidOnPCPlatform() {
        return isAndroidOnPC() || isArcOnPc();
    }

    /**
     * Returns false for a null path, a missing file or a failed chmod. Otherwise it starts the
     * package installer and returns true.
     */
    public boolean installApkAtPath(String strFilePath) {
        if (strFilePath == null) {
            Log.e("SelfUpdate", "SelfUpdate.installApk strFilePath is null");
            return false;
        }

        File file = new File(strFilePath);
        if (!file.exists()) {
            Log.e("SelfUpdate", "SelfUpdate.installApk file not exist");
            return false;
        }

        //可读
        if (strFilePath.startsWith("/data/data")) {
            try {
                String cmd = "chmod 755 " + strFilePath;
                Process p = Runtime.getRuntime().exec(cmd);
                int res = p.waitFor();
                if (res != 0) {
                    Log.e("chmod", cmd);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        Activity curActivity = getActivity();

        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        // From Android 7 a file URI may not leave the app: the installer reads the app's own files
        // through FCFileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FCFileProvider.getUriForFile(curActivity, file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                // Not under the app's folders: the file URI stays, as before.
            }
        }
        i.setDataAndType(uri,
                "application/vnd.android.package-archive");
        curActivity.startActivity(i);
        return true;
    }

    /**
     * calculateSignalLevel maps the RSSI into 4 levels, 0 to 3; a strong -50 dBm reading gives 3.
     * The method also returns 0 when there is no Wi-Fi manager or no connection info, which
     * callers cannot tell apart from the weakest level.
     */
    public int getWifiSingleLevel() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
                return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
        }
        return 0;
    }

    /**
     * Returns 0 when there is no active mobile network, Wi-Fi included. It returns 4 for LTE, 3
     * for the 3G types, and 2 for the 2G types.
     */
    public int getMobileNetType() {
        int mobileNetType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_LTE: // LTE/4G
                        mobileNetType = 4;
                        break;
                    // EHRPD and EVDO_B are grouped with 3G.
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        mobileNetType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSPA:// 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A://3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_0://3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA://3G
                    case TelephonyManager.NETWORK_TYPE_HSPAP://3G
                    case TelephonyManager.NETWORK_TYPE_HSUPA://3G
                        mobileNetType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA
                    case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE
                    case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS
                        mobileNetType = 2;
                        break;
                    default:
                        // Any subtype not listed is classified by name: TD-SCDMA, WCDMA and
                        // CDMA2000 give 3, and everything else gives 1.
                        String subTypeName = networkInfo.getSubtypeName();
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("WCDMA")
                                || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            mobileNetType = 3;
                        } else {
                            mobileNetType = 1;
                        }
                        break;
                }
            }
        }
        return mobileNetType;
    }

    public void getFacebookFriendsList() {
        Log.e("PlatformTool", "getFacebookFriendsList------------------ ");
    }

    public void getFacebookLoginData() {
        Log.i("PlatformTool", "getFacebookLoginData---- ");
    }

    /**
     * Forwards with shareType FACEBOOK, positionally: the int named shareType becomes the
     * overload's sceneType, and sceneType becomes its contentType.
     */
    public void FBshare(String text, String shareUrl, String title, int shareType, int sceneType) {
        Log.e("Unity", "------------------------ FBshare");
        FBShareLCX("FACEBOOK", text, shareUrl, title, shareType, sceneType);
    }

    /**
     * Pending share object that handlerTT sends on a what == 1 message and then sets back to null.
     */
    private ShareObject lcxShareObj = null;

    /**
     * Image content uses the latest gallery image from Utils as both thumbnail and full image.
     * With no image found, the method returns without sharing or notifying Unity, and an exception
     * falls back to sharing the URL. Other content types share the URL. The object's title takes
     * the text argument and its text takes the title argument. Errors reach onFBshareError as
     * "error:<code>", and success is only logged.
     */
    public void FBShareLCX(String shareType, String text, String shareUrl, String title, int sceneType, int contentType) {
        ShareObject shareObj = new ShareObject();
        shareObj.shareType = shareType;

        if (contentType == ShareObject.SHARE_CONTENT_IMAGE) {
            try {
                Uri imageUri = Utils.getLatestImageUri(getActivity());
                if (imageUri == null) {
                    return;
                }
                Bitmap thumbImgBitmap = Utils.getBitmapFromUri(getActivity(), imageUri);
                shareObj.thumbImageData = thumbImgBitmap;
                Bitmap imgBit = Utils.getLatestBitmap(getActivity());
                shareObj.imageData = imgBit;
            } catch (Exception ex) {
                Log.e("Unity", "FBshare error : file not fond");
                shareObj.shareUrl = shareUrl;
            }
        } else if (contentType == ShareObject.SHARE_CONTENT_LINK) {
            shareObj.shareUrl = shareUrl;
        } else {
            shareObj.shareUrl = shareUrl;
        }

        shareObj.sceneType = sceneType;
        shareObj.contentType = contentType;
        shareObj.title = text;
        shareObj.text = title;

        Log.e("Unity", "------------------------ FBshare GameActivity.activity");
        FCSDK.share(getActivity(), shareObj, new FCSDK.ShareResultCallback() {
            @Override
            public void onComplete(FCSDKError error, String callbackData) {
                if (error != null) {
                    Log.e("Unity", "FBshare error : " + error.getErrorCode());
                    UnityPlayer.UnitySendMessage("PlatformTool", "onFBshareError", "error:" + error.getErrorCode());
                } else {
                    Log.e("Unity", "------------------------ FBshare onSuccess");
                }
            }
        });
    }

    /**
     * Normalizes FACEBOOK, WECHAT and QQ to upper case, matching any case. Any other store name is
     * logged and passed through unchanged.
     */
    public void FBShareLCX(String shareStoreStr, String title, String imagePathOrUrl, String content, int sceneType, int contentType, String imageUrl, String shareErrorString, final String shareSuccessString) {
        ShareObject shareObj = new ShareObject();
        if (shareStoreStr.equalsIgnoreCase("FACEBOOK")) {
            shareObj.shareType = "FACEBOOK";
        } else if (shareStoreStr.equalsIgnoreCase("WECHAT")) {
            shareObj.shareType = "WECHAT";
        } else if (shareStoreStr.equalsIgnoreCase("QQ")) {
            shareObj.shareType = "QQ";
        } else {
            Log.e("Unity", "FBshare shareType error : shareType  not fond:" + shareStoreStr);
            shareObj.shareType = shareStoreStr;
        }
        shareObj.sceneType = sceneType;
        shareObj.contentType = contentType;
        shareObj.title = title;
        shareObj.text = content;

        // For image shares the file is decoded, and a thumbnail is made by re-encoding it under 32
        // KB with WeChatBitmapToByteArray. If decoding fails, the null bitmap makes compress
        // throw, and the catch shares imagePathOrUrl as a link instead.
        if (contentType == ShareObject.SHARE_CONTENT_IMAGE) {
            try {
                Bitmap imgBit = BitmapFactory.decodeFile(imagePathOrUrl);
                byte[] bytes = WeChatBitmapToByteArray(imgBit, true, 32);
                shareObj.thumbImageData = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                shareObj.imageData = imgBit;
            } catch (Exception ex) {
                Log.e("Unity", "FBshare error : file not fond");
                shareObj.shareUrl = imagePathOrUrl;
            }
        } else if (contentType == ShareObject.SHARE_CONTENT_LINK) {
            shareObj.shareUrl = imagePathOrUrl;
            Log.e("Unity", "imageUrl::" + imageUrl);
            Bitmap imgBit = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.share_icon);
            byte[] bytes = WeChatBitmapToByteArray(imgBit, true, 32);
            shareObj.thumbImageData = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            shareObj.shareUrl = imagePathOrUrl;
        }

        Log.e("Unity", "------------------------ FBshare GameActivity.activity, contentType:" + String.valueOf(contentType));
        final String errorStr = shareErrorString;
        final String successStr = shareSuccessString;
        // Each callback is skipped when its name is empty. Success forwards the SDK's callback
        // data unchanged, and errors send "error:<code>".
        FCSDK.share(getActivity(), shareObj, new FCSDK.ShareResultCallback() {
            @Override
            public void onComplete(FCSDKError error, String callbackData) {
                if (error != null) {
                    Log.e("Unity", "LCXshare error : " + String.valueOf(error.getErrorCode()));
                    if (!errorStr.equalsIgnoreCase("")) {
                        UnityPlayer.UnitySendMessage("PlatformTool", errorStr, "error:" + String.valueOf(error.getErrorCode()));
                    }
                } else {
                    Log.e("Unity", "------------------------ LCXshare onSuccess");
                    if (!successStr.equalsIgnoreCase("")) {
                        UnityPlayer.UnitySendMessage("PlatformTool", successStr, callbackData);
                    }
                }
            }
        });
    }

    private Uri getImageUriForShare() {
        return getLatestPhoto(getContentResolver());
    }

    /**
     * Queries external images newest first by DATE_ADDED and builds a content URI from the first
     * row's _ID. Returns null when the query gives no cursor or no rows. A returned cursor is
     * closed whether or not it had a row.
     */
    private Uri getLatestPhoto(ContentResolver contentResolver) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        //查询所有图片
        Cursor cursor = contentResolver.query(uri, null, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " desc");// 按时间排序
        Uri resultUri = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                resultUri = ContentUris.withAppendedId(uri, cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                Log.i(TAG, "latest photo uri: " + resultUri.toString());
            }
            cursor.close();
        }
        return resultUri;
    }

    /**
     * Re-encodes as JPEG at quality 100 and shrinks until the JPEG fits frontLimited KB. The first
     * scale is sqrt(limit / size), since scaling both sides by z scales the pixel count, and
     * roughly the bytes, by z². With frontLimited 32 (32768 bytes) and a 131072-byte first
     * encoding, z = sqrt(0.25) = 0.5. An input already under the limit gets z above 1 and is
     * enlarged before the loop.
     */
    public static byte[] WeChatBitmapToByteArray(Bitmap bitmap, boolean needRecycle, int frontLimited) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
//       算所要达到的大小
        float oldByte = output.toByteArray().length;
        int updaLimit = frontLimited * 1024;
        float zoom = (float) Math.sqrt(updaLimit / oldByte);
        // 获取bitmap大小 是允许最大大小的多少倍
        Matrix matrix = new Matrix();
        matrix.setScale(zoom, zoom);
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        output.reset();
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

        // Each pass rescales the previous result by 0.9 per side, so the pixel count falls to 81%
        // per pass until the encoding fits.
        while (output.toByteArray().length > updaLimit) { // 如果压缩后仍大于上限
            matrix.setScale(0.9f, 0.9f);// 每次缩小10%
            resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(),
                    resultBitmap.getHeight(), matrix, true);
            output.reset();
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        }
        return output.toByteArray();
    }


    /**
     * Parses the JSON and reports it as in-game user info. Missing keys default to "", level 1,
     * vip 0, balance 0 and a fixed creation time, with optionalData null. For
     * {"eventName":"login","roleId":"7"}, the report is event login for role 7 at level 1.
     * Malformed JSON or a wrongly typed field throws JSONException to the caller.
     */
    public void TrackData(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String eventName = jsonObject.has("eventName") ? jsonObject.getString("eventName") : "";
        String roleId = jsonObject.has("roleId") ? jsonObject.getString("roleId") : "";
        String roleName = jsonObject.has("roleName") ? jsonObject.getString("roleName") : "";
        int roleLevel = jsonObject.has("roleLevel") ? jsonObject.getInt("roleLevel") : 1;
        long createRoleTime = jsonObject.has("createRoleTime") ? jsonObject.getLong("createRoleTime") : 1629960730L;
        String zoneId = jsonObject.has("zoneId") ? jsonObject.getString("zoneId") : "";
        String zoneName = jsonObject.has("zoneName") ? jsonObject.getString("zoneName") : "";
        String partyName = jsonObject.has("partyName") ? jsonObject.getString("partyName") : "";
        int vipLevel = jsonObject.has("vip") ? jsonObject.getInt("vip") : 0;
        int hc = jsonObject.has("balance") ? jsonObject.getInt("balance") : 0;
        String optionalData = null;

        InGameUserInfo.RoleInfo roleInfo = new InGameUserInfo.RoleInfo(roleId, roleName, roleLevel,
                createRoleTime,
                zoneId,
                zoneName,
                partyName,
                vipLevel, hc);

        InGameUserInfo userInfo = new InGameUserInfo(eventName, roleInfo, optionalData);
        FCSDK.putInGameUserInfo(GameActivity.activity(), userInfo, new FCSDK.PutInGameUserInfoResultCallback() {
            @Override
            public void onComplete(FCSDKError error) {
            }
        });
    }

    /**
     * Signed in means GoogleAchievements currently holds an account.
     */
    public boolean isGooglePgsSignIn() {
        return GoogleAchievements.getGooglePgsAccount() != null;
    }

    //google 登录 判断 账号是否登录
    public void onGooglePGSSignIn() {
        Log.i("Unity", "onGooglePGSSignIn ");
        Activity act = GameActivity.activity();
        // Starts the login only when no account is held; otherwise it reports "true" to
        // IsGoogleLoginCallBack at once.
        if (!isGooglePgsSignIn()) {
            GoogleAchievements.googleLogin(act);
        } else {
            Log.i("Unity", "  isGooglePgsSignIn() == true ");
            UnityPlayer.UnitySendMessage("PlatformTool", "IsGoogleLoginCallBack", "true");
        }
    }

    //google  显示成就
    public void onGooglePGSAchievementShow() {
        Activity act = GameActivity.activity();
        // Without an account, login is started instead of showing achievements.
        if (GoogleAchievements.getGooglePgsAccount() != null) {
            Log.i("Unity", "showGooglePgsAchievement :   m_googlePgsAccount != null ");
            GoogleAchievements.onShowAchievementsRequested(act);
        } else {
            Log.i("Unity", "showGooglePgsAchievement :   m_googlePgsAccount == null ");
            GoogleAchievements.googleLogin(act);
        }
        Log.e("Unity", "-----------------onGooglePGSAchievementShow");
    }

    public void onUnlockGoogleAchievement(String achievementID) {
        Activity act = GameActivity.activity();
        GoogleAchievements.onUnlockAchieve(achievementID, act);
        Log.e("Unity", "-----------------onUnlockGoogleAchievement    " + achievementID);
    }


    public void openNotificationSetting() {
        PermissionUtil.openNotificationSetting(getActivity());
    }

    public void openPermissionSetting() {
        PermissionUtil.openPermissionSetting(getActivity());
    }

    public void openInstallAppSetting() {
        PermissionUtil.openInstallAppSetting(getActivity());
    }

    /**
     * Opens this app's system application details page through a package: URI.
     */
    public void OpenSettingPanel() {
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        getActivity().startActivity(localIntent);
    }

    public void requestPermissions(String permissonname) {
        PermissionUtil.requestPermissions(getActivity(), permissonname);
    }

    public void requestWRPermissions() {
        PermissionUtil.requestWRPermissions(getActivity());
    }

    public boolean isOpenSpecifiedPermission(String permissonname) {
        return PermissionUtil.isOpenSpecifiedPermission(permissonname);
    }

    public boolean isShouldShowRequestPermissionRationale(String permissonname) {
        return PermissionUtil.isShouldShowRequestPermissionRationale(permissonname);
    }

    public void reqSpecifiedPermission(String permissonname, String denyCallback, String grantCallback) {
        PermissionUtil.reqSpecifiedPermission(permissonname, denyCallback, grantCallback);
    }

    public void showDialog(String dialogName, String dialogMsg, boolean isCanceled, String yes, String no, boolean isNewThread, String yesCallback, String noCallback) {
        PermissionUtil.ShowDialog(dialogName, dialogMsg, isCanceled, yes, no, isNewThread, yesCallback, noCallback);
    }

    /**
     * Errors from RefreshRateSetter are logged, not rethrown.
     */
    public void SetFrameRate(float rate) {
        try {
            Log.i("Unity", "Set Frame Rate" + rate);
            RefreshRateSetter.setRefreshRate(GameActivity.activity(), rate);
        } catch (Exception ex) {
            Log.e("Unity", "Set Frame Rate Wrong:" + ex);
        }
    }

    /**
     * Sends RefreshRateSetter's supported-rate string to GetFrameRateAndroidCallBack; on error
     * nothing is sent.
     */
    public void GetFrameRate() {
        try {
            String rate = RefreshRateSetter.getSupportedRefreshRates(GameActivity.activity());
            UnityPlayer.UnitySendMessage("PlatformTool", "GetFrameRateAndroidCallBack", rate);
        } catch (Exception ex) {
            Log.e("Unity", "Get Frame Rate Wrong:" + ex);
        }
    }

    public void AppRestart(int delayMilliseconds) {
        AppRestart.GetInstance("sd").Restart(delayMilliseconds);
    }

    public void SetWindowLayoutParams(Activity a) {
        ScreenAdaptation.SetWindowLayoutParams(a);
    }

    /**
     * Joins five cutout fields with "|" in the order isCutout, top, bottom, left, right.
     */
    public String GetPhoneCutoutRect() {
        CutoutRect rect = ScreenAdaptation.StartScreenAdapation();
        return rect.isCutout + "|" + rect.top + "|" + rect.bottom + "|" + rect.left + "|" + rect.right;
    }

    /**
     * Reports the full display size with the longer side as x, so a 1080x2400 portrait screen
     * gives x=2400 and y=1080 in either orientation. The Point is serialized by JsonTool.toStr.
     */
    public String getScreenRealSize() {
        Activity ac = GameActivity.activity();

        Point point = new Point();
        ac.getWindowManager().getDefaultDisplay().getRealSize(point);
        int x = point.x;
        int y = point.y;
        if (x < y) {
            int temp = x;
            x = y;
            y = temp;
            point.x = x;
            point.y = y;
        }
        return JsonTool.toStr(point);
    }

    private Map<String, String> appInfo = null;

    /**
     * Returns the id itself when the product is cached and "" otherwise, so Unity can test
     * availability after LCXGetProductList.
     */
    public String LCXGetProductByIdForUnity(String productId) {
        Product p = LCXGetProductById(productId);
        return p == null ? "" : productId;
    }

    /**
     * Reports the SDK's sandbox flag as "1" or "0".
     */
    public String LCXIsSandBox() {
        boolean b = Capabilities.getInstance().isSandbox();
        return b ? "1" : "0";
    }

    public void AdjustTrackEvent(String eventName, String key, String value) {
    }

    public void CheckGooglePermissions() {
    }

    public void DouYinTrackEvent(String eventName, String key, String value) {
    }

    public void LCXGetStoreType() {
    }

    // region [描述] LCX 相关
    private List<Product> _allProductList;
    /**
     * Product cache keyed by id. It starts empty, LCXGetProductList fills it, and
     * LCXGetProductById reads it.
     */
    private Map<String, Product> _allProductMap = new HashMap<>();
    /**
     * Set by LCXRetryInit and cleared in onInitComplete to choose where an init result is
     * reported.
     */
    private boolean isRetryInit = false;
    /**
     * Init result, "1" after success and "0" otherwise.
     */
    private String _mLCXInitRes = "0";

    /**
     * "1" once onInitComplete has run, whatever its result.
     */
    private String _mIsHaveInitComplete = "0";


    /**
     * Replaced with a new manager on each OpenAppStore call.
     */
    ReviewManager reviewManager;
}
