/*
 * Runs a purchase through a server-side order: create an order, fetch the payment ways for it, let
 * the user pick one in PaymentPickerActivity, then report the picker's result to the server and
 * turn the server's status into an OnPurchase callback. Each step starts the next one from its
 * HTTP success callback, and a failed request ends in mOnPurchase.onError. Consume and store
 * recovery are not done here: they look up a pay-type string and hand over to the
 * ConcretePaymentProvider built or cached for it. The listener, server transaction id and pay type
 * live on the instance, so a second purchase started before the first ends overwrites them.
 */
package com.bellefen.store.fcstore.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.store.common.callback.OnConsume;
import com.bellefen.store.common.callback.OnGetCurrencyCode;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.callback.OnStoreRecovery;
import com.bellefen.store.common.interfaces.PayInterface;
import com.bellefen.store.common.utils.MessageUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.pay.http.Const;
import com.bellefen.store.fcstore.pay.ui.PaymentPickerActivity;
import com.bellefen.store.fcstore.pay.utils.ApiConst;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay provider for selecting payment.
 */
@SuppressWarnings("unused")
public class FCPayProvider implements PayInterface {

    /**
     * Preferences file and key read by getPayType(Activity) to pick the provider for
     * storeRecovery.
     */
    public static final String PREFS_FILE_NAME_STORE_PAY = "dena_lcm_store_pay.cfg";
    public static final String PREFS_LAST_PAY_TYPE = "last_pay_type";

    /**
     * Request code for the picker activity; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int PURCHASE_REQUEST_CODE = 1000;
    /**
     * Transaction id returned by the order-create request; it is sent with storeNotify and
     * reported as orderId in the final result.
     */
    private String mDTransactionId;
    /**
     * Static, so shared by every instance; consume maps its operationParam through it, and
     * onDestroy of any instance empties it.
     */
    private static final Map<String, String> mPayTypeMap = new HashMap<>();
    private OnPurchase mOnPurchase;
    private String mPayType;

    /**
     * constructor
     */
    public FCPayProvider(Activity activity, final String extra) {
    }

    @Override
    public void purchase(final Activity activity, final JSONObject params, final OnPurchase onPurchase) {
        StoreLog.d("purchase params: " + params);
        mOnPurchase = onPurchase;
        // Cleared before the new order request so that the previous purchase's server id cannot
        // leak into this one.
        mDTransactionId = "";
        createOrder(activity, params);
    }

