/*
 * Maps a store-type name to one of four payment provider classes, loads that class through the
 * activity's class loader and initialises the new instance with the given config. The instance is
 * kept in payment. A load failure is logged and clears payment, so init is skipped.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.domain.interfaces.PaymentInterface;

import org.json.JSONObject;

public final class PaymentProviderLoader {
    public PaymentInterface payment;

    public final void initPaymentProvider(Activity activity, String storeType, JSONObject config) {
        // Zero means no code's name matched, case-insensitively. Then nothing is loaded or
        // initialised, and payment keeps its previous value.
        int storeTypeCode = 0;
        // The first code whose StoreTypeChecker name equals storeType, ignoring case, is used.
        int[] storeTypeArray = EnumUtil.values(4);
        for (int code : storeTypeArray) {
            if (StoreTypeChecker.getName(code).equalsIgnoreCase(storeType)) {
                storeTypeCode = code;
                break;
            }
        }
        PaymentInterface provider = null;
        if (storeTypeCode != 0) {
            String className = null;
            try {
                switch (storeTypeCode) {
                    case 1:
                        className = "com.bellefen.fcsdk.payment.google.GooglePaymentProvider";
                        break;
                    case 2:
                        className = "com.bellefen.fcsdk.payment.onestore.OneStorePaymentProvider";
                        break;
                    case 3:
                        className = "com.bellefen.fcsdk.payment.samsung.SamsungPaymentProvider";
                        break;
                    case 4:
                        className = "com.bellefen.fcsdk.payment.huawei.HuaweiPaymentProvider";
                        break;
                    default:
                        throw null;
                }
                // Each provider class must have a public no-argument constructor; a missing class,
                // a missing constructor or an exception thrown by it all land in the catch below.
                Class clz = activity.getClassLoader().loadClass(className);
                payment = (PaymentInterface) clz.getConstructor().newInstance();
            } catch (Exception e) {
                ErrorLogger2.logError(e, new StringBuilder("Get payment provider failed: "));
                payment = null;
            }
            // provider is non-null only when loading succeeded in this call, so a payment left
            // over from an earlier call is never initialised again here.
            provider = payment;
        }

        if (provider != null) {
            provider.init(activity, config);
        }
    }
}
