package com.obtarel.lcx.sdk.internal.repository.web;

import android.content.Context;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.InGameUserInfo;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.PurchaseResult;
import com.obtarel.lcx.sdk.PurchaseTransaction;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.ServerConstant;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpRequestBody;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.Base64Algo;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.common.http.LCXBaseHttpClient;
import com.obtarel.lcx.sdk.internal.common.http.LCXCommonServiceHttpClient;
import com.obtarel.lcx.sdk.internal.common.utils.LCXEndpointType;
import com.obtarel.lcx.sdk.internal.common.utils.ParamSignatureUtil;
import com.obtarel.lcx.sdk.internal.common.utils.PriceUtil;
import com.obtarel.lcx.sdk.internal.common.utils.Totp;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccessTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountCancelEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferCredentialSuggestionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferExecuteResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferRegisterResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AgeLimitedEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.DeactivateUserRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GetIdTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GetLinkStateEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GovPolicyEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.PostAnnouncementEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.PreSignInEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.RealNameInfoEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.VerifiedTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.event.AnalyticsPermissionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.event.SendUserEventsRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.EnvironmentEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.OAIDConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.CreatePurchaseRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.IncompletePurchaseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.IncompleteSubscriptionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.PaymentEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.PurchaseVerifyRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.PurchaseVerifyResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RecoverSubscriptionsRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RecoverSubscriptionsResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RetryIncompletePurchasesRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RetryIncompletePurchasesResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RetryIncompleteSubscriptionsRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RetryIncompleteSubscriptionsResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.ServerProductEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.ServerPurchaseSummaryEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.ServerSubscriptionProductEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.StoreBalanceResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.StoreProductEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeFailedEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeVerifiedEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeVerifyEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.WalletBalanceResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskRecheckEntity;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each LCX server request and turns the replies into entities for a callback. The class
 * holds no state apart from its single instance. Every call creates its own HTTP client and reads
 * the access token, zone id and filters from DataContainer at call time, so any change there
 * applies to the next request.
 */
public class WebDataStore {

    private static WebDataStore instance;

    private WebDataStore() {
    }

    /**
     * The instance is created on first use. The private constructor makes this the only way to get
     * one.
     */
    public static WebDataStore getInstance() {
        if (instance == null) {
            instance = new WebDataStore();
        }

        return instance;
    }