    /**
     * 创建订单
     */
    private void createOrder(final Activity activity, final JSONObject params){
        // The caller's params supply the cp_ fields; missing keys become empty strings through
        // optString.
        String orderCreateApi = ApiConst.getOrderCreateAPI(activity);

        final Map<String, Object> map = new HashMap<>();
        map.put("cp_orderid", params.optString("transactionId"));//订单号
        map.put("cp_currency", params.optString("currency"));   //币种
        map.put("cp_amount", params.optString("price"));        //价格（金额）
        map.put("cp_extra", params.optString("extra"));   //拓展

        StoreLog.i("Fetching transactionId from Dstore server");
        // 请求
        HttpHelper.obtain().post(orderCreateApi, map, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                StoreLog.i("create store order success. response: " + response);
                // Read before getPayWay starts, so the picker and storeNotify both see this
                // purchase's id; a response without it leaves an empty string.
                mDTransactionId = response.optString("transactionId");
                // 获取支付类型
                getPayWay(activity, params);
            }

            @Override
            public void onFailure(HttpError error) {
                StoreLog.e("create store order error", error);
                // Unlike getPayWay's failures, the raw HTTP error message is passed on without
                // buildErrorMessage's JSON wrapper.
                mOnPurchase.onError(1001, MessageUtils.getErrorMsgFromHttpError(error));
            }
        });
    }

    private void getPayWay(final Activity activity, final JSONObject params) {
        // get available payment list
        String payWayApi = ApiConst.getPayWayAPI(activity);
        final Map<String, Object> map = new HashMap<>();
        // required parameters
        map.put("transactionId", params.optString("transactionId"));

        StoreLog.i("Fetching payment way from Dstore server");
        /* request for server */
        HttpHelper.obtain().get(payWayApi, map, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                StoreLog.i("Payment way fetched: " + response);
                JSONArray payWay = response.optJSONArray("payway");

                // Only an absent or empty list fails here; a list that becomes empty after
                // filterPayWay is still passed to the picker.
                if (payWay == null || payWay.length() < 1) {
                    String errMsg = "getPayWay error, no payway.";
                    StoreLog.e(errMsg);
                    mOnPurchase.onError(1001, buildErrorMessage(errMsg));
                    return;
                }
                StoreLog.d("payWay length: " + payWay.length());

                payWay = filterPayWay(payWay, getPayWayFilterList(activity));
                try {
                    // put payment list into payment param.
                    params.put("payway", payWay);
                    params.put("dTransactionId", mDTransactionId);
                    params.put("purchaseInfoAPI", ApiConst.getPurchaseInfoAPI(activity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StoreLog.i("Show payment picker activity");
                Intent intent = new Intent(activity, PaymentPickerActivity.class);
                Bundle bundle = new Bundle();

                // Start the payment activity.
                bundle.putString("json", params.toString());
                intent.putExtras(bundle);
                // The outcome comes back through onActivityResult, which the host activity must
                // forward to this provider.
                activity.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
            }

            @Override
            public void onFailure(HttpError error) {
                // failed to fetch pay way.
                StoreLog.e("getPayWay error", error);
                mOnPurchase.onError(1001, buildErrorMessage(MessageUtils.getErrorMsgFromHttpError(error)));
            }
        });
    }

    /**
     * Get filter config of payway from AndroidManifest.xml
     * In AndroidManifest.xml, please set filter by
     * <meta-data android:name="DeNA_STORE_PAYWAY_FILTER" android:value="..." />
     * @param context context is used to get application meta data.
     * @return String[] filter list.
     */
    private String[] getPayWayFilterList(final Context context) {
        String payWayFilterList = AppUtil.getMetaDataString(context, "DeNA_STORE_PAYWAY_FILTER");
        StoreLog.i("payway filter: " + payWayFilterList);
        // The literal string "null" counts as no filter, the same as a missing or empty value.
        if (payWayFilterList == null || payWayFilterList.isEmpty() || "null".equals(payWayFilterList)) {
            return new String[0];
        }
        payWayFilterList = payWayFilterList.toLowerCase();
        // Entries are lowercased but not trimmed, so "alipay, wechat" yields " wechat", which
        // matches no lowercased name.
        return payWayFilterList.split(",");
    }

    /**
     * Builds a new array and leaves payWay untouched; names compare case-insensitively because the
     * blacklist is already lowercased. For example, names ["PayPal","Card","Bank"] with blacklist
     * ["bank"] give just the "Card" entry.
     */
    private JSONArray filterPayWay(JSONArray payWay, final String[] blackList) {
        JSONArray filteredPayWay = new JSONArray();
        for (int i = 0; i < payWay.length(); i++) {
            // filter out paypal by default.
            final JSONObject payWayObj = payWay.optJSONObject(i);
            // Elements that are not JSON objects are dropped along with null ones.
            if (payWayObj == null) {
                // payWayObj is null, just skip.
                continue;
            }
            String name = payWayObj.optString("name");
            name = name.toLowerCase();
            boolean isInFilterList = false;
            if (blackList.length > 0) {
                for (String filterItem : blackList) {
                    if (name.equals(filterItem)) {
                        isInFilterList = true;
                        break;
                    }
                }
            }
            // "paypal" is removed whether or not it appears in the blacklist.
            if ("paypal".equals(name)) {
                // filter paypal
                continue;
            }
            if (isInFilterList) {
                // filter items in blacklist.
                continue;
            }
            filteredPayWay.put(payWayObj);
        }
        return filteredPayWay;
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onCreate(Activity context) {
        StoreLog.i("onCreate()");
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onResume(Activity context) {
        StoreLog.i("onResume()");
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPause(Activity context) {
        StoreLog.i("onPause()");
    }

    @Override
    public void onDestroy(Activity context) {
        StoreLog.i("onDestroy()");
        // Clears the static map, so the pay types registered through setPayType are lost for every
        // instance, not just this one.
        mPayTypeMap.clear();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, final Intent data) {
        StoreLog.i("onActivityResult()");

        if (requestCode != PURCHASE_REQUEST_CODE) {
            return;
        }

        // Reached only for the picker's request code; resultCode is not consulted, the outcome
        // comes entirely from the extras.
        handlePurchaseResult(activity, data);
    }

    /**
     * handle purchase result from sub-Activity
     */
    private void handlePurchaseResult(Activity activity, final Intent data) {
        try {
            // data must be non-null: only JSONException is caught, so a missing Intent would throw
            // out of this method.
            String result = data.getStringExtra("result");
            String errorMsg = data.getStringExtra("errorMsg");
            // A missing errorCode extra defaults to 1001, the generic failure code.
            int errorCode = data.getIntExtra("errorCode", 1001);

            // The client status is worked out before the result JSON is parsed, so a malformed
            // result still counts as success here but throws at getPayResult and ends in onError.
            int payStatus = getClientPayStatus(result, errorCode);

            // Get pay type
            mPayType = data.getStringExtra("payType");

            JSONObject payResult = getPayResult(result, errorCode, errorMsg);
            payResult.put("payType", mPayType);

            storeNotify(activity, payStatus, payResult);
        } catch (JSONException e) {
            mOnPurchase.onError(1001, e.getMessage());
        }
    }

    /**
     * Any non-empty result wins over the error code: ("{...}", 1002) gives 0, (null, 1002) gives
     * 2, and (null, 1001) or any other code gives 1.
     */
    private int getClientPayStatus(String result, int errorCode) {
        int payStatus = 1;
        if (!TextUtils.isEmpty(result)) {
            // Pay successfully
            payStatus = 0;
        } else if (errorCode == 1002) {
            // User cancel
            payStatus = 2;
        }
        // Pay failed.
        return payStatus;
    }

    /**
     * A non-empty result must be valid JSON, otherwise the JSONException reaches
     * handlePurchaseResult's catch; with no result, errorCode and errorMsg are recorded only when
     * errorMsg is non-empty.
     */
    private JSONObject getPayResult(String result, int errorCode, String errorMsg) throws JSONException {
        JSONObject payResult;
        if (!TextUtils.isEmpty(result)) {
            // Pay result json data
            payResult = new JSONObject(result);
        } else {
            payResult = new JSONObject();
            if (!TextUtils.isEmpty(errorMsg)) {
                payResult.put("errorCode", errorCode);
                payResult.put("errorMsg", errorMsg);
            }
        }
        return payResult;
    }

    /**
     * Wraps the message the way a pay result is shaped: errMsg "no payway" with mPayType "card"
     * gives {"payType":"card","result":{"errorMsg":"no payway"}}. mPayType is only set by
     * handlePurchaseResult, so it holds the previous purchase's type.
     */
    private String buildErrorMessage(final String errMsg) {
        Map<String, String> errMsgMap = new HashMap<>();
        errMsgMap.put("errorMsg", errMsg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("payType", mPayType);
        map.put("result", new JSONObject(errMsgMap));
        JSONObject err = new JSONObject(map);
        return err.toString();
    }

    /**
     * Notify store server that pay is success or failed.
     *
     * @param activity   the Activity.
     * @param payStatus  client pay status (0 success, 1 failed, 2 canceled).
     * @param payResult  the pay result, re-depend on specific pay provider.
     */
    private void storeNotify(Activity activity, final int payStatus, final JSONObject payResult) {
        String storeNotifyApi = ApiConst.getStoreNotifyAPI(activity);
        Map<String, Object> map = new HashMap<>();
        // required parameters
        map.put("transactionId", mDTransactionId);
        map.put("status", payStatus);
        // optInt yields 0 when type or subtype is missing, and payInfo is the picker's inner
        // "result" object, if any.
        map.put("type", payResult.optInt("type"));
        map.put("subtype", payResult.optInt("subtype"));
        map.put("payInfo", payResult.optJSONObject("result"));
        StoreLog.i("storeNotify params: " + map);
        HttpHelper.obtain().post(storeNotifyApi, map, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject dNotifyResponse) {
                StoreLog.i("DStore notify success. response:" + dNotifyResponse);
                // get status.
                final int status = dNotifyResponse.optInt("status");
                final String payType = payResult.optString("payType");
                // Generate finial result
                final JSONObject result = getPurchaseResult(payType, dNotifyResponse.toString());

                if ("samsung".equalsIgnoreCase(payType)) {
                    // Adds SamsungPayInfo to the result before the switch, so it is present on
                    // success and error callbacks alike.
                    putSamsungPayInfo(result, payResult);
                }
                // Server statuses 0 and 2 end in onSuccess, 1 in onError 1002, and 10, 20 or any
                // other value in onError 1001. For example, status 20 with payType "card" reports
                // error 1001 with the result JSON as message.
                switch (status) {
                    case 2:
                        StoreLog.d("DStore server notify result " + status + "(Success)");
                        mOnPurchase.onSuccess(result);
                        break;
                    case 1:
                        StoreLog.d("DStore server notify result " + status + "(User canceled)");
                        mOnPurchase.onError(1002, result.toString());
                        break;
                    case 10:
                        StoreLog.d("DStore server notify result " + status + "(Failed)");
                        mOnPurchase.onError(1001, result.toString());
                        break;
                    case 20:
                        StoreLog.d("DStore server notify result " + status + "(D-Server query order from third-party server failed)");
                        // server mis-behavior, consider as client error.
                        mOnPurchase.onError(1001, result.toString());
                        break;
                    case 0:
                        StoreLog.d("DStore server notify result " + status + "(Order created)");
                        // order created.
                        mOnPurchase.onSuccess(result);
                        break;
                    default:
                        // unknown status
                        StoreLog.d("DStore server notify result " + status + "(unknown)");
                        // consider as client errors.
                        mOnPurchase.onError(1001, result.toString());
                        break;
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // can not notify d-server.
                StoreLog.e("DStore notify error", error);
                final String payType = payResult.optString("payType");
                final String errMsg = MessageUtils.getErrorMsgFromHttpError(error);
                // Generate finial result
                JSONObject result = getPurchaseResult(payType, errMsg);
                mOnPurchase.onError(1001, result.toString());
            }
        });
    }

    // Create purchaseId/isConsumable for Samsung.
    private void putSamsungPayInfo(JSONObject result, final JSONObject payResult) {
        try {
            final Map<String, String> map = new HashMap<>();
            final JSONObject payInfo = payResult.optJSONObject("result");
            if (payInfo != null) {
                final String purchaseId = payInfo.optString("purchaseId");
                final String isConsumable = payInfo.optString("isConsumable");
                map.put("purchaseId", purchaseId);
                map.put("isConsumable", isConsumable);
                result.put("SamsungPayInfo", new JSONObject(map));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generate final purchase result.
     * @param payTypeName pay type name.
     * @param notifyResponse the notify response returned from d-server.
     * @return the final purchase result
     */
    private JSONObject getPurchaseResult(final String payTypeName, final String notifyResponse) {
        StoreLog.d("Generate final purchase result of D-Store.");
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", mDTransactionId);
        map.put("payType", payTypeName);
        map.put("dNotifyResponse", notifyResponse);
        JSONObject result = new JSONObject(map);
        StoreLog.d("result:" + result);
        return result;
    }

    /**
     * Null names or types are ignored; a repeated name replaces the earlier type.
     */
    public static void setPayType(final String name, final String payType) {
        if (name == null || payType == null) {
            return;
        }
        mPayTypeMap.put(name, payType);
    }

    /**
     * An empty or null key returns null, which consume then treats as no pay type.
     */
    private static String getPayType(final String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return mPayTypeMap.get(key);
    }

    @SuppressWarnings("deprecation")
    private String getPayType(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(PREFS_FILE_NAME_STORE_PAY, Context.MODE_PRIVATE);
        return sp.getString(PREFS_LAST_PAY_TYPE, null);
    }

    @Override
    public void consume(Activity activity, JSONObject purchaseInfo, final String operationParam, final OnConsume callback) {
        // 1. Get payType according to operationParam.
        String payType = getPayType(operationParam);
        // 2. If purchaseInfo has a payType, use purchaseInfo.payType instead.
        if (purchaseInfo != null && !TextUtils.isEmpty(purchaseInfo.optString("payType"))) {
            payType = purchaseInfo.optString("payType");
        }
        // Fails with 1003 only when neither operationParam nor purchaseInfo yields a pay type.
        if (TextUtils.isEmpty(payType)) {
            String errorMsg = "Cannot get pay type.";
            StoreLog.e(errorMsg);
            callback.onError(1003, errorMsg);
            return;
        }
        // Create real provider instance.
        try {
            // With null payment info, getInstance returns the cached provider for this type if one
            // exists, otherwise it builds one with an empty JSONObject; a null payType is
            // impossible here, so null means the class could not be built.
            final ConcretePaymentProvider provider =
                    ConcretePaymentProvider.getInstance(activity, payType, null, Const.isSandbox(activity));
            if (provider == null) {
                callback.onError(1003, "Unsupported pay type!");
                return;
            }
            provider.consume(activity, purchaseInfo, operationParam, callback);
            StoreLog.d("consume");
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            StoreLog.e(errorMsg, e);
            callback.onError(1003, errorMsg);
        }
    }


    public void storeRecovery(Activity activity, List<Map<String, Object>> storeRecoverys, OnStoreRecovery onStoreRecovery) {
        // 1. Get payType from SharedPreferences.
        String payType = getPayType(activity);
        if (TextUtils.isEmpty(payType)) {
            String errorMsg = "This storeType does not support storeRecovery!";
            StoreLog.e(errorMsg);
            onStoreRecovery.onError(2001, errorMsg);
            return;
        }
        try {
            final ConcretePaymentProvider provider =
                    ConcretePaymentProvider.getInstance(activity, payType, null, Const.isSandbox(activity));
            if (provider == null) {
                onStoreRecovery.onError(2001, "Unsupported pay type!");
                return;
            }
            provider.storeRecovery(activity, storeRecoverys, onStoreRecovery);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            StoreLog.e(errorMsg, e);
            onStoreRecovery.onError(2001, errorMsg);
        }
    }

    public void getCurrencyCode(Activity activity, List<Map<String, Object>> bundles, OnGetCurrencyCode onGetCurrencyCode) {
        // Always reports failure without contacting any provider.
        onGetCurrencyCode.onFailure("Unsupported operation.");
    }
}
