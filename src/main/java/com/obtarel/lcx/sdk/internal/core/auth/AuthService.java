/*
 * Runs the SDK's account lifecycle: sign-in, session refresh, sign-out, account linking, account
 * transfer, in-game role info and user deletion. Store sign-in is a chain of asynchronous steps.
 * signIn gets a store id token from the plugin layer, then either rebuilds a cached session or
 * runs pre-sign-in, an optional activation-code prompt and the verified-token request, each step
 * handing its result to the next through callbacks. Failures along that chain are reported through
 * onSignInFail, except that a failed session rebuild falls back to pre-sign-in. Success ends in
 * onSignInSuccess, which reports to SDKCallbackHandler and starts the post-login work. Session,
 * token and user state are shared through the DataContainer singleton, which most public methods
 * check before calling the web layer.
 */
package com.obtarel.lcx.sdk.internal.core.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obtarel.lcx.sdk.InGameUserInfo;
import com.obtarel.lcx.sdk.LCXAccountTransfer;
import com.obtarel.lcx.sdk.LCXActivation;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.LCXUser;
import com.obtarel.lcx.sdk.SignInStoreType;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.common.utils.Totp;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.SDKCallbackHandler;
import com.obtarel.lcx.sdk.internal.core.SDKInternal;
import com.obtarel.lcx.sdk.internal.core.ServiceContainer;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.AccountCancellationProvider;
import com.obtarel.lcx.sdk.internal.core.extras.event.UserEventProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.GovernmentProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.RatingReminder;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RiskControlProvider;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RiskScene;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccessTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferCredentialSuggestionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferExecuteResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferRegisterResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GetIdTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GetLinkStateEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.PreSignInEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.SignInEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.VerifiedTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Declares no fields. The state it reads and writes lives in DataContainer and the other
 * singletons, so separate instances act on the same session.
 */
public class AuthService {

    /**
     * Passes the callback straight to the plugin layer with no sign-in check, so it can be called
     * before any user is signed in.
     */
    public void getSignInStoreTypes(final LCXSDK.GetSignInStoreTypesCallback callback) {
        // 向插件层获取可用的登录商店类型
        PluginDataStore.getInstance().getSignInStoreTypes(callback);
    }