    //region environment
    public void getEnvironment(final FunctionalCallback2<LCXError, EnvironmentEntity> callback) {
        // The request is sent with no headers, so no access token is attached. A reply that fails
        // to parse becomes a system error.
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        httpClient.get(LCXEndpointType.GET_ENVIRONMENT.getString(), null, null, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                EnvironmentEntity ev = JsonUtil.toObject(response, EnvironmentEntity.class);
                callback.onComplete((ev == null ? LCXErrorImpl.systemError("parse error") : null), ev);
            }
        });
    }
    //endregion

    //region agreement
    public void getAgreementVersion(String lcxWebDomain, final FunctionalCallback2<LCXError, String> callback) {
        // The request goes to the root of lcxWebDomain, using an empty path and no headers. The
        // raw body is returned without parsing.
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(lcxWebDomain);
        httpClient.get("", null, null, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                callback.onComplete(null, response);
            }
        });
    }
    //endregion

    //region module config
    public void getModuleConfig(Context context, final FunctionalCallback2<LCXError, ModuleConfigEntity> callback) {
        // This uses the default headers with the access token, plus a time-based verification
        // token as a query parameter when one can be made.
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        Map<String, String> params = new HashMap<>();
        // If the verification token cannot be made, the exception is only printed. The request is
        // still sent, just without verificationToken.
        try {
            String verificationToken = Totp.getVerificationToken(CommonCapabilities.getInstance());
            params.put("verificationToken", verificationToken);
        } catch (NoSuchAlgorithmException | JSONException | InvalidKeyException e) {
            e.printStackTrace();
        }
        httpClient.get(LCXEndpointType.GET_MODULE_CONFIG.getString(), headers, params, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                ModuleConfigEntity config = JsonUtil.toObject(response, ModuleConfigEntity.class);
                callback.onComplete((config == null ? LCXErrorImpl.systemError("parse error") : null), config);
            }
        });
    }
    //endregion

    //region anti-fraud
    private Map<String, String> makeAntiFraudHeaders(Context context, Map<String, String> params) {
        // Builds the headers for the common-service anti-fraud calls. The signature covers exactly
        // the params map passed in, together with a fresh nonce and timestamp. Any field the
        // caller adds to that map after this returns is sent but not signed.
        String nonce = ParamSignatureUtil.getNonce();
        String timestamp = ParamSignatureUtil.getTimestamp();
        String signature = ParamSignatureUtil.getSignature(params, nonce, timestamp);
        Map<String, String> headers = new HashMap<>();
        String countryCode = DataContainer.getInstance().getCountryCode();
        // TextUtils.isEmpty treats null and empty alike, so either value falls back to the country
        // code held by CommonCapabilities.
        headers.put("countryCode", (!TextUtils.isEmpty(countryCode) ? countryCode : CommonCapabilities.getInstance().getCountryCode()));
        headers.put("osType", "android");
        headers.put("bundleId", context.getPackageName());
        // deviceId is the Android ID of this device.
        headers.put("deviceId", AppUtil.getAndroidId(context));
        headers.put("signature", signature);
        headers.put("nonce", nonce);
        headers.put("timestamp", timestamp);
        return headers;
    }

    public void getAntiFraudInfo(Context context, final FunctionalCallback2<LCXError, JSONObject> callback) {
        // This params map is signed in the headers and also sent as the query string, so the
        // signed values and the sent values are the same. All four fields must be set before
        // makeAntiFraudHeaders is called.
        Map<String, String> params = new HashMap<>();
        params.put("gameId", CommonCapabilities.getInstance().getProductId());
        params.put("storeType", CommonCapabilities.getInstance().getStoreType());
        params.put("appVersion", AppUtil.getAppVersion(context));
        params.put("sdkVersion", SDKVersion.getSDKVersion());

        LCXBaseHttpClient httpClient = new LCXCommonServiceHttpClient();
        Map<String, String> headers = makeAntiFraudHeaders(context, params);
        httpClient.get(LCXEndpointType.ANTI_FRAUD_INIT.getString(), headers, params, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                JSONObject jsonObject = JsonUtil.getJSONObject(response);
                callback.onComplete((jsonObject == null ? LCXErrorImpl.systemError("parse error") : null), jsonObject);
            }
        });
    }

    /**
     * The signed map is sent as the JSON body here, not as query parameters. Every field,
     * including token and requestStamp, is set before signing. Only the error is passed back, and
     * the response body is dropped.
     */
    public void antiFraudUpload(Context context, String token, final FunctionalCallback<LCXError> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("gameId", CommonCapabilities.getInstance().getProductId());
        request.put("storeType", CommonCapabilities.getInstance().getStoreType());
        request.put("appVersion", AppUtil.getAppVersion(context));
        request.put("sdkVersion", SDKVersion.getSDKVersion());
        request.put("token", token);
        request.put("requestStamp", AppUtil.getRequestStamp());

        LCXBaseHttpClient httpClient = new LCXCommonServiceHttpClient();
        Map<String, String> headers = makeAntiFraudHeaders(context, request);
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        httpClient.post(LCXEndpointType.ANTI_FRAUD_UPLOAD.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                callback.onComplete(lcxError);
            }
        });
    }

    public void antiFraudRecheck(Context context, final String data,
                                 final FunctionalCallback2<LCXError, RiskRecheckEntity> callback) {
        // Only sequenceId is signed and sent. data is used unchanged as its value.
        Map<String, String> params = new HashMap<>();
        params.put("sequenceId", data);

        LCXBaseHttpClient httpClient = new LCXCommonServiceHttpClient();
        Map<String, String> headers = makeAntiFraudHeaders(context, params);
        httpClient.get(LCXEndpointType.ANTI_FRAUD_RECHECK.getString(), headers, params, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                RiskRecheckEntity entity = JsonUtil.toObject(response, RiskRecheckEntity.class);
                callback.onComplete((entity == null ? LCXErrorImpl.systemError("parse error") : null), entity);
            }
        });
    }
    //endregion

    //region sign-in
    public void getPreSignInInfo(String storeAccountIdToken, String verificationToken, String storeType, final FunctionalCallback2<LCXError, PreSignInEntity> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("storeAccountIdToken", storeAccountIdToken);
        request.put("verificationToken", verificationToken);
        request.put("store", storeType);

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json", JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.GET_PRE_SIGN_IN_INFO_ENDPOINT.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                PreSignInEntity preSignInResponse = JsonUtil.toObject(response, PreSignInEntity.class);
                // Unlike most reads in this class, a body that fails to parse is passed on as a
                // null entity with no error.
                callback.onComplete(null, preSignInResponse);
            }
        });
    }

    public void getVerifiedToken(String storeAccountIdToken, String verificationToken,
                                 String activationCode, String storeType, final FunctionalCallback2<LCXError, VerifiedTokenEntity> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("storeAccountIdToken", storeAccountIdToken);
        request.put("verificationToken", verificationToken);
        request.put("store", storeType);
        request.put("activationCode", activationCode);

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.VERIFICATION_TOKEN_ENDPOINT.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                VerifiedTokenEntity verifiedToken = JsonUtil.toObject(response, VerifiedTokenEntity.class);
                callback.onComplete((verifiedToken == null ? LCXErrorImpl.systemError("parse error") : null), verifiedToken);
            }
        });
    }

    public void signOut(String signInSessionToken, final FunctionalCallback2<LCXError, String> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("signInSessionToken", signInSessionToken);

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.SIGN_OUT_ENDPOINT.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                // On success the callback gets a fixed message, not the server's reply.
                callback.onComplete(null, "sign out from the server successfully.");
            }
        });
    }
    //endregion

    //region access token
    public void getAccessToken(String signInSessionToken, String verificationToken,
                               final FunctionalCallback2<LCXError, AccessTokenEntity> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("signInSessionToken", signInSessionToken);
        request.put("verificationToken", verificationToken);

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        // No default headers are attached, so the access token is not sent. Both tokens travel in
        // the JSON body.
        httpClient.post(LCXEndpointType.GET_ACCESS_TOKEN_ENDPOINT.getString(), null, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                AccessTokenEntity atEntity = JsonUtil.toObject(response, AccessTokenEntity.class);
                callback.onComplete((atEntity == null ? LCXErrorImpl.systemError("parse error") : null), atEntity);
            }
        });
    }
    //endregion

    //region ID token
    public void getIdToken(String lcxUserId, final FunctionalCallback2<LCXError, GetIdTokenEntity> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        // lcxUserId is appended to the endpoint string as-is, with no separator or encoding added
        // here. A null id becomes the text "null".
        httpClient.get(LCXEndpointType.GET_USER_ID_TOKEN_ENDPOINT.getString() + lcxUserId, headers, null,
                false, new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        GetIdTokenEntity ev = JsonUtil.toObject(response, GetIdTokenEntity.class);
                        callback.onComplete((ev == null ? LCXErrorImpl.systemError("parse error") : null), ev);
                    }
                });
    }
    //endregion

    //region link
    public void linkStoreAccount(String storeAccountIdToken, String storeType, final FunctionalCallback<LCXError> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("storeAccountIdToken", storeAccountIdToken);
        request.put("store", storeType);

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.LINK_ENDPOINT.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                // Only the error is reported. A successful body is discarded.
                callback.onComplete(lcxError);
            }
        });
    }

    public void getLinkState(String lcxUserId, final FunctionalCallback2<LCXError, GetLinkStateEntity> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        // lcxUserId is appended as-is. A null id becomes the text "null" in the path.
        httpClient.get(LCXEndpointType.GET_LINK_STATE_ENDPOINT.getString() + lcxUserId, headers, null, false,
                new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        GetLinkStateEntity ev = JsonUtil.toObject(response, GetLinkStateEntity.class);
                        callback.onComplete((ev == null ? LCXErrorImpl.systemError("parse error") : null), ev);
                    }
                });
    }
    //endregion

    //region oaid
    public void getOAIDConfig(Context context, final FunctionalCallback2<LCXError, OAIDConfigEntity> callback) {
        // This goes to the common-service domain from ServerConstant, not the LCX server domain,
        // but it still sends the default headers with the access token. bundleId is the app's
        // package name.
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(ServerConstant.getCommonServiceDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        Map<String, String> params = new HashMap<>();
        params.put("bundleId", context.getPackageName());
        httpClient.get(LCXEndpointType.GET_OAID_CONFIG.getString(), headers, params, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                OAIDConfigEntity oaidConfig = JsonUtil.toObject(response, OAIDConfigEntity.class);
                // A parse failure gives (null, null), so callers must check the entity as well as
                // the error.
                callback.onComplete(null, oaidConfig);
            }
        });
    }
    //endregion

    //region post announcement
    public void getPostAnnouncement(final FunctionalCallback2<LCXError, PostAnnouncementEntity> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.get(LCXEndpointType.GET_POST_ANNOUNCEMENT.getString(), headers, null, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                PostAnnouncementEntity announcement = JsonUtil.toObject(response, PostAnnouncementEntity.class);
                // A parse failure gives (null, null), so callers must check the entity as well as
                // the error.
                callback.onComplete(null, announcement);
            }
        });
    }
    //endregion

    //region push
    public void sendPushDeviceToken(String storeType,
                                    final String deviceToken,
                                    String pushType
    ) {
        // There is no callback, and the outcome is only logged. The path ends with the user id
        // that DataContainer holds at call time, not one passed in. A null id becomes the text
        // "null".
        Map<String, Object> params = new HashMap<>();
        params.put("store", storeType);
        params.put("token", deviceToken);
        params.put("provider", pushType);
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(params).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        String path = LCXEndpointType.NOTIFICATION_SEND_DEVICE_TOKEN_ENDPOINT.getString() +
                DataContainer.getInstance().getLCXUserId();
        httpClient.post(path, headers, null, body, false,
                new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError == null) {
                            LCXLog.d("Send push device token succeed. token: " + deviceToken);
                        } else {
                            LCXLog.e("Send push device token failed: " + lcxError.getErrorMessage());
                        }
                    }
                });
    }
    //endregion

    //region account transfer
    public void getAccountTransferCredentialSuggestion(
            final FunctionalCallback2<LCXError, AccountTransferCredentialSuggestionEntity> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.get(LCXEndpointType.GET_ACCOUNT_TRANSFER_CREDENTIAL_SUGGESTION_ENDPOINT.getString(), headers, null, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                AccountTransferCredentialSuggestionEntity ev = JsonUtil.toObject(response, AccountTransferCredentialSuggestionEntity.class);
                callback.onComplete((ev == null ? LCXErrorImpl.systemError("parse error") : null), ev);
            }
        });
    }

    public void registerAccountTransferCredential(String id, String password,
                                                  final FunctionalCallback2<LCXError, AccountTransferRegisterResponseEntity> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("id", id);
        request.put("password", password);

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.ACCOUNT_TRANSFER_ENDPOINT.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                AccountTransferRegisterResponseEntity registeredEntity = JsonUtil.toObject(response, AccountTransferRegisterResponseEntity.class);
                callback.onComplete((registeredEntity == null ? LCXErrorImpl.systemError("parse error") : null), registeredEntity);
            }
        });
    }

    /**
     * id goes only into the path and never into the body. For example, id "abc" gives
     * ACCOUNT_TRANSFER_ENDPOINT + "/abc/execute".
     */
    public void signInViaAccountTransfer(String id, String password,
                                         final FunctionalCallback2<LCXError, AccountTransferExecuteResponseEntity> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("password", password);
        // If making the token fails, the exception is only printed. The body then carries the
        // password alone.
        try {
            String verificationToken = Totp.getVerificationToken(CommonCapabilities.getInstance());
            request.put("verificationToken", verificationToken);
        } catch (NoSuchAlgorithmException | JSONException | InvalidKeyException e) {
            e.printStackTrace();
        }

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        String path = LCXEndpointType.ACCOUNT_TRANSFER_ENDPOINT.getString() + "/" + id + "/" + "execute";
        httpClient.post(path, headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                AccountTransferExecuteResponseEntity executeEntity = JsonUtil.toObject(response, AccountTransferExecuteResponseEntity.class);
                callback.onComplete((executeEntity == null ? LCXErrorImpl.systemError("parse error") : null), executeEntity);
            }
        });
    }
    //endregion

    //region in-game user info
    public void putInGameUserInfo(InGameUserInfo userInfo, final FunctionalCallback2<LCXError, String> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(userInfo).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        // put takes raw bytes, so only the encoded data from the body is passed on. The reply text
        // is returned unparsed.
        httpClient.put(LCXEndpointType.IN_GAME_USER_INFO.getString(), headers, null, body.getData(), false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                callback.onComplete(null, response);
            }
        });
    }

    public void getInGameUserInfo(final FunctionalCallback2<LCXError, String> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.get(LCXEndpointType.IN_GAME_USER_INFO.getString(), headers, null, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                // The reply is returned as raw text and is never parsed here.
                callback.onComplete(null, response);
            }
        });
    }
    //endregion

    //region user
    public void deactivateUser(final FunctionalCallback<LCXError> callback) {
        // The notification URL filters from DataContainer are the only content of the request.
        DeactivateUserRequestEntity request = new DeactivateUserRequestEntity(DataContainer.getInstance().getGameServerNotificationUrlFilters());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        // This is the only request in the class that passes true for the flag before the callback.
        // Every other call passes false.
        httpClient.post(LCXEndpointType.DEACTIVATE_USER.getString(), headers, null, body, true, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                callback.onComplete(lcxError);
            }
        });
    }
    //endregion

    //region get product list
    public void getServerProductList(final String storeType,
                                     final FunctionalCallback2<LCXError, List<Product>> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(
                CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        Map<String, String> params = new HashMap<>();
        params.put("store", storeType);
        httpClient.get(LCXEndpointType.GET_PRODUCT_LIST.getString(), headers, params, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                // The reply must be a JSON array of product entities.
                List<ServerProductEntity> productList = JsonUtil.toList(response,
                        new TypeToken<ArrayList<ServerProductEntity>>(){});
                List<Product> serverProductList = new ArrayList<>();
                // A list that fails to parse gives an empty product list and no error.
                if (productList != null) {
                    for (ServerProductEntity entity : productList) {
                        Product.ExchangedInfo exchanged = null;
                        // exchanged stays null when the server sends none. When it is present, its
                        // amount detail must be non-null.
                        if (entity.getExchanged() != null) {
                            exchanged = new Product.ExchangedInfo(entity.getExchanged().getInGameCurrencyName(),
                                    entity.getExchanged().getAmountDetail().getPaidAmount(),
                                    entity.getExchanged().getAmountDetail().getFreeAmount());
                        }
                        // A null or empty currency code falls back to CNY when the region is CN
                        // and to USD otherwise. The same choice is made again for the display
                        // price, so the code and the display always agree. The tier price fills
                        // both price slots. The period, group id and priority slots are left as
                        // null, null and 0.
                        Product tempProduct = new Product(entity.getStoreProduct().getId(),
                                                            entity.getTitle(),
                                                            entity.getTierPrice(),
                                                            (TextUtils.isEmpty(entity.getCurrencyCode()) ?
                                                                (CommonCapabilities.getInstance().isRegionCN() ? "CNY" : "USD") :
                                                                entity.getCurrencyCode()
                                                            ),
                                                            entity.getTierPrice(),
                                                            PriceUtil.getDisplayPrice(entity.getTierPrice(),
                                                                                        (TextUtils.isEmpty(entity.getCurrencyCode()) ?
                                                                                            (CommonCapabilities.getInstance().isRegionCN() ? "CNY" : "USD") :
                                                                                                entity.getCurrencyCode())),
                                                            exchanged,
                                                            null,
                                                            entity.getProductPayload(),
                                                            null,
                                                            null,
                                                            null,
                                                            0);
                        serverProductList.add(tempProduct);
                    }
                }
                callback.onComplete(null, serverProductList);
            }
        });
    }
    //endregion

    //region minor bind
    public void bindUserMinorityInfo(String lcxUserId,
                                     boolean isMinor,
                                     String birthday,
                                     final FunctionalCallback2<LCXError, String> callback) {
        // The map is typed Object so that isMinor goes out as a JSON boolean and not a string.
        // lcxUserId is appended to the path as-is.
        Map<String, Object> request = new HashMap<>();
        request.put("isMinor", isMinor);
        request.put("birthday", birthday);

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        String path = LCXEndpointType.JP_MINORITY_BIND.getString()  + lcxUserId;
        httpClient.post(path, headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                callback.onComplete(null, response);
            }
        });
    }
    //endregion

    //region purchase

    //region create purchase transaction
    public void createPurchaseTransaction(Product product, String purchasePayload,
                                          final FunctionalCallback2<LCXError, CreatePurchaseResponseEntity> callback) {
        // The store type comes from CommonCapabilities. The notification URL filters and zone id
        // are read from DataContainer when this is called.
        CreatePurchaseRequestEntity request = new CreatePurchaseRequestEntity();
        request.setStoreProduct(new StoreProductEntity(
                CommonCapabilities.getInstance().getStoreType(),
                product.getProductId()
        ));
        // A null price is sent as 0.0. Any other price is narrowed from BigDecimal to double, so
        // 0.1 goes out as the nearest double value.
        request.setPayment(new PaymentEntity(product.getPriceCode(), (product.getPrice() == null ? 0.0 : product.getPrice().doubleValue())));
        request.setPurchasePayload(purchasePayload);
        request.setGameServerNotificationUrlFilters(DataContainer.getInstance().getGameServerNotificationUrlFilters());
        request.setZoneId(DataContainer.getInstance().getZoneId());
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.CREATE_PURCHASE_TRANSACTION.getString(), headers,
                null, body, false, new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }
                        CreatePurchaseResponseEntity resultEntity = JsonUtil.toObject(response, CreatePurchaseResponseEntity.class);
                        callback.onComplete((resultEntity == null ? LCXErrorImpl.systemError("parse error") : null), resultEntity);
                    }
                });
    }
    //endregion

    //region purchase verify
    public void retryPurchaseVerify(String purchaseId, final FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError> callback) {
        // Unlike most callbacks in this class, this one takes the entity first and the error
        // second. A failure arrives as (null, error), and success as (entity, null). The body sent
        // is an empty JSON object, and purchaseId is appended to the path as-is.
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json", new JSONObject().toString().getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        String path = LCXEndpointType.PURCHASE_VERIFY_RETRY.getString() + purchaseId;
        httpClient.post(path, headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    // The order here is (entity, error), which is the reverse of the other
                    // callbacks in this class.
                    callback.onComplete(null, lcxError);
                    return;
                }

                PurchaseVerifyResponseEntity responseEntity = JsonUtil.toObject(response, PurchaseVerifyResponseEntity.class);
                // A body that fails to parse reaches the caller as (null, null), with no error
                // set, so callers must check the entity as well as the error.
                callback.onComplete(responseEntity, null);
            }
        });
    }

    /**
     * The callback uses (entity, error) order, like retryPurchaseVerify. purchaseId goes in the
     * path and purchaseOrderId goes in the body as the store order id. The store type is read from
     * Capabilities, while the server domain comes from CommonCapabilities.
     */
    public void purchaseVerify(String purchaseOrderId, String receiptJsonString,
                               String lcxUserId, String purchaseId,
                               final FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError> callback) {
        String store = Capabilities.getInstance().getStoreType();
        PurchaseVerifyRequestEntity requestEntity = new PurchaseVerifyRequestEntity();
        requestEntity.setStore(store);
        requestEntity.setReceipt(receiptJsonString);
        requestEntity.setStoreOrderId(purchaseOrderId);
        requestEntity.setUserId(lcxUserId);
        requestEntity.setGameServerNotificationUrlFilters(DataContainer.getInstance().getGameServerNotificationUrlFilters());
        requestEntity.setZoneId(DataContainer.getInstance().getZoneId());
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(requestEntity).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        String path = LCXEndpointType.PURCHASE_VERIFY.getString() + purchaseId;
        httpClient.post(path, headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(null, lcxError);
                    return;
                }

                PurchaseVerifyResponseEntity responseEntity = JsonUtil.toObject(response, PurchaseVerifyResponseEntity.class);
                // A parse failure gives (null, null) here too, so the caller must not treat a null
                // error alone as a verified purchase.
                callback.onComplete(responseEntity, null);
            }
        });
    }
    //endregion

    //region retry incomplete purchases
    public void retryIncompletePurchases(final IncompletePurchasesEntity incompletePurchasesEntity,
                                         final FunctionalCallback2<LCXError, PurchaseResult> callback
    ) {
        // Each failed transaction adds its store order id to the id list and also to an
        // IncompletePurchaseEntity along with its user and transaction ids. The two lists
        // therefore stay in the same order and have the same length.
        List<String> storeOrderIds = new ArrayList<>();
        List<IncompletePurchaseEntity> purchases = new ArrayList<>();
        for (PurchaseTransaction transaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
            storeOrderIds.add(transaction.getStoreOrderId());
            purchases.add(new IncompletePurchaseEntity(
                    transaction.getUserId(),
                    transaction.getTransactionId(),
                    transaction.getStoreOrderId()
            ));
        }

        RetryIncompletePurchasesRequestEntity requestEntity = new RetryIncompletePurchasesRequestEntity();
        requestEntity.setStore(Capabilities.getInstance().getStoreType());
        requestEntity.setReceipt(incompletePurchasesEntity.getReceiptJsonListString());
        requestEntity.setStoreOrderIds(storeOrderIds);
        requestEntity.setPurchases(purchases);
        requestEntity.setGameServerNotificationUrlFilters(DataContainer.getInstance().getGameServerNotificationUrlFilters());
        requestEntity.setZoneId(DataContainer.getInstance().getZoneId());
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(requestEntity).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.PURCHASE_RETRY.getString(), headers,
                null, body, false, new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        RetryIncompletePurchasesResponseEntity resultEntity = JsonUtil.toObject(response, RetryIncompletePurchasesResponseEntity.class);
                        List<PurchaseResult.PurchaseSucceedTransaction> purchaseSucceedTransactions = new ArrayList<>();
                        List<PurchaseResult.PurchaseFailedTransaction> purchaseFailedTransactions = new ArrayList<>();
                        // If the response cannot be parsed, the caller gets an empty
                        // PurchaseResult and no error. A reply that matched no transaction gives
                        // the same result.
                        if (resultEntity != null) {
                            // succeed purchase
                            for (RetryIncompletePurchasesResponseEntity.PurchaseVerifiedEntity succeedEntity : resultEntity.getSuccess()) {
                                // Server entries are matched to local transactions by store order
                                // id with a nested scan, which costs success count times
                                // transaction count. Every local transaction that shares the id
                                // gets its own entry. A transaction that the server lists in
                                // neither success nor error appears in neither result list.
                                for (PurchaseTransaction transaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                                    // equals is called on the server's storeOrderId, so each
                                    // success entry must carry a non-null id.
                                    if (succeedEntity.storeOrderId.equals(transaction.getStoreOrderId())) {
                                        // The order id comes from the server entry. The product id
                                        // and original order id come from the matched local
                                        // transaction.
                                        purchaseSucceedTransactions.add(new PurchaseResult.PurchaseSucceedTransaction(succeedEntity.storeOrderId, transaction.getProductId(), transaction.getOriginalOrderId()));
                                    }
                                }
                            }
                            // failed purchase
                            for (RetryIncompletePurchasesResponseEntity.PurchaseFailedEntity errorEntity : resultEntity.getError()) {
                                for (PurchaseTransaction transaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                                    if (errorEntity.storeOrderId.equals(transaction.getStoreOrderId())) {
                                        // A null or empty server reason is replaced by a fixed
                                        // message, so every failed entry carries error text.
                                        LCXError purchaseError = (TextUtils.isEmpty(errorEntity.reason)) ?
                                                new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR, "failed RetryIncompletePurchases in LCX server.") :
                                                new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR, errorEntity.reason);
                                        purchaseFailedTransactions.add(new PurchaseResult.PurchaseFailedTransaction(
                                                errorEntity.storeOrderId, transaction.getProductId(),
                                                PurchaseResult.PurchaseState.FAILED,
                                                purchaseError, transaction.getOriginalOrderId()
                                        ));
                                    }
                                }
                            }
                        }
                        PurchaseResult result = new PurchaseResult(purchaseSucceedTransactions, purchaseFailedTransactions);
                        callback.onComplete(null, result);
                    }
                });
    }
    //endregion

    //region get balance
    public void getWalletBalance(final FunctionalCallback2<LCXError, WalletBalanceResponseEntity> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        String getBalanceUrl = LCXEndpointType.GET_WALLET_BALANCE.getString();
        httpClient.get(getBalanceUrl, headers, null, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }
                WalletBalanceResponseEntity balanceResultEntity = JsonUtil.toObject(response, WalletBalanceResponseEntity.class);
                callback.onComplete((balanceResultEntity == null ? LCXErrorImpl.systemError("parse error") : null), balanceResultEntity);
            }
        });
    }

    /**
     * An expireTimestamp of -1 means no expiration filter. Any other value, including 0, selects
     * the expiration-date endpoint.
     */
    public void getUserBalance(final long expireTimestamp,
                               final FunctionalCallback2<LCXError, StoreBalanceResponseEntity> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        String zoneId = DataContainer.getInstance().getZoneId();
        // zoneId is added as a query string only when it is non-empty, and it is not URL-encoded
        // here. For example, zone "z1" with no expiration gives GET_BALANCE_ENDPOINT +
        // "?zoneId=z1".
        String getBalanceUrl = LCXEndpointType.GET_BALANCE_ENDPOINT.getString() + (TextUtils.isEmpty(zoneId) ? "" : "?zoneId=" + zoneId );
        if (expireTimestamp != -1) {
            // The URL is rebuilt from scratch, not extended, so the one from the line above is
            // discarded. For example, expireTimestamp 1234 with zone "z1" gives
            // GET_BALANCE_WITH_EXPIRATION_DATE_ENDPOINT + "/1234?zoneId=z1".
            getBalanceUrl = LCXEndpointType.GET_BALANCE_WITH_EXPIRATION_DATE_ENDPOINT.getString() +
                    "/" + expireTimestamp + (TextUtils.isEmpty(zoneId) ? "" : "?zoneId=" + zoneId );
        }

        httpClient.get(getBalanceUrl, headers, null, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }
                StoreBalanceResponseEntity balanceResultEntity = JsonUtil.toObject(response, StoreBalanceResponseEntity.class);
                callback.onComplete((balanceResultEntity == null ? LCXErrorImpl.systemError("parse error") : null), balanceResultEntity);
            }
        });
    }

    public void getPurchaseSummary(String lcxUserId, long from, long to,
                                   final FunctionalCallback2<LCXError, List<ServerPurchaseSummaryEntity>> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        // The parts are joined with no encoding. For example, user "u1", from 100 and to 200 give
        // IAP_PURCHASE_SUMMARY + "u1" + IAP_PURCHASE_SUMMARY_FROM + "100" +
        // IAP_PURCHASE_SUMMARY_TO + "200".
        String getSummaryUrl = LCXEndpointType.IAP_PURCHASE_SUMMARY.getString() + lcxUserId +
                LCXEndpointType.IAP_PURCHASE_SUMMARY_FROM.getString() + from +
                LCXEndpointType.IAP_PURCHASE_SUMMARY_TO.getString() + to;
        httpClient.get(getSummaryUrl, headers, null, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                List<ServerPurchaseSummaryEntity> summaryList = JsonUtil.toList(response, new TypeToken<ArrayList<ServerPurchaseSummaryEntity>>() {
                });
                // A parse failure becomes an empty list, so a successful callback never receives
                // null here.
                if (summaryList == null) {
                    summaryList = new ArrayList<>();
                }
                callback.onComplete(null, summaryList);
            }
        });
    }
    //endregion

    //endregion

    //region subscription

    //region subscription product
    public void getSubscriptionProductList(String storeType,
                                           final FunctionalCallback2<LCXError, List<Product>> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        // storeType is appended to the URL as raw text, not passed through the params map as in
        // getServerProductList, so it is not encoded here.
        httpClient.get(LCXEndpointType.GET_SUBSCRIPTION_PRODUCT_LIST.getString() + "?store=" + storeType, headers,
                null, false, new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        List<ServerSubscriptionProductEntity> productList = JsonUtil.toList(response,
                                new TypeToken<ArrayList<ServerSubscriptionProductEntity>>(){});
                        List<Product> serverProductList = new ArrayList<>();
                        if (productList != null) {
                            for (ServerSubscriptionProductEntity entity : productList) {
                                // Null elements in the parsed array are skipped. Otherwise one
                                // product is built for each entry.
                                if (entity != null) {
                                    Product.ExchangedInfo exchanged = null;
                                    if (entity.getExchanged() != null) {
                                        exchanged = new Product.ExchangedInfo(entity.getExchanged().getInGameCurrencyName(),
                                                entity.getExchanged().getAmountDetail().getPaidAmount(),
                                                entity.getExchanged().getAmountDetail().getFreeAmount());
                                    }
                                    // Currency code and display price are left null here.
                                    // Product.SubscriptionPeriod.valueOf throws
                                    // IllegalArgumentException when the server period matches no
                                    // constant name exactly, and NullPointerException when the
                                    // period is null. Either exception is thrown out of this
                                    // callback.
                                    Product tempProduct = new Product(entity.getStoreProduct().getId(),
                                                                        entity.getTitle(),
                                                                      entity.getTierPrice(),
                                                                        null,
                                                                      entity.getTierPrice(),
                                                                        null,
                                                                        exchanged,
                                                                        null,
                                                                        entity.getProductPayload(),
                                                                        null,
                                                                        Product.SubscriptionPeriod.valueOf(entity.getPeriod()),
                                                                        entity.getGroupId(),
                                                                        entity.getPriority());
                                    serverProductList.add(tempProduct);
                                }
                            }
                        }
                        callback.onComplete(null, serverProductList);
                    }
                });
    }
    //endregion

    //region verify subscription
    public void subscribeVerify(String orderId, String receipt, BigDecimal price, String currencyCode,
                                final FunctionalCallback2<LCXError, SubscribeVerifyEntity> callback) {
        // price must be non-null, because doubleValue is called on it directly. There is no 0.0
        // fallback as in createPurchaseTransaction, and the same narrowing to double applies.
        Map<String, Object> request = new HashMap<>();
        request.put("store", CommonCapabilities.getInstance().getStoreType());
        request.put("receipt", receipt);
        request.put("currencyCode", currencyCode);
        request.put("currencyPrice", price.doubleValue());
        request.put("originalOrderId", orderId);
        request.put("gameServerNotificationUrlFilters", DataContainer.getInstance().getGameServerNotificationUrlFilters());
        request.put("zoneId", DataContainer.getInstance().getZoneId());

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.SUBSCRIBE_VERIFY.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }
                SubscribeVerifyEntity entity = JsonUtil.toObject(response, SubscribeVerifyEntity.class);
                // A reply that fails to parse is passed on as a null entity with no error, so
                // callers must check both.
                callback.onComplete(null, entity);
            }
        });
    }
    //endregion

    //region get subscription status
    public void getSubscriptionRecords(String lcxUserId,
                                       final FunctionalCallback2<LCXError, List<SubscribeVerifyEntity.SubscriptionRecordEntity>> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.get(LCXEndpointType.GET_SUBSCRIPTION_RECORD_HEAD.getString() + lcxUserId +
                        LCXEndpointType.GET_SUBSCRIPTION_RECORD_TAIL.getString(),
                headers, null, false, new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }
                        List<SubscribeVerifyEntity.SubscriptionRecordEntity> records = JsonUtil.toList(response,
                                new TypeToken<ArrayList<SubscribeVerifyEntity.SubscriptionRecordEntity>>() {});
                        // The parsed list is passed on unchanged and can be null on success,
                        // unlike getPurchaseSummary, which substitutes an empty list.
                        callback.onComplete(null, records);
                    }
                }
        );
    }
    //endregion

    //region retry incomplete subscription
    public void retryIncompleteSubscriptions(String store, String receipt,
                                             final IncompletePurchasesEntity incompletePurchasesEntity,
                                             final FunctionalCallback2<LCXError, PurchaseResult> callback) {
        // Subscriptions are keyed by original order id rather than store order id. Each
        // transaction's original order id goes into the id list and into its
        // IncompleteSubscriptionEntity. Store and receipt are taken from the caller and are not
        // read from Capabilities.
        List<String> originalOrderIds = new ArrayList<>();
        List<IncompleteSubscriptionEntity> subscriptions = new ArrayList<>();
        for (PurchaseTransaction transaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
            originalOrderIds.add(transaction.getOriginalOrderId());
            subscriptions.add(new IncompleteSubscriptionEntity(
                    transaction.getUserId(),
                    transaction.getTransactionId(),
                    transaction.getOriginalOrderId()
            ));
        }
        String[] filters = DataContainer.getInstance().getGameServerNotificationUrlFilters();

        RetryIncompleteSubscriptionsRequestEntity requestEntity = new RetryIncompleteSubscriptionsRequestEntity();
        requestEntity.setStore(store);
        requestEntity.setReceipt(receipt);
        requestEntity.setOriginalOrderIds(originalOrderIds);
        requestEntity.setSubscriptions(subscriptions);
        requestEntity.setGameServerNotificationUrlFilters(filters);
        requestEntity.setZoneId(DataContainer.getInstance().getZoneId());

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(requestEntity).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.SUBSCRIBE_RETRY.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }
                RetryIncompleteSubscriptionsResponseEntity resultEntity = JsonUtil.toObject(response, RetryIncompleteSubscriptionsResponseEntity.class);
                List<PurchaseResult.PurchaseSucceedTransaction> purchaseSucceedTransactions = new ArrayList<>();
                List<PurchaseResult.PurchaseFailedTransaction> purchaseFailedTransactions = new ArrayList<>();
                // If the response cannot be parsed, the caller gets an empty PurchaseResult and no
                // error, as in retryIncompletePurchases.
                if (resultEntity != null) {
                    // succeed purchase
                    for (SubscribeVerifiedEntity succeedEntity : resultEntity.getSuccess()) {
                        for (PurchaseTransaction transaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                            // Matching is done on original order id. getOriginalOrderId of each
                            // server entry must be non-null, because equals is called on it.
                            if (succeedEntity.getOriginalOrderId().equals(transaction.getOriginalOrderId())) {
                                // Unlike the one-time purchase retry, the store order id here
                                // comes from the local transaction and not from the server entry.
                                purchaseSucceedTransactions.add(new PurchaseResult.PurchaseSucceedTransaction(transaction.getStoreOrderId(), transaction.getProductId(), transaction.getOriginalOrderId()));
                            }
                        }
                    }
                    // failed purchase
                    for (SubscribeFailedEntity errorEntity : resultEntity.getError()) {
                        for (PurchaseTransaction transaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                            if (errorEntity.getOriginalOrderId().equals(transaction.getOriginalOrderId())) {
                                // A null or empty reason falls back to a fixed message, so the
                                // error always has text.
                                LCXError purchaseError = (TextUtils.isEmpty(errorEntity.getReason())) ?
                                        new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR, "failed RetryIncompleteSubscriptions in LCX server.") :
                                        new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR, errorEntity.getReason());
                                purchaseFailedTransactions.add(new PurchaseResult.PurchaseFailedTransaction(
                                        transaction.getStoreOrderId(), transaction.getProductId(),
                                        PurchaseResult.PurchaseState.FAILED,
                                        purchaseError, transaction.getOriginalOrderId()
                                ));
                            }
                        }
                    }
                }
                PurchaseResult result = new PurchaseResult(purchaseSucceedTransactions, purchaseFailedTransactions);
                callback.onComplete(null, result);
            }
        });
    }
    //endregion

    //region recover subscription
    public void recoverSubscriptions(String receiptJsonString,
                                     final FunctionalCallback2<LCXError, RecoverSubscriptionsResponseEntity> callback) {
        RecoverSubscriptionsRequestEntity entity = new RecoverSubscriptionsRequestEntity();
        entity.setStore(Capabilities.getInstance().getStoreType());
        entity.setReceipt(receiptJsonString);
        entity.setGameServerNotificationUrlFilters(DataContainer.getInstance().getGameServerNotificationUrlFilters());
        entity.setZoneId(DataContainer.getInstance().getZoneId());

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(entity).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.SUBSCRIBE_RECOVER.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }
                RecoverSubscriptionsResponseEntity responseEntity = JsonUtil.toObject(response, RecoverSubscriptionsResponseEntity.class);
                // A parse failure gives (null, null), not a parse error.
                callback.onComplete(null, responseEntity);
            }
        });
    }
    //endregion

    //endregion

    //region tick tock
    public void requestTicktock(final FunctionalCallback2<LCXError, String> callback) {
        Map<String, Object> request = new HashMap<>();
        // The body is always an object with event set to "UPDATE". The raw reply is returned
        // unparsed.
        request.put("event", "UPDATE");

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.POST_HEART_BEAT.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }
                callback.onComplete(null, response);
            }
        });
    }
    //endregion

    //region gov rating

    //region validate n request information
    public void requestGovPolicy(final FunctionalCallback2<LCXError, GovPolicyEntity> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.get(LCXEndpointType.GET_GOV_POLICY.getString(), headers, null, false,
                new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        GovPolicyEntity entity = JsonUtil.toObject(response, GovPolicyEntity.class);
                        // A parse failure gives (null, null), not a parse error.
                        callback.onComplete(null, entity);
                    }
                });
    }

    public void requestAgeLimitedContent(FunctionalCallback2<LCXError, AgeLimitedEntity> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.get(LCXEndpointType.GET_AGE_LIMIT_INFO.getString(), headers, null, false,
                new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        AgeLimitedEntity entity = JsonUtil.toObject(response, AgeLimitedEntity.class);
                        // A parse failure gives (null, null), not a parse error.
                        callback.onComplete(null, entity);
                    }
                });
    }

    public void requestRealNameContent(FunctionalCallback2<LCXError, RealNameInfoEntity> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.get(LCXEndpointType.GET_GOV_REAL_NAME_INFO.getString(), headers, null, false,
                new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        RealNameInfoEntity entity = JsonUtil.toObject(response, RealNameInfoEntity.class);
                        // A parse failure gives (null, null), not a parse error.
                        callback.onComplete(null, entity);
                    }
                });
    }
    //endregion

    //region real name verification
    public void requestRatingVerification(String realName, String certificateNum,
                                          FunctionalCallback2<LCXError, String> callback) {
        // Both values are Base64-encoded before going into the JSON body. getBytes() without a
        // charset uses the platform default, which is UTF-8 on Android. Neither argument may be
        // null.
        Map<String, Object> request = new HashMap<>();
        request.put("realName", Base64Algo.encode(realName.getBytes()));
        request.put("certificate", Base64Algo.encode(certificateNum.getBytes()));

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.GOV_REAL_NAME_RATING_VERIFY.getString(), headers, null, body, false,
                new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        callback.onComplete(null, response);
                    }
                });
    }

    /**
     * This uses the same Base64 encoding and the same non-null rule as requestRatingVerification,
     * but a different endpoint.
     */
    public void requestSecondaryVerification(String realName, String certificateNum,
                                             FunctionalCallback2<LCXError, String> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("realName", Base64Algo.encode(realName.getBytes()));
        request.put("certificate", Base64Algo.encode(certificateNum.getBytes()));

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.GOV_REAL_NAME_SECOND_VERIFY.getString(), headers, null, body, false,
                new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        callback.onComplete(null, response);
                    }
                });
    }

    /**
     * This uses the same Base64 encoding and the same non-null rule as the two verification calls
     * above. The raw reply is returned.
     */
    public void sendRealNameInfo(String realName, String certificateNum, FunctionalCallback2<LCXError, String> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("realName", Base64Algo.encode(realName.getBytes()));
        request.put("certificate", Base64Algo.encode(certificateNum.getBytes()));

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.post(LCXEndpointType.GOV_REAL_NAME.getString(), headers, null, body, false,
                new FunctionalCallback2<String, LCXError>() {
                    @Override
                    public void onComplete(String response, LCXError lcxError) {
                        if (lcxError != null) {
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        callback.onComplete(null, response);
                    }
                });
    }
    //endregion

    //endregion

    //region analytics

    //region get analytics permission
    public void getAnalyticsPermission(final FunctionalCallback2<LCXError, AnalyticsPermissionEntity> callback) {
        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.get(LCXEndpointType.ANALYTICS_PERMISSION.getString(), headers, null, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }

                AnalyticsPermissionEntity permission = JsonUtil.toObject(response, AnalyticsPermissionEntity.class);
                callback.onComplete((permission == null ? LCXErrorImpl.systemError("parse error") : null), permission);
            }
        });
    }
    //endregion

    //region put analytics permission
    public void putAnalyticsPermission(boolean isEnable, final FunctionalCallback<LCXError> callback) {
        // The body is the permission entity built from isEnable. Only the error is passed back.
        AnalyticsPermissionEntity permission = new AnalyticsPermissionEntity(isEnable);

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(permission).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        httpClient.put(LCXEndpointType.ANALYTICS_PERMISSION.getString(), headers, null, body.getData(), false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                callback.onComplete(lcxError);
            }
        });
    }
    //endregion

    //region send user event
    public void sendUserEvents(SendUserEventsRequestEntity request, final FunctionalCallback<LCXError> callback) {

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                JsonUtil.toJSONString(request).getBytes(StandardCharsets.UTF_8));
        // makeDefaultHeaders must return a mutable map, because a header is added to it on the
        // next line.
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        headers.put("Content-Encoding", "gzip".toLowerCase());
        httpClient.post(LCXEndpointType.SEND_USER_EVENT.getString(), headers, null, body, false, new FunctionalCallback2<String, LCXError>() {
            @Override
            public void onComplete(String response, LCXError lcxError) {
                callback.onComplete(lcxError);
            }
        });
    }
    //endregion

    //endregion

    //region account cancellation

    //region apply user account cancellation
    public void applyAccountCancellation(final FunctionalCallback<LCXError> callback) {
        // The user id is read from DataContainer when this is called. A null id becomes the text
        // "null" in the path.
        String lcxUserId = DataContainer.getInstance().getLCXUserId();

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        // The PUT carries an empty body typed as JSON. The user id travels only in the path.
        LCXHttpRequestBody body = new LCXHttpRequestBody("application/json",
                "".getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        String path = LCXEndpointType.APPLY_ACCOUNT_CANCELLATION.getString() + lcxUserId;
        httpClient.put(path, headers, null, body.getData(), false, (response, lcxError) -> {
           if ( lcxError != null ) {
               callback.onComplete(lcxError);
               return;
           }

           callback.onComplete(null);
        });
    }
    //endregion

    //region check user account cancellation status
    public void checkAccountCancellationStatus(final FunctionalCallback2<LCXError, AccountCancelEntity> callback) {
        // The user id comes from DataContainer, not from the caller. A reply that fails to parse
        // becomes a system error.
        String lcxUserId = DataContainer.getInstance().getLCXUserId();

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        String path = LCXEndpointType.GET_ACCOUNT_CANCELLATION_STATUS.getString() + lcxUserId;
        httpClient.get(path, headers, null, false, (response, lcxError) -> {
           if ( lcxError != null ) {
               callback.onComplete(lcxError, null);
               return;
           }

           AccountCancelEntity entity = JsonUtil.toObject(response, AccountCancelEntity.class);
           callback.onComplete((entity == null ? LCXErrorImpl.systemError("parse error") : null), entity);
        });
    }
    //endregion

    //region revoke user account cancellation request
    public void revokeAccountCancellationRequest(FunctionalCallback<LCXError> callback) {
        String lcxUserId = DataContainer.getInstance().getLCXUserId();

        LCXBaseHttpClient httpClient = new LCXBaseHttpClient(CommonCapabilities.getInstance().getLCXServerDomain());
        Map<String, String> headers = LCXBaseHttpClient.makeDefaultHeaders(DataContainer.getInstance().getAccessToken());
        String path = LCXEndpointType.REVOKE_ACCOUNT_CANCELLATION_REQUEST.getString() + lcxUserId;
        // Revocation is sent as a GET with the user id in the path. Only the error is reported.
        httpClient.get(path, headers, null, false, (response, lcxError) -> {
            if ( lcxError != null ) {
                callback.onComplete(lcxError);
                return;
            }

            callback.onComplete(null);
        });
    }
    //endregion

    //endregion
}
