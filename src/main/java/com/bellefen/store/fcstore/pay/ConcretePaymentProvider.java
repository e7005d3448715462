/*
 * Maps a pay-type string to a concrete PayProvider class, builds it by reflection and keeps one
 * wrapper per pay type in a static cache. getInstance is the entry point: it reuses or replaces
 * the cached wrapper, then calls the provider's onCreate; onDestroy removes the entry again. The
 * other methods forward each call to the wrapped provider. purchase and the two result callbacks
 * catch and log the provider's exceptions, while consume, storeRecovery, getCurrencyCode and
 * getPaymentIconResId let them reach the caller.
 */
package com.bellefen.store.fcstore.pay;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.store.common.callback.OnConsume;
import com.bellefen.store.common.callback.OnGetCurrencyCode;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.callback.OnStoreRecovery;
import com.bellefen.store.common.interfaces.PayProvider;
import com.bellefen.store.common.utils.StoreLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 桥接类
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class ConcretePaymentProvider {
    // Key under which this wrapper sits in insMap; onDestroy uses it to remove its own entry.
    private String mPayType;
    // Static cache shared by every caller, keyed by the exact payType string, so "GooglePay" and
    // "googlepay" get separate entries even though both resolve to the same class.
    private static final Map<String, ConcretePaymentProvider> insMap = new HashMap<>();
    // Set only by getInstance; every forwarding method dereferences it.
    private PayProvider mPayProvider;

    /**
     * 此处注意目录名（首字母都是小写的），例如：googlepay
     */
    public static String getPaymentClassNameByType(final String payType) {
        // Lowercases the type and strips every "_new", then capitalises only the first letter. For
        // example, "GooglePay_New" gives com.bellefen.store.fcstore.pay.googlepay.GooglepayProvider. An
        // empty payType throws at charAt(0).
        final String lowCasePayType = payType.toLowerCase().replace("_new", "");
        final String className = Character.toUpperCase(lowCasePayType.charAt(0)) + lowCasePayType.substring(1) + "Provider";
        return "com.bellefen.store.fcstore.pay." + lowCasePayType + "." + className;
    }

    /**
     * a concrete way to build instance of the payment provider.
     *
     * @param activity    the activity
     * @param payType     the pay type.
     * @param paymentInfo the extra info of a concrete pay mode.
     * @param isSandbox   is application running in sandbox mode.
     * @return the instance of the payment provider.
     * @throws PaymentProviderException the payment provider exception.
     */
    @SuppressWarnings("unchecked")
    public static ConcretePaymentProvider getInstance(final Activity activity, final String payType,
                                                      final JSONObject paymentInfo, boolean isSandbox)
            throws PaymentProviderException, IllegalArgumentException {
        // A null or empty payType is rejected here, before getPaymentClassNameByType could fail on
        // charAt(0).
        if (payType == null || "".equals(payType) || insMap == null) {
            String msg = "payType can not be null";
            StoreLog.e(msg);
            throw new IllegalArgumentException(msg);
        }
        // 此处进行过滤
        if ((paymentInfo == null || paymentInfo.length() == 0) && insMap.get(payType) != null) {
            return insMap.get(payType);
        }
        // Any failure in lookup or construction (class not found, no (Activity, JSONObject,
        // boolean) constructor, constructor throws, cast fails) is only printed; the outcome is
        // then decided by what insMap holds.
        try {
            //调错处理
            StoreLog.d("payType : " + payType);
            String className = ConcretePaymentProvider.getPaymentClassNameByType(payType);
            StoreLog.d("className: " + className);
            //反射
            Class<?> clazz = Class.forName(className);
            Constructor constructor = clazz.getConstructor(Activity.class, JSONObject.class, boolean.class);
            ConcretePaymentProvider AliPay = new ConcretePaymentProvider();
            AliPay.mPayType = payType;
            // A null paymentInfo is replaced by an empty JSONObject, so the constructor always
            // receives an object.
            AliPay.mPayProvider = (PayProvider) constructor.newInstance(activity, paymentInfo == null ? new JSONObject() : paymentInfo, isSandbox);
            // Overwrites any earlier wrapper for the same payType, so passing payment info always
            // rebuilds the provider.
            insMap.put(payType, AliPay);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If construction failed but an older wrapper is cached, that older one is returned; with
        // no cached entry the result is null rather than an exception.
        final ConcretePaymentProvider paymentProvider = insMap.get(payType);
        if (paymentProvider == null) {
            return null;
        }
        // Reached after a fresh build or a failed rebuild over a cached entry; onCreate receives
        // the current activity.
        paymentProvider.mPayProvider.onCreate(activity);
        return paymentProvider;
    }

    /**
     * 销毁
     */
    public void onDestroy(Activity activity) {
        StoreLog.i("onDestroy()");
        try {
            mPayProvider.onDestroy(activity);
        } catch (Exception e) {
            StoreLog.e("No method onDestroy found.\n" + e, e);
        }
        // Removed even when the provider's onDestroy threw, so the next getInstance for this type
        // builds a new provider.
        insMap.remove(mPayType);
    }

    /**
     * 结果处理
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        StoreLog.i("onActivityResult()");
        try {
            mPayProvider.onActivityResult(activity, requestCode, resultCode, data);
        } catch (Exception e) {
            StoreLog.e("No method onActivityResult found.\n" + e, e);
        }
    }

    /**
     * 结果处理
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        StoreLog.i("onRequestPermissionsResult()");
        try {
            mPayProvider.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        } catch (Exception e) {
            StoreLog.e("No method onRequestPermissionsResult found.\n" + e, e);
        }
    }

    /**
     * 支付
     */
    public void purchase(Activity activity, JSONObject params, OnPurchase l) {
        try {
            mPayProvider.purchase(activity, params, l);
        } catch (Exception e) {
            StoreLog.e("No method purchase found.\n" + e, e);
        }
    }

    /**
     * 消耗
     */
    public void consume(Activity activity, JSONObject purchaseInfo, String operationParam, OnConsume callback) {
        StoreLog.d("consume");
        // Unlike purchase, exceptions from the provider are not caught here and reach the caller.
        mPayProvider.consume(activity, purchaseInfo, operationParam, callback);
    }

    /**
     * Delegates store recovery to the concrete payment provider.
     *
     * @param activity        the activity
     * @param storeRecoverys  storeRecoverys
     * @param onStoreRecovery store recovery listener.
     */
    public void storeRecovery(Activity activity, List<Map<String, Object>> storeRecoverys, OnStoreRecovery onStoreRecovery) {
        // Exceptions from the provider propagate to the caller, as with consume.
        mPayProvider.storeRecovery(activity, storeRecoverys, onStoreRecovery);
    }

    /**
     * get product currency info
     */
    public void getCurrencyCode(Activity activity, final List<Map<String, Object>> productList, final OnGetCurrencyCode getCurrencyCode) {
        mPayProvider.getCurrencyCode(activity, productList, getCurrencyCode);
    }

    /**
     * 获取支付方式的图标资源
     */
    public String getPaymentIconResId() {
        return mPayProvider.getPaymentIconResId();
    }

    public String getPayType(){
        return mPayType;
    }

}