    /**
     * Rebuilds a session from the cached sign-in session token without the store, pre-sign-in or
     * activation steps. On success the user and access token are cached, and the real-name check
     * decides the outcome. registeredAt is set to 0 rather than read from the response. When the
     * real-name check fails, the failure is reported through onSignInFail and callback is never
     * called, so the caller's fallback does not run in that case.
     */
    private void establishSession(final Activity activity, final FunctionalCallback2<LCXError, LCXUser> callback) {
        LCXLog.i("Establishing session with session token.");

        final String signInSessionToken = DataContainer.getInstance().getSignInSessionToken();
        // A null or empty token skips the network call and goes to the SIGN_IN_REQUIRED branch
        // below.
        if (signInSessionToken != null && signInSessionToken.length() != 0) {
            try {
                // Any exception thrown while building the verification token or starting the
                // request is caught below and reported as a system error through the same
                // callback.
                String verificationToken = Totp.getVerificationToken(CommonCapabilities.getInstance());
                // 请求建立session API
                WebDataStore.getInstance().getAccessToken(signInSessionToken, verificationToken, new FunctionalCallback2<LCXError, AccessTokenEntity>() {
                    @Override
                    public void onComplete(LCXError lcxError, final AccessTokenEntity accessTokenEntity) {
                        if (lcxError != null) {
                            // Server blacklist codes become USER_TEMPORARILY_BANNED or
                            // USER_PERMANENTLY_BANNED before the error is logged and handed back.
                            lcxError = handleUserBannedError(lcxError);
                            LCXLog.e("Establishing session failed: " + lcxError);

                            // 返回接口调用结果
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        LCXLog.i("Session established.");

                        // 组装内存中便使用的用户信息
                        final LCXUser lcxUser = new LCXUser();
                        lcxUser.setLcxUserId(accessTokenEntity.getUserId());
                        lcxUser.setSignInSessionId(accessTokenEntity.getSignInSessionId());
                        lcxUser.setRegisteredAt(0);

                        // 缓存用户相关的信息
                        DataContainer.getInstance().setAccessToken(accessTokenEntity.getAccessToken());
                        // The access token and user are cached before the real-name check. If the
                        // check fails, clearUserCache here and in onSignInFail is what removes
                        // them again.
                        DataContainer.getInstance().setLCXUser(lcxUser);

                        LCXLog.i("Checking user real-name state.");

                        // 向政企服插件层请求检查用户的实名状态
                        GovernmentProvider.getInstance().checkRealNameState(activity, new GovernmentProvider.CheckRealNameListener() {
                            @Override
                            public void onChecked(boolean isRealNamed) {
                                // 处理不同场景下实名认证状态情况
                                if (isRealNamed) {
                                    LCXLog.i("User real-name state checked.");
                                    callback.onComplete(null, lcxUser);
                                } else {
                                    LCXError lcxError = new LCXErrorImpl(LCXErrorCode.REAL_NAME_REQUIRED, "Real name required");
                                    // onSignInFail already reports to SDKCallbackHandler, clears
                                    // the cache and signs out from the store; callback is not
                                    // called on this branch.
                                    onSignInFail(activity, lcxError);

                                    LCXLog.e("Checking real-name state failed: " + lcxError);

                                    // 清理用户缓存
                                    DataContainer.getInstance().clearUserCache();
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                LCXError lcxError = LCXErrorImpl.systemError("Sign in via establish session failed: " + e.getMessage());

                LCXLog.e("Establishing session failed: " + lcxError);

                // 返回接口调用结果
                callback.onComplete(lcxError, null);
            }
        } else {
            // In getStoreIdToken this error does not end sign-in: it sends the flow on to
            // pre-sign-in with the freshly fetched store token.
            LCXError lcxError = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Session token is empty. Please sign in first.");

            LCXLog.e("Establishing session failed: " + lcxError);

            // 返回接口调用结果
            callback.onComplete(lcxError, null);
        }
    }

    /**
     * Refreshes only the access token, using the cached session token; it does not rebuild the
     * LCXUser or repeat the real-name check. Unlike establishSession, an empty session token is
     * not checked first. callback may be null: on success the token is still cached, while on
     * failure nothing is logged or reported.
     */
    public void getNewAccessToken(final FunctionalCallback2<LCXError, String> callback) {
        LCXLog.i("Fetching new access token.");

        try {
            String verificationToken = Totp.getVerificationToken(CommonCapabilities.getInstance());
            String signInSessionToken = DataContainer.getInstance().getSignInSessionToken();

            // 请求建立session API，获取access token
            WebDataStore.getInstance().getAccessToken(signInSessionToken, verificationToken, new FunctionalCallback2<LCXError, AccessTokenEntity>() {
                @Override
                public void onComplete(LCXError lcxError, final AccessTokenEntity accessTokenEntity) {
                    if (lcxError != null) {
                        if (callback != null) {
                            lcxError = handleUserBannedError(lcxError);
                            LCXLog.e("Fetching new access token failed: " + lcxError);

                            // 返回接口调用结果
                            callback.onComplete(lcxError, null);
                        }

                        return;
                    }

                    // 处理access token
                    DataContainer.getInstance().setAccessToken(accessTokenEntity.getAccessToken());
                    LCXLog.i("Access token refreshed.");

                    // 返回接口调用结果
                    if (callback != null) {
                        callback.onComplete(null, accessTokenEntity.getAccessToken());
                    }
                }
            });
        } catch (Exception e) {
            LCXError lcxError = LCXErrorImpl.systemError("Failed to get new access token: " + e.getMessage());

            LCXLog.e("Fetching new access token failed: " + lcxError);

            // 返回接口调用结果
            if (callback != null) {
                callback.onComplete(lcxError, null);
            }
        }
    }

    /**
     * Schedules the age-rating banner only in the CN region and only when age-limit data is
     * present. Example: with a level of 12 the banner is built at once and shown about 1000 ms
     * later. With a level of 0 or below nothing is built, though canShow has already been set to
     * true.
     */
    private void showRatingReminder(final Activity activity) {
        if (!CommonCapabilities.getInstance().isRegionCN()) {
            return;
        }

        if (SDKInternal.getAgeLimitEntity() == null) {
            LCXLog.d("No age limit info.");
            return;
        }

        // 显示分级管理提示信息界面
        RatingReminder.setCanShow(true);
        final int rating = SDKInternal.getAgeLimitEntity().getLevel();
        if (rating > 0) {
            final RatingReminder ratingReminder = RatingReminder.getInstance(activity, rating);
            ratingReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click closes the banner and opens the detail dialog on the same activity.
                    RatingReminder.close();
                    ratingReminder.showRatingReminderDetailDialog(activity);
                }
            });

            // View.postDelayed runs the task on the UI thread after 1000 ms. The flag is read
            // again when the task runs, not when it is posted.
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RatingReminder.canShow()) {
                        LCXLog.i("Show rating reminder.");
                        RatingReminder.show();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Entry point for store sign-in; results arrive asynchronously through SDKCallbackHandler
     * rather than being returned. A call made while another sign-in is in progress is dropped with
     * only a log line. A call made while already signed in returns the cached user through
     * onSignInResponse without contacting the store.
     */
    public void signIn(final Activity activity, final String storeType) {
        LCXLog.i("Sign in with store type: " + storeType);

        if (DataContainer.getInstance().isSignInProgress()) {
            LCXLog.e("Sign in is in progress.");
            return;
        }

        if (DataContainer.getInstance().isSignedIn()) {
            LCXLog.i("The user already signed in before.");

            // 获取缓存的LCXUser
            LCXUser user = DataContainer.getInstance().getLCXUser();

            // 返回接口调用结果
            SDKCallbackHandler.getInstance().onSignInResponse(activity, user);

            return;
        }

        // The progress flag is set before any asynchronous work starts, so a signIn or
        // signInViaAccountTransfer arriving meanwhile is ignored. The risk denial flag is reset
        // next because onSignInSuccess reads it at its very end. The rating reminder is scheduled
        // before the store token request begins.
        DataContainer.getInstance().setSignInProgress(true);

        //重置
        RiskControlProvider.getInstance().setSignInDenied(false);

        // 显示分级管理提示信息界面
        showRatingReminder(activity);

        // 获取商店的idToken
        getStoreIdToken(activity, storeType);
    }
    /**
     * Asks the plugin for a store id token and picks the next step by comparing it with what is
     * cached. Same store type as cached, not an alliance store and an equal token: try
     * establishSession. Same type but a different token: save the new token and run pre-sign-in.
     * Different type or an alliance store: save the token and run pre-sign-in. Example: switching
     * to another store type always takes the last case, even when the tokens compare equal.
     */
    private void getStoreIdToken(final Activity activity, final String storeType) {
        LCXLog.i("Fetching store id token.");
        // LOGIN_INIT is logged before the plugin call, so it is recorded even when the store
        // sign-in then fails.
        PluginDataStore.getInstance().logEvent(LogEvent.LOGIN_INIT);

        try {
            PluginDataStore.getInstance().signIn(activity, storeType, new FunctionalCallback2<String, LCXCommonError>() {
                @Override
                public void onComplete(final String storeIdToken, LCXCommonError lcxCommonError) {
                    if (lcxCommonError != null) {
                        LCXLog.e("Fetching store id token failed: " + lcxCommonError);

                        onSignInFail(activity, LCXErrorFactory.fromCommonError(lcxCommonError));
                        return;
                    }

                    LCXLog.i("Store id token fetched.");

                    // 处理storeIdToken
                    String localIdToken = LocalDataStore.getInstance().getStoreIdToken();
                    String localStoreType = DataContainer.getInstance().getStoreTypeDetail();
                    // Equality is delegated to the plugin, which is given the activity and store
                    // type along with both tokens.
                    boolean isStoreIdTokenEqual = PluginDataStore.getInstance().isStoreIdTokenEqual(activity, storeType, storeIdToken, localIdToken);

                    // 正常登录情况
                    if (storeType.equals(localStoreType) && !PluginDataStore.getInstance().isAllianceStore()) {
                        if (isStoreIdTokenEqual) {
                            // 建立session
                            establishSession(activity, new FunctionalCallback2<LCXError, LCXUser>() {
                                @Override
                                public void onComplete(LCXError lcxError, LCXUser user) {
                                    if (lcxError == null) {    // 登录成功
                                        onSignInSuccess(activity, user, false);
                                    } else {    // 登录失败
                                        // A failed session rebuild is not reported as a failure;
                                        // the flow falls back to the full pre-sign-in with the
                                        // same store id token. The token is not saved again on
                                        // this path because it already compared equal to the
                                        // stored one.
                                        getPreSignInInfo(activity, storeIdToken, storeType);
                                    }
                                }
                            });
                        } else {
                            // The new token is stored before pre-sign-in so a later sign-in
                            // compares against it.
                            LocalDataStore.getInstance().saveStoreIdToken(storeIdToken);

                            // 预登录
                            getPreSignInInfo(activity, storeIdToken, storeType);
                        }
                    } else {
                        LCXLog.i("Store type changed or it's alliance store.");

                        LocalDataStore.getInstance().saveStoreIdToken(storeIdToken);

                        // 预登录
                        getPreSignInInfo(activity, storeIdToken, storeType);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown synchronously by the plugin's signIn call land here;
            // exceptions raised later inside the callback are not caught by this block.
            LCXError lcxError = LCXErrorImpl.systemError(e.getMessage());

            LCXLog.e("Failed to fetch and handle store id token: " + lcxError);

            onSignInFail(activity, lcxError);
        }
    }

    /**
     * Only RISK_ERROR is retried, through the risk-control flow. If that flow finishes without
     * error, sign-in continues as though pre-sign-in had succeeded with no entity. Any other error
     * code, or a failed risk flow, ends the sign-in through onSignInFail.
     */
    private void handlePreSignInError(final Activity activity, final String storeIdToken, final String storeTypeDetail, final LCXError lcxError) {
        if (lcxError.getErrorCode() == LCXErrorCode.RISK_ERROR.getErrorCode()) {
            RiskControlProvider.getInstance().handleRiskError(activity, RiskScene.SIGN_IN, lcxError,new FunctionalCallback2<LCXError, Object>() {
                @Override
                public void onComplete(LCXError error, Object data) {
                    if(error==null){
                        // A null entity makes onPreSignInSucceed skip the activation prompt and go
                        // straight to the verified-token request.
                        onPreSignInSucceed(activity, null, storeIdToken, storeTypeDetail);
                    } else {
                        onSignInFail(activity, error);
                    }
                }
            });
        } else {
            onSignInFail(activity, lcxError);
        }
    }

    /**
     * Runs the anti-fraud upload first and starts pre-sign-in from its callback. The Boolean
     * result of the upload is never checked, so pre-sign-in proceeds whether it reported true,
     * false or null.
     */
    private void getPreSignInInfo(final Activity activity, final String storeIdToken, final String storeTypeDetail) {    //与onPreSignInSucceed(成功回调)有交集
        RiskControlProvider.getInstance().antiFraudUpload(new FunctionalCallback<Boolean>() {
            @Override
            public void onComplete(Boolean success) {
                LCXLog.i("Fetching pre sign-in info.");

                try {
                    String verificationToken = Totp.getVerificationToken(CommonCapabilities.getInstance());
                    // 请求预登录API
                    WebDataStore.getInstance().getPreSignInInfo(storeIdToken, verificationToken, storeTypeDetail, new FunctionalCallback2<LCXError, PreSignInEntity>() {
                        @Override
                        public void onComplete(LCXError lcxError, PreSignInEntity preSignInEntity) {
                            if (lcxError != null) {
                                LCXLog.e("Fetching pre sign-in info failed: " + lcxError);

                                handlePreSignInError(activity, storeIdToken, storeTypeDetail, lcxError);
                                return;
                            }

                            onPreSignInSucceed(activity, preSignInEntity, storeIdToken, storeTypeDetail);
                        }
                    });
                } catch (Exception e) {
                    LCXError lcxError = LCXErrorImpl.systemError(e.getMessage());

                    LCXLog.e("Failed to fetch and handle pre sign-in info: " + lcxError);

                    onSignInFail(activity, lcxError);
                }
            }
        });
    }

    /**
     * Chooses between the activation-code prompt and the verified-token request. A null entity, or
     * one without an activation announcement, builds a SignInEntity from only the store token and
     * type.
     */
    private void onPreSignInSucceed(final Activity activity, final PreSignInEntity entity, final String storeIdToken, final String storeTypeDetail) {    //与getPreSignInInfo(成功回调)有交集
        if(entity!=null && entity.getActivationCodeAnnouncement() != null) {     // 弹出Activation
            String activationTitle = entity.getActivationCodeAnnouncement().getTitle();
            String activationContent = entity.getActivationCodeAnnouncement().getContent();
            SignInEntity signInEntity = new SignInEntity(activationTitle, activationContent, storeIdToken, storeTypeDetail);
            signInWithActivationCode(activity, signInEntity);
        } else {     // 不弹出Activation
            SignInEntity signInEntity = new SignInEntity(storeIdToken, storeTypeDetail);
            getVerifiedToken(activity, signInEntity);
        }
    }

    /**
     * Hands an LCXActivation to SDKCallbackHandler.onActivation, and the code comes back through
     * its callback. Cancelling ends sign-in with USER_CANCEL. Otherwise the code is stored on the
     * same SignInEntity and the verified-token request runs with it.
     */
    private void signInWithActivationCode(final Activity activity, final SignInEntity entity) {
        LCXLog.i("Show activation code dialog.");

        LCXActivation lcxActivation = new LCXActivation(entity.getActivationTitle(), entity.getActivationContent(), new FunctionalCallback2<String, Boolean>() {
            @Override
            public void onComplete(String activationCode, Boolean isCanceled) {
                // isCanceled is auto-unboxed here, so the callback must be given a non-null
                // Boolean.
                if (isCanceled) {
                    LCXError lcxError = new LCXErrorImpl(LCXErrorCode.USER_CANCEL, "User cancel sign in.");

                    LCXLog.e("User canceled the activation code dialog: " + lcxError);

                    onSignInFail(activity, lcxError);
                } else {
                    LCXLog.i("Activation code obtained.");

                    // 处理内存中的数据存储
                    entity.setActivationCode(activationCode);

                    // 进入请求获取verified token步骤
                    getVerifiedToken(activity, entity);
                }
            }
        });

        SDKCallbackHandler.getInstance().onActivation(lcxActivation);
    }
    /**
     * Maps the server's two blacklist codes to the SDK's banned codes and returns any other error
     * unchanged. A null error, or one without an internal error code, also passes through
     * unchanged. Example: internal code USER_PERMANENTLY_BLACKLISTED becomes
     * USER_PERMANENTLY_BANNED with a fixed message, and the original message is dropped. Because
     * null passes through, callers can apply it to a success result, as linkAccount does.
     */
    private LCXError handleUserBannedError(LCXError lcxError) {
        if (lcxError == null || lcxError.getInternalError() == null || lcxError.getInternalError().getErrorCode() == null) {
            return lcxError;
        }

        switch (lcxError.getInternalError().getErrorCode()) {
            case "USER_TEMPORARY_BLACKLISTED":
                return new LCXErrorImpl(LCXErrorCode.USER_TEMPORARILY_BANNED, "Your account has been temporarily frozen.");
            case "USER_PERMANENTLY_BLACKLISTED":
                return new LCXErrorImpl(LCXErrorCode.USER_PERMANENTLY_BANNED, "Your account has been permanently frozen.");
            default:
                return lcxError;
        }
    }
    /**
     * Exchanges the store token, plus an activation code when one is set, for session and access
     * tokens. It then caches them and runs the real-name check before declaring success.
     */
    private void getVerifiedToken(final Activity activity, final SignInEntity entity) {
        try {
            LCXLog.i("Fetching verified token.");

            String verificationToken = Totp.getVerificationToken(CommonCapabilities.getInstance());
            // 请求获取verified token API
            WebDataStore.getInstance().getVerifiedToken(entity.getStoreIdToken(), verificationToken, entity.getActivationCode(), entity.getStoreTypeDetail(), new FunctionalCallback2<LCXError, VerifiedTokenEntity>() {
                @Override
                public void onComplete(LCXError lcxError, final VerifiedTokenEntity verifiedTokenEntity) {
                    if (lcxError != null) {
                        // 进入异常处理流程
                        if (lcxError.getInternalError() != null &&
                                ("ACTIVATION_CODE_REQUIRED".equals(lcxError.getInternalError().getErrorCode()) || "INVALID_ACTIVATION_CODE".equals(lcxError.getInternalError().getErrorCode()))) {
                            // On an activation-code error the prompt is requested again with the
                            // same entity, so the store token and type are kept and only the code
                            // is replaced. This repeats until the user cancels, the server accepts
                            // a code or another error occurs. The toast appears after the new
                            // prompt has been requested.
                            signInWithActivationCode(activity, entity);

                            Toast.makeText(activity, LCXResources.getInstance(activity).getString("lcx_activation_error"), Toast.LENGTH_SHORT).show();
                        } else {
                            LCXLog.e("Fetching verified token failed: " + lcxError);

                            // Any other error ends sign-in once ban codes have been translated.
                            onSignInFail(activity, handleUserBannedError(lcxError));
                        }

                        return;
                    }

                    LCXLog.i("Verified token fetched.");

                    // 数据模型转换
                    final LCXUser user = new LCXUser();
                    // The id and registration time both come from getUser() here, unlike
                    // establishSession, which sets registeredAt to 0.
                    user.setLcxUserId(verifiedTokenEntity.getUser().getId());
                    user.setSignInSessionId(verifiedTokenEntity.getSignInSessionId());
                    user.setRegisteredAt(verifiedTokenEntity.getUser().getRegisteredAt());

                    // 缓存用户相关的信息
                    DataContainer.getInstance().saveAuthInfo(verifiedTokenEntity.getSignInSessionToken(), verifiedTokenEntity.getUser().getId(), entity.getStoreTypeDetail());
                    // saveAuthInfo just above records the session token, user id and store type
                    // detail. These, together with the user and access token, are written before
                    // the real-name check, so a failed check relies on onSignInFail's
                    // clearUserCache to remove them.
                    DataContainer.getInstance().setLCXUser(user);
                    DataContainer.getInstance().setAccessToken(verifiedTokenEntity.getAccessToken());
                    LCXLog.i("Checking user real-name state.");

                    // 向政企服插件层请求检查用户的实名状态
                    GovernmentProvider.getInstance().checkRealNameState(activity, new GovernmentProvider.CheckRealNameListener() {
                        @Override
                        public void onChecked(boolean isRealNamed) {
                            if (isRealNamed) {
                                LCXLog.i("User real-name state checked.");

                                // The server's isUserRegister flag decides whether onSignInSuccess
                                // sends a register event ahead of the login event.
                                onSignInSuccess(activity, user, verifiedTokenEntity.getUser().isUserRegister());
                            } else {
                                LCXError lcxError = new LCXErrorImpl(LCXErrorCode.REAL_NAME_REQUIRED, "Real name required");

                                LCXLog.e("Checking real-name state failed: " + lcxError);

                                onSignInFail(activity, lcxError);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            LCXError lcxError = LCXErrorImpl.systemError(e.getMessage());

            LCXLog.e("Failed to fetch and handle verified token: " + lcxError);

            onSignInFail(activity, lcxError);
        }
    }

    /**
     * Shared end of the failed store sign-in steps. It reports the error with a null user, clears
     * the cached user data and asks the plugin to sign out of the store.
     */
    private void onSignInFail(Activity activity, LCXError lcxError) {
        LCXLog.i("Sign in failed.");

        // 返回接口调用结果
        SDKCallbackHandler.getInstance().onSignInComplete(lcxError, null);
        DataContainer.getInstance().clearUserCache();

        signOutFromStore(activity);
    }

    /**
     * Runs only after the account-cancellation check. A cancelled account is signed out instead,
     * and onSignInComplete is never called for that attempt. Otherwise the steps run in this
     * order: report success, register the store sign-out listener, send ad events, log events,
     * upload the push token, retry incomplete purchases, report the session start, and finally
     * sign out if risk control denied the sign-in meanwhile.
     */
    private void onSignInSuccess(final Activity activity, final LCXUser user, final boolean isUserRegister) {
        AccountCancellationProvider.getInstance().checkStatus(activity, accountCancelled -> {
            if (accountCancelled) {
                signOut(activity);
                return;
            }
            LCXLog.i("Sign in succeeded, isUserRegister: " + isUserRegister+", "+user.toString());

            SDKCallbackHandler.getInstance().onSignInComplete(null, user);

            // 开通监听登出事件
            setSignOutListener(activity);

            // 登录成功时上报事件（如果是注册用户，那么需要两条消息：一条为注册，另一条登录）
            if (isUserRegister) {
                // Register is sent before login, so a new user produces both events in that order.
                trackRegister(activity, user.getLcxUserId());
            }
            trackLogin(activity, user.getLcxUserId());

            PluginDataStore.getInstance().logEvent(LogEvent.LOGIN_SUCCESS);
            // 上报登录成功
            PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_LOGIN_IN.getAction(), null);
            // 上传推送的设备Token到服务器
            String pushType = CommonCapabilities.getInstance().getPushType();
            // The device token is uploaded only when a push type is configured and a device token
            // is cached; otherwise this step is skipped without a log line.
            if (!TextUtils.isEmpty(pushType)) {
                String deviceToken = DataContainer.getInstance().getDeviceToken();
                String storeType = DataContainer.getInstance().getStoreTypeDetail();
                if (!TextUtils.isEmpty(deviceToken)) {
                    WebDataStore.getInstance().sendPushDeviceToken(storeType, deviceToken, pushType);
                }
            }

            // 自动补单
            ServiceContainer.getInstance().getPaymentService().autoRetryIncompletePurchaseTransactions(activity);

            // 上报入场日志
            UserEventProvider.reportSessionEvent("START");
            
            // 风控拒绝登录时重置标记并登出
            if(RiskControlProvider.getInstance().isSignInDenied()) {
                // The denial flag is checked last, after success was already reported. It is reset
                // before signOut so the next sign-in starts clear, and signOut then reports the
                // sign-out through onSignOutComplete.
                RiskControlProvider.getInstance().setSignInDenied(false);
                signOut(activity);
            }
        });
    }

    /**
     * Sends an ad-tracking event named login whose JSON payload holds only the user id.
     */
    private void trackLogin(Activity activity, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);

        PluginDataStore.getInstance().trackAdEvent(activity, "login", new JSONObject(params));
    }

    /**
     * Same payload as trackLogin but with the event name register.
     */
    private void trackRegister(Activity activity, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);

        PluginDataStore.getInstance().trackAdEvent(activity, "register", new JSONObject(params));
    }

    /**
     * Local half of sign-out, shared by signOut, the store sign-out listener and deleteUser. It
     * clears the user cache, cancels the play-time timer and reports the sign-out. It sends no
     * network request itself.
     */
    private void onSignOutSuccess(){
        // 清理用户缓存
        DataContainer.getInstance().clearUserCache();
        // 取消游戏时间计时
        GovernmentProvider.getInstance().cancelTimer();
        // 返回
        SDKCallbackHandler.getInstance().onSignOutComplete("The user sign out success");
    }

    /**
     * Does nothing when no user is signed in, so repeat calls have no effect. The session token is
     * read before onSignOutSuccess runs clearUserCache. The sign-out callback fires before the
     * server and store requests are sent, and their outcomes are only logged.
     */
    public void signOut(Activity activity) {
        if (!DataContainer.getInstance().isSignedIn()) {// 避免重复调用登出
            return;
        }
        // 获取当前session token
        String signInSessionToken = DataContainer.getInstance().getSignInSessionToken();

        // 直接返回登出回调
        onSignOutSuccess();

        //登出 server > store
        signOutFromServer(signInSessionToken);
        // The server and store sign-outs are both started here without waiting for each other.
        signOutFromStore(activity);
    }

    /**
     * The result is only logged; no caller waits for it.
     */
    private void signOutFromServer(String signInSessionToken){
        // 请求登出API
        WebDataStore.getInstance().signOut(signInSessionToken, new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError lcxError, String response) {
                if (lcxError != null) {
                    LCXLog.e("Sign out from server failed: " + lcxError);
                    return;
                }
                LCXLog.i("Sign out from server succeeded.");
            }
        });
    }

    /**
     * Uses the store type detail as it is cached in DataContainer when this runs; failures are
     * only logged.
     */
    private void signOutFromStore(Activity activity){
        // 这里使用缓存，当前用户的store type
        String storeType = DataContainer.getInstance().getStoreTypeDetail();
        // 调用插件层登出
        PluginDataStore.getInstance().signOut(activity, storeType, new FunctionalCallback<LCXCommonError>() {
            @Override
            public void onComplete(LCXCommonError lcxCommonError) {
                if(lcxCommonError == null){
                    LCXLog.i("Sign out from store succeeded.");
                }else{
                    LCXLog.e("Sign out from store failed: " + lcxCommonError);
                }
            }
        });
    }

    /**
     * Registers a plugin listener for sign-outs that start on the store side. It repeats signOut's
     * local cleanup and server request but not signOutFromStore. It does nothing once the user is
     * no longer signed in, so a sign-out already done by signOut is not reported twice. The extra
     * string is ignored.
     */
    public void setSignOutListener(final Activity activity) {
        PluginDataStore.getInstance().setSignOutListener(activity, new FunctionalCallback<String>() {
            @Override
            public void onComplete(String extra) {
                // 用户已经登录
                if (DataContainer.getInstance().isSignedIn()) {
                    // 获取当前session token
                    String signInSessionToken = DataContainer.getInstance().getSignInSessionToken();
                    // 直接返回登出回调
                    onSignOutSuccess();
                    // 请求登出API
                    signOutFromServer(signInSessionToken);
                }
            }
        });
    }

    /**
     * Requires a signed-in user and asks for the id token of the cached user id. callback may be
     * null; the request still runs, and only the success log line is written.
     */
    public void getIdToken(final LCXSDK.GetIdTokenCallback callback) {
        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError lcxError = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");

            LCXLog.e("Getting id token failed: " + lcxError);

            // 返回接口调用结果
            if (callback != null) {
                callback.onComplete(lcxError, null);
            }
            return;
        }

        final String lcxUserId = DataContainer.getInstance().getLCXUserId();

        // 请求获取idToken API
        WebDataStore.getInstance().getIdToken(lcxUserId, new FunctionalCallback2<LCXError, GetIdTokenEntity>() {
            @Override
            public void onComplete(LCXError lcxError, GetIdTokenEntity entity) {
                if (lcxError != null) {
                    if (callback != null) {
                        lcxError = handleUserBannedError(lcxError);
                        LCXLog.e("Fetching id token failed: " + lcxError);

                        // 返回接口调用结果
                        callback.onComplete(lcxError, null);
                    }

                    return;
                }

                LCXLog.i("User id token fetched.");

                // 返回接口调用结果
                if (callback != null) {
                    callback.onComplete(null, entity.getLcxUserIdToken());
                }
            }
        });
    }

    /**
     * A null callback turns the call into a no-op. The user must be signed in and the target must
     * not be GUEST. The store sign-in then runs only to obtain a store id token, which is sent to
     * the server to link it to the current user. This method writes nothing to DataContainer.
     */
    public void linkAccount(Activity activity, SignInStoreType signInStoreType, final LCXSDK.LinkAccountCallback callback) {
        if (callback == null) {
            return;
        }

        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError lcxError = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");

            LCXLog.e("Linking account failed: " + lcxError);

            // 返回接口调用结果
            callback.onComplete(lcxError);
            return;
        }

        if (signInStoreType == SignInStoreType.GUEST) {
            LCXError lcxError = LCXErrorImpl.systemError("Linking account isn't supported for guest user.");

            LCXLog.e("Linking account failed: " + lcxError);

            // 返回接口调用结果
            callback.onComplete(lcxError);
            return;
        }

        String storeTypeDetail = signInStoreType.getDetail();

        LCXLog.i("Fetching store account.");

        PluginDataStore.getInstance().signIn(activity, storeTypeDetail, new FunctionalCallback2<String, LCXCommonError>() {
            @Override
            public void onComplete(String storeIdToken, LCXCommonError lcxCommonError) {
                if (lcxCommonError != null) {
                    LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);

                    LCXLog.e("Fetching store account failed: " + lcxError);

                    // 返回接口调用结果
                    callback.onComplete(lcxError);
                    return;
                }

                LCXLog.i("Linking store account.");

                // 请求账号关联API
                WebDataStore.getInstance().linkStoreAccount(storeIdToken, storeTypeDetail, new FunctionalCallback<LCXError>() {
                    @Override
                    public void onComplete(LCXError lcxError) {
                        // Applied on success too; a null error passes through unchanged, so
                        // success still reaches the callback as null.
                        lcxError = handleUserBannedError(lcxError);

                        if (lcxError == null) {
                            LCXLog.i("The store account has been linked to the user.");
                        } else {
                            LCXLog.e("Linking account failed: " + lcxError);
                        }

                        // 返回接口调用结果
                        callback.onComplete(lcxError);
                    }
                });
            }
        });
    }

    /**
     * Reports false together with any error, so callers must check the error before trusting the
     * boolean.
     */
    public void hasAnyLink(final LCXSDK.HasAnyLinkAccountCallback callback) {
        if (callback == null) {
            return;
        }

        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError lcxError = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");

            LCXLog.e("Checking link state failed: " + lcxError);

            // 返回接口调用结果
            callback.onComplete(lcxError, false);
            return;
        }

        final String lcxUserId = DataContainer.getInstance().getLCXUserId();

        // 请求用户账号关联状态API
        WebDataStore.getInstance().getLinkState(lcxUserId, new FunctionalCallback2<LCXError, GetLinkStateEntity>() {
            @Override
            public void onComplete(LCXError lcxError, GetLinkStateEntity getLinkStateEntity) {
                if (lcxError != null) {
                    LCXLog.e("Checking link state failed: " + lcxError);

                    // 返回接口调用结果
                    callback.onComplete(lcxError, false);
                    return;
                }

                LCXLog.i("User link state checked: " + getLinkStateEntity.isHasAnyLink());

                // 返回接口调用结果
                callback.onComplete(null, getLinkStateEntity.isHasAnyLink());
            }
        });
    }

    /**
     * No sign-in check is made. The server's suggested id and password are wrapped in an
     * LCXAccountTransfer.
     */
    public void getCredentialSuggestion(final LCXSDK.CredentialSuggestionCallback callback) {
        if (callback == null) {
            return;
        }

        // 请求账号迁移凭证建议API
        WebDataStore.getInstance().getAccountTransferCredentialSuggestion(new FunctionalCallback2<LCXError, AccountTransferCredentialSuggestionEntity>() {
            @Override
            public void onComplete(LCXError lcxError, AccountTransferCredentialSuggestionEntity accountTransferCredentialSuggestionEntity) {
                if (lcxError != null) {
                    LCXLog.e("Fetching account transfer credential failed: " + lcxError);

                    // 返回接口调用结果
                    callback.onComplete(lcxError, null);
                    return;
                }

                LCXLog.i("Account transfer credential fetched.");

                // 数据模型转换
                LCXAccountTransfer accountTransfer = new LCXAccountTransfer(accountTransferCredentialSuggestionEntity.getId(), accountTransferCredentialSuggestionEntity.getPassword());

                // 返回接口调用结果
                callback.onComplete(null, accountTransfer);
            }
        });
    }

    /**
     * The response supplies the id and expiry, and the password passed in is reused for the
     * returned LCXAccountTransfer. On failure the transfer is null and the expiry is 0L.
     */
    public void registerAccountTransferCredential(String id, final String password, final LCXSDK.RegisterAccountTransferCredentialCallback callback) {
        if (callback == null) {
            return;
        }

        // 请求认证凭证登记API
        WebDataStore.getInstance().registerAccountTransferCredential(id, password, new FunctionalCallback2<LCXError, AccountTransferRegisterResponseEntity>() {
            @Override
            public void onComplete(LCXError lcxError, AccountTransferRegisterResponseEntity accountTransferRegisterResponseEntity) {
                if (lcxError != null) {
                    LCXLog.e("Register account transfer credential failed: " + lcxError);

                    // 返回接口调用结果
                    callback.onComplete(lcxError, null, 0L);
                    return;
                }

                LCXLog.i("Register account transfer credential succeeded.");

                // 数据模型转换
                LCXAccountTransfer accountTransfer = new LCXAccountTransfer(accountTransferRegisterResponseEntity.getId(), password);

                // 返回接口调用结果
                callback.onComplete(null, accountTransfer, accountTransferRegisterResponseEntity.getExpiresAt());
            }
        });
    }

    /**
     * Applies the same guards as signIn, then signs in with transfer credentials instead of a
     * store token. The session is saved with store type GUEST.name(), no real-name check runs, and
     * onSignInSuccess gets isUserRegister false. Failures go straight to onSignInComplete, so
     * unlike onSignInFail they neither clear the cache nor sign out of a store.
     */
    public void signInViaAccountTransfer(final Activity activity, String id, String password) {
        if (DataContainer.getInstance().isSignInProgress()) {
            LCXLog.e("Sign in is in progress");
            return;
        }

        if (DataContainer.getInstance().isSignedIn()) {
            LCXLog.i("The user already signed in before.");

            // 获取缓存的LCXUser
            LCXUser user = DataContainer.getInstance().getLCXUser();

            // 返回接口调用结果
            SDKCallbackHandler.getInstance().onSignInResponse(activity, user);

            return;
        }

        DataContainer.getInstance().setSignInProgress(true);

        // 请求执行账号迁移API
        WebDataStore.getInstance().signInViaAccountTransfer(id, password, new FunctionalCallback2<LCXError, AccountTransferExecuteResponseEntity>() {
            @Override
            public void onComplete(LCXError lcxError, AccountTransferExecuteResponseEntity entity) {
                if (lcxError != null) {
                    lcxError = handleUserBannedError(lcxError);
                    LCXLog.e("Sign in via account transfer failed: " + lcxError);

                    // 返回接口调用结果
                    SDKCallbackHandler.getInstance().onSignInComplete(lcxError, null);

                    return;
                }

                // 组装内存中便使用的用户信息
                LCXUser user = new LCXUser();
                user.setLcxUserId(entity.getUser().getId());
                user.setSignInSessionId(entity.getSignInSessionId());
                user.setRegisteredAt(entity.getUser().getRegisteredAt());

                // 缓存各类会话状态信息
                DataContainer.getInstance().saveAuthInfo(entity.getSignInSessionToken(), entity.getUser().getId(), SignInStoreType.GUEST.name());
                DataContainer.getInstance().setAccessToken(entity.getAccessToken());

                // 缓存用户信息
                DataContainer.getInstance().setLCXUser(user);

                // 账号迁移不会有实名认证流程
                onSignInSuccess(activity, user, false);
            }
        });
    }

    /**
     * Decides whether role info also goes to the server. Only role-info events qualify, and a
     * start-play event qualifies only when the app's isPutStartPlayEvent meta-data is true.
     * Example: a role-info start-play event with that meta-data missing gives !true || false =
     * false, so it stays local. A role-info event that is not start-play gives true.
     */
    private boolean isPutRoleInfoToServer(Activity activity, InGameUserInfo inGameUserInfo) {
        if (inGameUserInfo.isRoleInfoEvent()) {
            boolean isPutStartPlayEvent = AppUtil.getMetaDataBoolean(activity, "isPutStartPlayEvent", false);

            return !inGameUserInfo.isStartPlayEvent() || isPutStartPlayEvent;      // 如果是startPlay事件且isPutStartPlayEvent为false，则不调用服务端API
        }

        return false;
    }

    /**
     * The info always goes to the plugin layer first. The server call follows only when
     * isPutRoleInfoToServer allows it; otherwise callback gets null at once. No sign-in check is
     * made here.
     */
    public void putInGameUserInfo(Activity activity, final InGameUserInfo inGameUserInfo, final LCXSDK.PutInGameUserInfoResultCallback callback) {
        PluginDataStore.getInstance().putInGameUserInfo(activity, inGameUserInfo);

        if (isPutRoleInfoToServer(activity, inGameUserInfo)) {
            WebDataStore.getInstance().putInGameUserInfo(inGameUserInfo, new FunctionalCallback2<LCXError, String>() {
                @Override
                public void onComplete(LCXError lcxError, String s) {
                    if (lcxError != null) {
                        LCXLog.e("Putting in-game user info failed: " + lcxError);

                        // 返回接口调用结果
                        if (callback != null) {
                            callback.onComplete(lcxError);
                        }

                        return;
                    }

                    LCXLog.i("In-game user info pushed.");

                    // 返回接口调用结果
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                }
            });
        } else {
            // 返回接口调用结果
            if (callback != null) {
                callback.onComplete(null);
            }
        }
    }

    /**
     * Requires a signed-in user. The response string is parsed as a JSON list of InGameUserInfo,
     * and a null parse result becomes an empty list, so on success callback never receives null.
     */
    public void getInGameUserInfo(final LCXSDK.GetInGameUserInfoResultCallback callback) {
        if (callback == null) {
            return;
        }

        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError lcxError = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");

            LCXLog.e("Getting in-game user info failed: " + lcxError);

            // 返回接口调用结果
            callback.onComplete(lcxError, null);
            return;
        }

        WebDataStore.getInstance().getInGameUserInfo(new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError lcxError, String s) {
                if (lcxError != null) {
                    LCXLog.e("Fetching in-game user info failed: " + lcxError);

                    // 返回接口调用结果
                    callback.onComplete(lcxError, null);
                    return;
                }

                LCXLog.i("In-game user info fetched.");

                // 数据模型转换
                List<InGameUserInfo> inGameUserInfoList = JsonUtil.toList(s, new TypeToken<ArrayList<InGameUserInfo>>() {
                });

                if (inGameUserInfoList == null) {
                    inGameUserInfoList = new ArrayList<>();
                }

                // 返回接口调用结果
                callback.onComplete(null, inGameUserInfoList);
            }
        });
    }

    /**
     * Deactivates the current user on the server and, on success, runs the local sign-out and the
     * store sign-out. A null callback is allowed, and the deactivation still runs.
     */
    public void deleteUser(final Activity activity, final LCXSDK.DeleteUserResultCallback callback) {
        if (!DataContainer.getInstance().isSignedIn()) {
            if (callback != null) {
                LCXError lcxError = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");

                LCXLog.e("Deleting user failed: " + lcxError);

                // 返回接口调用结果
                callback.onComplete(lcxError);
            }

            return;
        }

        // 请求删除用户API
        WebDataStore.getInstance().deactivateUser(new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError lcxError) {
                if (lcxError != null) {
                    LCXLog.e("Deleting user failed: " + lcxError);

                    // 返回接口调用结果
                    if (callback != null) {
                        callback.onComplete(lcxError);
                    }
                    return;
                }

                LCXLog.i("The user is deleted.");

                // On success the result goes out through onSignOutComplete, and callback is then
                // called with null. signOutFromServer is not called here.
                onSignOutSuccess();
                // 调用插件层登出
                signOutFromStore(activity);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }
}
