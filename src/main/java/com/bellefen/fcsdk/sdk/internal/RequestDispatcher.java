package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.bellefen.fcsdk.sdk.Capabilities;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.InGameUserInfo;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResult;
import com.bellefen.fcsdk.sdk.PurchaseTransaction;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.ServerConstant;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccessTokenEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccountCancelEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccountTransferCredentialSuggestionEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccountTransferExecuteResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccountTransferRegisterResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AgeLimitedEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.GetIdTokenEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.GetLinkStateEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.GovPolicyEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.PostAnnouncementEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.PreSignInEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.RealNameInfoEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.VerifiedTokenEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.cs.CSUpdateEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.event.AnalyticsPermissionEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.event.SendUserEventsRequestEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.EnvironmentEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.OAIDConfigEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ResourcesConfigEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.CreatePurchaseRequestEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.IncompletePurchaseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.IncompleteSubscriptionEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.KuaishouPaySignRequestEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.PaymentEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.PurchaseVerifyResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.RecoverSubscriptionsResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.RetryIncompletePurchasesRequestEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.RetryIncompletePurchasesResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.RetryIncompleteSubscriptionsRequestEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.ServerProductEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.ServerPurchaseSummaryEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.ServerSubscriptionProductEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.StoreBalanceResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.StoreProductEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.SubscribeFailedEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.SubscribeVerifiedEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.SubscribeVerifyEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.WalletBalanceResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.risk.RiskRecheckEntity;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each FC server request and turns the replies into entities for a callback. The class
 * holds no state apart from its single instance. Every call creates its own HTTP client and reads
 * the access token, zone id and filters from SessionManager at call time, so any change there
 * applies to the next request.
 */
public class RequestDispatcher {

    private static RequestDispatcher instance;

    private RequestDispatcher() {
    }

    /**
     * The instance is created on first use. The private constructor makes this the only way to get
     * one.
     */
    public static RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }

        return instance;
    }

    /**
     * The usual reply handling: an error is passed on with a null entity; a body is parsed into
     * the given type, and a body that does not parse is reported as a SYSTEM_ERROR "parse error".
     */
    private static FunctionalCallback2<FCSDKError, String> parsed(final Class<?> type, final FunctionalCallback2 callback) {
        return (lcxError, response) -> {
            if (lcxError != null) {
                callback.onComplete(lcxError, null);
                return;
            }
            Object entity = JsonUtil.toObject(response, type);
            callback.onComplete(entity == null ? new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "parse error") : null, entity);
        };
    }

    /**
     * Like parsed, but a body that does not parse reaches the callback as (null, null), so these
     * callers must check the entity as well as the error.
     */
    private static FunctionalCallback2<FCSDKError, String> lenient(final Class<?> type, final FunctionalCallback2 callback) {
        return (lcxError, response) -> callback.onComplete(lcxError, lcxError != null ? null : JsonUtil.toObject(response, type));
    }

    //region environment
    public void getEnvironment(final FunctionalCallback2<FCSDKError, EnvironmentEntity> callback) {
        // The request is sent with no headers, so no access token is attached. A reply that fails
        // to parse becomes a system error.
        BaseApiRequest httpClient = new ApiRequest();
        httpClient.get(FCEndpointType.GET_ENVIRONMENT.getString(), null, null, parsed(EnvironmentEntity.class, callback));
    }
    //endregion

    //region agreement
    public void getAgreementVersion(String lcxWebDomain, final FunctionalCallback2<FCSDKError, String> callback) {
        // The request goes to the root of lcxWebDomain, using an empty path and no headers. The
        // raw body is returned without parsing.
        BaseApiRequest httpClient = new ApiRequest(lcxWebDomain);
        httpClient.get("", null, null, callback);
    }
    //endregion

    //region module config
    public void initModules(final FunctionalCallback2<FCSDKError, ModuleConfigEntity> callback) {
        // This uses the default headers with the access token, plus a time-based verification
        // token as a query parameter when one can be made.
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        Map<String, Object> params = new HashMap<>();
        // If the verification token cannot be made, the exception is only printed. The request is
        // still sent, just without verificationToken.
        try {
            String verificationToken = VerificationTokenHelper.getVerificationToken(CommonCapabilities.getInstance());
            params.put("verificationToken", verificationToken);
        } catch (NoSuchAlgorithmException | JSONException | InvalidKeyException e) {
            e.printStackTrace();
        }
        httpClient.get(FCEndpointType.GET_MODULE_CONFIG.getString(), headers, params, parsed(ModuleConfigEntity.class, callback));
    }
    //endregion

    //region anti-fraud
    public void recheckRisk(Activity activity, final String data,
                            final FunctionalCallback2<FCSDKError, RiskRecheckEntity> callback) {
        // Only sequenceId is sent. data is used unchanged as its value.
        Map<String, Object> params = new HashMap<>();
        params.put("sequenceId", data);

        BaseApiRequest httpClient = new ApiRequest(ServerConstant.getCommonServiceDomain());
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.get(FCEndpointType.ANTI_FRAUD_RECHECK.getString(), headers, params, parsed(RiskRecheckEntity.class, callback));
    }
    //endregion

    //region sign-in
    public void fetchPreSignInInfo(String storeType, String verificationToken, String storeAccountIdToken, final FunctionalCallback2<FCSDKError, PreSignInEntity> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("storeAccountIdToken", storeAccountIdToken);
        request.put("verificationToken", verificationToken);
        request.put("store", storeType);

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.GET_PRE_SIGN_IN_INFO_ENDPOINT.getString(), headers, request, lenient(PreSignInEntity.class, callback));
    }

    public void verifyToken(String storeAccountIdToken, String verificationToken,
                                 String activationCode, String storeType, final FunctionalCallback2<FCSDKError, VerifiedTokenEntity> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("storeAccountIdToken", storeAccountIdToken);
        request.put("verificationToken", verificationToken);
        request.put("store", storeType);
        request.put("activationCode", activationCode);

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.VERIFICATION_TOKEN_ENDPOINT.getString(), headers, request, parsed(VerifiedTokenEntity.class, callback));
    }

    public void signOutUser(String signInSessionToken, final FunctionalCallback2<FCSDKError, String> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("signInSessionToken", signInSessionToken);

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.SIGN_OUT_ENDPOINT.getString(), headers, request, new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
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
    public void refreshAccessToken(String signInSessionToken, String verificationToken,
                               final FunctionalCallback2<FCSDKError, AccessTokenEntity> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("signInSessionToken", signInSessionToken);
        request.put("verificationToken", verificationToken);

        BaseApiRequest httpClient = new ApiRequest();
        // No default headers are attached, so the access token is not sent. Both tokens travel in
        // the JSON body.
        httpClient.post(FCEndpointType.GET_ACCESS_TOKEN_ENDPOINT.getString(), null, request, parsed(AccessTokenEntity.class, callback));
    }
    //endregion

    //region ID token
    public void getIdToken(String lcxUserId, final FunctionalCallback2<FCSDKError, GetIdTokenEntity> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        // lcxUserId is appended to the endpoint string as-is, with no separator or encoding added
        // here. A null id becomes the text "null".
        httpClient.get(FCEndpointType.GET_USER_ID_TOKEN_ENDPOINT.getString() + lcxUserId, headers, null,
                parsed(GetIdTokenEntity.class, callback));
    }
    //endregion

    //region link
    public void verify(String storeAccountIdToken, String storeType, final AccountLinkCallback callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("storeAccountIdToken", storeAccountIdToken);
        request.put("store", storeType);

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.LINK_ENDPOINT.getString(), headers, request, new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
                // Only the error is reported. A successful body is discarded.
                callback.onComplete(lcxError);
            }
        });
    }

    public void hasAnyLink(String lcxUserId, final FunctionalCallback2<FCSDKError, GetLinkStateEntity> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        // lcxUserId is appended as-is. A null id becomes the text "null" in the path.
        httpClient.get(FCEndpointType.GET_LINK_STATE_ENDPOINT.getString() + lcxUserId, headers, null,
                parsed(GetLinkStateEntity.class, callback));
    }
    //endregion

    //region oaid
    public void fetchOaidConfig(Context context, final FunctionalCallback2<FCSDKError, OAIDConfigEntity> callback) {
        // This goes to the common-service domain from ServerConstant, not the FC server domain,
        // but it still sends the default headers with the access token. bundleId is the app's
        // package name.
        BaseApiRequest httpClient = new ApiRequest(ServerConstant.getCommonServiceDomain());
        Map<String, Object> headers = ApiRequest.buildHeaders();
        Map<String, Object> params = new HashMap<>();
        params.put("bundleId", context.getPackageName());
        httpClient.get(FCEndpointType.GET_OAID_CONFIG.getString(), headers, params, lenient(OAIDConfigEntity.class, callback));
    }
    //endregion

    //region post announcement
    public void getPostAnnouncement(final FunctionalCallback2<FCSDKError, PostAnnouncementEntity> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.get(FCEndpointType.GET_POST_ANNOUNCEMENT.getString(), headers, null, lenient(PostAnnouncementEntity.class, callback));
    }
    //endregion

    //region push
    public void registerPushToken(String storeType,
                                    final String deviceToken,
                                    String pushType
    ) {
        // There is no callback, and the outcome is only logged. The path ends with the user id
        // that SessionManager holds at call time, not one passed in. A null id becomes the text
        // "null".
        Map<String, Object> params = new HashMap<>();
        params.put("store", storeType);
        params.put("token", deviceToken);
        params.put("provider", pushType);
        Map<String, Object> headers = ApiRequest.buildHeaders();
        BaseApiRequest httpClient = new ApiRequest();
        String path = FCEndpointType.NOTIFICATION_SEND_DEVICE_TOKEN_ENDPOINT.getString() +
                SessionManager.getInstance().getUserId();
        httpClient.post(path, headers, params,
                new FunctionalCallback2<FCSDKError, String>() {
                    @Override
                    public void onComplete(FCSDKError lcxError, String response) {
                        if (lcxError == null) {
                            FCLog.d("Send push device token succeed. token: " + deviceToken);
                        } else {
                            FCLog.e("Send push device token failed: " + lcxError.getErrorMessage());
                        }
                    }
                });
    }
    //endregion

    //region account transfer
    public void fetchCredentialSuggestion(
            final FunctionalCallback2<FCSDKError, AccountTransferCredentialSuggestionEntity> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.get(FCEndpointType.GET_ACCOUNT_TRANSFER_CREDENTIAL_SUGGESTION_ENDPOINT.getString(), headers, null, parsed(AccountTransferCredentialSuggestionEntity.class, callback));
    }

    public void registerAccountTransferCredential(String id, String password,
                                                  final FunctionalCallback2<FCSDKError, AccountTransferRegisterResponseEntity> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("id", id);
        request.put("password", password);

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.ACCOUNT_TRANSFER_ENDPOINT.getString(), headers, request, parsed(AccountTransferRegisterResponseEntity.class, callback));
    }

    /**
     * id goes only into the path and never into the body. For example, id "abc" gives
     * ACCOUNT_TRANSFER_ENDPOINT + "/abc/execute".
     */
    public void signInViaAccountTransfer(String id, String password,
                                         final FunctionalCallback2<FCSDKError, AccountTransferExecuteResponseEntity> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("password", password);
        // If making the token fails, the exception is only printed. The body then carries the
        // password alone.
        try {
            String verificationToken = VerificationTokenHelper.getVerificationToken(CommonCapabilities.getInstance());
            request.put("verificationToken", verificationToken);
        } catch (NoSuchAlgorithmException | JSONException | InvalidKeyException e) {
            e.printStackTrace();
        }

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        String path = FCEndpointType.ACCOUNT_TRANSFER_ENDPOINT.getString() + "/" + id + "/" + "execute";
        httpClient.post(path, headers, request, parsed(AccountTransferExecuteResponseEntity.class, callback));
    }
    //endregion

    //region in-game user info
    public void putInGameUserInfo(InGameUserInfo userInfo, final FunctionalCallback2<FCSDKError, String> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        // The reply text is returned unparsed.
        httpClient.put(FCEndpointType.IN_GAME_USER_INFO.getString(), headers, userInfo, callback);
    }

    public void fetchInGameUserInfo(final FunctionalCallback2<FCSDKError, String> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.get(FCEndpointType.IN_GAME_USER_INFO.getString(), headers, null, new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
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
    public void deleteUser(final FunctionalCallback<FCSDKError> callback) {
        // The notification URL filters from SessionManager are the only content of the request.
        Map<String, Object> request = new HashMap<>();
        request.put("gameServerNotificationUrlFilters", SessionManager.getInstance().gameServerNotificationUrlFilters);
        Map<String, Object> headers = ApiRequest.buildHeaders();
        BaseApiRequest httpClient = new ApiRequest();
        httpClient.post(FCEndpointType.DEACTIVATE_USER.getString(), headers, request, new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
                callback.onComplete(lcxError);
            }
        });
    }
    //endregion

    //region get product list
    public void getProducts(final String storeType,
                                     final FunctionalCallback2<FCSDKError, List<Product>> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        Map<String, Object> params = new HashMap<>();
        params.put("store", storeType);
        httpClient.get(FCEndpointType.GET_PRODUCT_LIST.getString(), headers, params, new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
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
                                     final FunctionalCallback2<FCSDKError, String> callback) {
        // The map is typed Object so that isMinor goes out as a JSON boolean and not a string.
        // lcxUserId is appended to the path as-is.
        Map<String, Object> request = new HashMap<>();
        request.put("isMinor", isMinor);
        request.put("birthday", birthday);

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        String path = FCEndpointType.JP_MINORITY_BIND.getString()  + lcxUserId;
        httpClient.post(path, headers, request, callback);
    }
    //endregion

    //region purchase

    //region create purchase transaction
    public void createPurchaseTransaction(Product product, String purchasePayload,
                                          final FunctionalCallback2<FCSDKError, CreatePurchaseResponseEntity> callback) {
        // The store type comes from CommonCapabilities. The notification URL filters and zone id
        // are read from SessionManager when this is called.
        CreatePurchaseRequestEntity request = new CreatePurchaseRequestEntity();
        request.setStoreProduct(new StoreProductEntity(
                CommonCapabilities.getInstance().getStoreType(),
                product.getProductId()
        ));
        // A null price is sent as 0.0. Any other price is narrowed from BigDecimal to double, so
        // 0.1 goes out as the nearest double value.
        request.setPayment(new PaymentEntity(product.getPriceCode(), (product.getPrice() == null ? 0.0 : product.getPrice().doubleValue())));
        request.setPurchasePayload(purchasePayload);
        request.setGameServerNotificationUrlFilters(SessionManager.getInstance().gameServerNotificationUrlFilters);
        request.setZoneId(SessionManager.getInstance().getZoneId());
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.CREATE_PURCHASE_TRANSACTION.getString(), headers,
                request, parsed(CreatePurchaseResponseEntity.class, callback));
    }
    //endregion

    //region purchase verify
    public void dispatch(String purchaseId, final PurchaseVerifyCallback callback) {
        // Unlike most callbacks in this class, this one takes the entity first and the error
        // second. A failure arrives as (null, error), and success as (entity, null). The body sent
        // is an empty JSON object, and purchaseId is appended to the path as-is.
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        String path = FCEndpointType.PURCHASE_VERIFY_RETRY.getString() + purchaseId;
        httpClient.post(path, headers, new HashMap<String, Object>(), new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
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
     * The callback uses (entity, error) order, like dispatch. purchaseId goes in the
     * path and purchaseOrderId goes in the body as the store order id. The store type is read from
     * Capabilities, while the server domain comes from CommonCapabilities.
     */
    public void purchaseVerify(String purchaseOrderId, String receiptJsonString,
                               String lcxUserId, String purchaseId,
                               final FunctionalCallback2<PurchaseVerifyResponseEntity, FCSDKError> callback) {
        String store = Capabilities.getInstance().getStoreType();
        Map<String, Object> requestEntity = new HashMap<>();
        requestEntity.put("store", store);
        requestEntity.put("receipt", receiptJsonString);
        requestEntity.put("storeOrderId", purchaseOrderId);
        requestEntity.put("userId", lcxUserId);
        requestEntity.put("gameServerNotificationUrlFilters", SessionManager.getInstance().gameServerNotificationUrlFilters);
        requestEntity.put("zoneId", SessionManager.getInstance().getZoneId());
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        String path = FCEndpointType.PURCHASE_VERIFY.getString() + purchaseId;
        httpClient.post(path, headers, requestEntity, new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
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
    public void verifyReceipts(final IncompletePurchasesEntity incompletePurchasesEntity,
                                         final FunctionalCallback2<FCSDKError, PurchaseResult> callback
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
        requestEntity.setGameServerNotificationUrlFilters(SessionManager.getInstance().gameServerNotificationUrlFilters);
        requestEntity.setZoneId(SessionManager.getInstance().getZoneId());
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.PURCHASE_RETRY.getString(), headers,
                requestEntity, new FunctionalCallback2<FCSDKError, String>() {
                    @Override
                    public void onComplete(FCSDKError lcxError, String response) {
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
                                        FCSDKError purchaseError = (TextUtils.isEmpty(errorEntity.reason)) ?
                                                new InternalSDKError(FCSDKErrorCode.PURCHASE_ERROR, "failed RetryIncompletePurchases in FC server.") :
                                                new InternalSDKError(FCSDKErrorCode.PURCHASE_ERROR, errorEntity.reason);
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
    public void getWalletBalance(final FunctionalCallback2<FCSDKError, WalletBalanceResponseEntity> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        String getBalanceUrl = FCEndpointType.GET_WALLET_BALANCE.getString();
        httpClient.get(getBalanceUrl, headers, null, parsed(WalletBalanceResponseEntity.class, callback));
    }

    /**
     * An expireTimestamp of -1 means no expiration filter. Any other value, including 0, selects
     * the expiration-date endpoint.
     */
    public void getUserBalance(final long expireTimestamp,
                               final FunctionalCallback2<FCSDKError, StoreBalanceResponseEntity> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        String zoneId = SessionManager.getInstance().getZoneId();
        // zoneId is added as a query string only when it is non-empty, and it is not URL-encoded
        // here. For example, zone "z1" with no expiration gives GET_BALANCE_ENDPOINT +
        // "?zoneId=z1".
        String getBalanceUrl = FCEndpointType.GET_BALANCE_ENDPOINT.getString() + (TextUtils.isEmpty(zoneId) ? "" : "?zoneId=" + zoneId );
        if (expireTimestamp != -1) {
            // The URL is rebuilt from scratch, not extended, so the one from the line above is
            // discarded. For example, expireTimestamp 1234 with zone "z1" gives
            // GET_BALANCE_WITH_EXPIRATION_DATE_ENDPOINT + "/1234?zoneId=z1".
            getBalanceUrl = FCEndpointType.GET_BALANCE_WITH_EXPIRATION_DATE_ENDPOINT.getString() +
                    "/" + expireTimestamp + (TextUtils.isEmpty(zoneId) ? "" : "?zoneId=" + zoneId );
        }

        httpClient.get(getBalanceUrl, headers, null, parsed(StoreBalanceResponseEntity.class, callback));
    }

    public void getPurchaseSummary(String lcxUserId, long from, long to,
                                   final FunctionalCallback2<FCSDKError, List<ServerPurchaseSummaryEntity>> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        // The parts are joined with no encoding. For example, user "u1", from 100 and to 200 give
        // IAP_PURCHASE_SUMMARY + "u1" + IAP_PURCHASE_SUMMARY_FROM + "100" +
        // IAP_PURCHASE_SUMMARY_TO + "200".
        String getSummaryUrl = FCEndpointType.IAP_PURCHASE_SUMMARY.getString() + lcxUserId +
                FCEndpointType.IAP_PURCHASE_SUMMARY_FROM.getString() + from +
                FCEndpointType.IAP_PURCHASE_SUMMARY_TO.getString() + to;
        httpClient.get(getSummaryUrl, headers, null, new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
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
    public void getSubscriptionProducts(String storeType,
                                           final FunctionalCallback2<FCSDKError, List<Product>> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        // storeType is appended to the URL as raw text, not passed through the params map as in
        // getServerProductList, so it is not encoded here.
        httpClient.get(FCEndpointType.GET_SUBSCRIPTION_PRODUCT_LIST.getString() + "?store=" + storeType, headers,
                null, new FunctionalCallback2<FCSDKError, String>() {
                    @Override
                    public void onComplete(FCSDKError lcxError, String response) {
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
    public void verifyReceipt(String orderId, String receipt, BigDecimal price, String currencyCode,
                              final ReceiptsContext callback) {
        // price must be non-null, because doubleValue is called on it directly. There is no 0.0
        // fallback as in createPurchaseTransaction, and the same narrowing to double applies.
        Map<String, Object> request = new HashMap<>();
        request.put("store", CommonCapabilities.getInstance().getStoreType());
        request.put("receipt", receipt);
        request.put("currencyCode", currencyCode);
        request.put("currencyPrice", price.doubleValue());
        request.put("originalOrderId", orderId);
        request.put("gameServerNotificationUrlFilters", SessionManager.getInstance().gameServerNotificationUrlFilters);
        request.put("zoneId", SessionManager.getInstance().getZoneId());

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.SUBSCRIBE_VERIFY.getString(), headers, request, lenient(SubscribeVerifyEntity.class, callback));
    }
    //endregion

    //region get subscription status
    public void getSubscriptionRecords(String lcxUserId,
                                       final FunctionalCallback2<FCSDKError, List<SubscribeVerifyEntity.SubscriptionRecordEntity>> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.get(FCEndpointType.GET_SUBSCRIPTION_RECORD_HEAD.getString() + lcxUserId +
                        FCEndpointType.GET_SUBSCRIPTION_RECORD_TAIL.getString(),
                headers, null, new FunctionalCallback2<FCSDKError, String>() {
                    @Override
                    public void onComplete(FCSDKError lcxError, String response) {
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
    public void verifyReceipts(String store, String receipt,
                                             final IncompletePurchasesEntity incompletePurchasesEntity,
                                             final FunctionalCallback2<FCSDKError, PurchaseResult> callback) {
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
        String[] filters = SessionManager.getInstance().gameServerNotificationUrlFilters;

        RetryIncompleteSubscriptionsRequestEntity requestEntity = new RetryIncompleteSubscriptionsRequestEntity();
        requestEntity.setStore(store);
        requestEntity.setReceipt(receipt);
        requestEntity.setOriginalOrderIds(originalOrderIds);
        requestEntity.setSubscriptions(subscriptions);
        requestEntity.setGameServerNotificationUrlFilters(filters);
        requestEntity.setZoneId(SessionManager.getInstance().getZoneId());

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.SUBSCRIBE_RETRY.getString(), headers, requestEntity, new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
                if (lcxError != null) {
                    callback.onComplete(lcxError, null);
                    return;
                }
                RecoverSubscriptionsResponseEntity resultEntity = JsonUtil.toObject(response, RecoverSubscriptionsResponseEntity.class);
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
                                FCSDKError purchaseError = (TextUtils.isEmpty(errorEntity.getReason())) ?
                                        new InternalSDKError(FCSDKErrorCode.PURCHASE_ERROR, "failed RetryIncompleteSubscriptions in FC server.") :
                                        new InternalSDKError(FCSDKErrorCode.PURCHASE_ERROR, errorEntity.getReason());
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
                                     final FunctionalCallback2<FCSDKError, RecoverSubscriptionsResponseEntity> callback) {
        Map<String, Object> entity = new HashMap<>();
        entity.put("store", Capabilities.getInstance().getStoreType());
        entity.put("receipt", receiptJsonString);
        entity.put("gameServerNotificationUrlFilters", SessionManager.getInstance().gameServerNotificationUrlFilters);
        entity.put("zoneId", SessionManager.getInstance().getZoneId());

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.SUBSCRIBE_RECOVER.getString(), headers, entity, lenient(RecoverSubscriptionsResponseEntity.class, callback));
    }
    //endregion

    //endregion

    //region tick tock
    public void requestTicktock(final FunctionalCallback2<FCSDKError, String> callback) {
        Map<String, Object> request = new HashMap<>();
        // The body is always an object with event set to "UPDATE". The raw reply is returned
        // unparsed.
        request.put("event", "UPDATE");

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.POST_HEART_BEAT.getString(), headers, request, callback);
    }
    //endregion

    //region gov rating

    //region validate n request information
    public void requestGovPolicy(final FunctionalCallback2<FCSDKError, GovPolicyEntity> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.get(FCEndpointType.GET_GOV_POLICY.getString(), headers, null,
                lenient(GovPolicyEntity.class, callback));
    }

    public void requestAgeLimitedContent(FunctionalCallback2<FCSDKError, AgeLimitedEntity> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.get(FCEndpointType.GET_AGE_LIMIT_INFO.getString(), headers, null,
                lenient(AgeLimitedEntity.class, callback));
    }

    public void verify(final RealNameInfoCallback callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.get(FCEndpointType.GET_GOV_REAL_NAME_INFO.getString(), headers, null,
                lenient(RealNameInfoEntity.class, callback));
    }
    //endregion

    //region real name verification
    public void verify(String realName, String certificateNum, final RatingVerifyCallback callback) {
        postRealName(FCEndpointType.GOV_REAL_NAME_RATING_VERIFY, realName, certificateNum, callback);
    }

    public void verify(String realName, String certificateNum, final RealNameVerifyCallback callback) {
        postRealName(FCEndpointType.GOV_REAL_NAME_SECOND_VERIFY, realName, certificateNum, callback);
    }

    public void submitRealName(String realName, String certificateNum, final RealNameResultCallback callback) {
        postRealName(FCEndpointType.GOV_REAL_NAME, realName, certificateNum, callback);
    }

    /**
     * The rating verification, the second verification and the real-name submission differ only
     * in the endpoint. Both values are Base64-encoded before going into the JSON body; neither may
     * be null. The callback gets (error, null) or (null, raw reply).
     */
    private void postRealName(FCEndpointType endpoint, String realName, String certificateNum,
                              FunctionalCallback2 callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("realName", Base64.encodeToString(realName.getBytes(), Base64.NO_WRAP));
        request.put("certificate", Base64.encodeToString(certificateNum.getBytes(), Base64.NO_WRAP));
        new ApiRequest().post(endpoint.getString(), ApiRequest.buildHeaders(), request, callback);
    }
    //endregion

    //endregion

    //region analytics

    //region get analytics permission
    public void getAnalyticsPermission(final FunctionalCallback2<FCSDKError, AnalyticsPermissionEntity> callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.get(FCEndpointType.ANALYTICS_PERMISSION.getString(), headers, null, parsed(AnalyticsPermissionEntity.class, callback));
    }
    //endregion

    //region put analytics permission
    public void putAnalyticsPermission(boolean isEnable, final FunctionalCallback<FCSDKError> callback) {
        // The body is the permission entity built from isEnable. Only the error is passed back.
        AnalyticsPermissionEntity permission = new AnalyticsPermissionEntity(isEnable);

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.put(FCEndpointType.ANALYTICS_PERMISSION.getString(), headers, permission, new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
                callback.onComplete(lcxError);
            }
        });
    }
    //endregion

    //region send user event
    public void sendUserEvents(SendUserEventsRequestEntity request, final FunctionalCallback<FCSDKError> callback) {

        BaseApiRequest httpClient = new ApiRequest();
        // makeDefaultHeaders must return a mutable map, because a header is added to it on the
        // next line.
        Map<String, Object> headers = ApiRequest.buildHeaders();
        headers.put("Content-Encoding", "gzip".toLowerCase());
        httpClient.post(FCEndpointType.SEND_USER_EVENT.getString(), headers, request, new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError lcxError, String response) {
                callback.onComplete(lcxError);
            }
        });
    }
    //endregion

    //endregion

    //region account cancellation

    //region apply user account cancellation
    public void requestCancellation(final FunctionalCallback<FCSDKError> callback) {
        // The user id is read from SessionManager when this is called. A null id becomes the text
        // "null" in the path.
        String lcxUserId = SessionManager.getInstance().getUserId();

        BaseApiRequest httpClient = new ApiRequest();
        // The PUT carries an empty body typed as JSON. The user id travels only in the path.
        Map<String, Object> headers = ApiRequest.buildHeaders();
        String path = FCEndpointType.APPLY_ACCOUNT_CANCELLATION.getString() + lcxUserId;
        httpClient.put(path, headers, null, (FunctionalCallback2<FCSDKError, String>) (lcxError, response) -> {
           if ( lcxError != null ) {
               callback.onComplete(lcxError);
               return;
           }

           callback.onComplete(null);
        });
    }
    //endregion

    //region check user account cancellation status
    public void checkAccountCancellation(final FunctionalCallback2<FCSDKError, AccountCancelEntity> callback) {
        // The user id comes from SessionManager, not from the caller. A reply that fails to parse
        // becomes a system error.
        String lcxUserId = SessionManager.getInstance().getUserId();

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        String path = FCEndpointType.GET_ACCOUNT_CANCELLATION_STATUS.getString() + lcxUserId;
        httpClient.get(path, headers, null, parsed(AccountCancelEntity.class, callback));
    }
    //endregion

    //region revoke user account cancellation request
    public void queryAccountCancellation(FunctionalCallback<FCSDKError> callback) {
        String lcxUserId = SessionManager.getInstance().getUserId();

        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        String path = FCEndpointType.REVOKE_ACCOUNT_CANCELLATION_REQUEST.getString() + lcxUserId;
        // Revocation is sent as a GET with the user id in the path. Only the error is reported.
        httpClient.get(path, headers, null, (FunctionalCallback2<FCSDKError, String>) (lcxError, response) -> {
            if ( lcxError != null ) {
                callback.onComplete(lcxError);
                return;
            }

            callback.onComplete(null);
        });
    }
    //endregion

    //endregion

    //region language resources
    /**
     * Fetches the language resources config from a full URL, such as language.json on the CDN.
     */
    public void dispatch(String url, final FunctionalCallback2<FCSDKError, ResourcesConfigEntity> callback) {
        BaseApiRequest httpClient = new ApiRequest(url);
        httpClient.get("", null, null, parsed(ResourcesConfigEntity.class, callback));
    }
    //endregion

    //region customer service
    /**
     * Asks for the customer-service ticket counts. content is the encrypted parameter string the
     * customer-service page is opened with.
     */
    public static void requestCsUpdate(String content, final CustomerServiceUpdateCallback callback) {
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        httpClient.get(FCEndpointType.CS_TICKET_UPDATE.getString(), headers, params, parsed(CSUpdateEntity.class, callback));
    }
    //endregion

    //region kuaishou pay sign
    /**
     * Asks the server to sign a Kuaishou payment for the created purchase. The reply is the sign.
     */
    public void requestKuaishouPaySign(String purchaseId, Product product, String purchasePayload, String purchaseInfo,
                                       final PaySignCallback callback) {
        KuaishouPaySignRequestEntity request = KuaishouPaySignRequestEntity.from(purchaseId, product, purchaseInfo,
                purchasePayload, SessionManager.getInstance().roleInfo);
        BaseApiRequest httpClient = new ApiRequest();
        Map<String, Object> headers = ApiRequest.buildHeaders();
        httpClient.post(FCEndpointType.KUAISHOU_PAY_SIGN.getString(), headers, request, (FunctionalCallback2<FCSDKError, String>) (lcxError, response) -> {
            if (lcxError != null) {
                callback.onComplete(lcxError, null);
                return;
            }

            callback.onComplete(null, response);
        });
    }
    //endregion
}
