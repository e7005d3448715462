/*
 * Routes customer service and account cancellation to a CsInterface the SDK sets; until it is set,
 * both calls only log an error.
 */
package com.bellefen.store.common.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Customer service and account cancellation, served by the SDK through the interface it sets.
 */
public class CsUtils {
    private static CsInterface mCsInterface;

    public static void setCsInterface(CsInterface csInterface) {
        mCsInterface = csInterface;
    }

    public static void showCustomerService(Activity activity) {
        // Customer service needs both a set interface and its own availability check; cancellation
        // below needs only the interface.
        if (mCsInterface != null && mCsInterface.customerServiceAvailable()) {
            mCsInterface.showCustomerService(activity);
        } else {
            StoreLog.e("Customer service is not available.");
        }
    }

    public static void showAccountCancellation(Activity activity) {
        if (mCsInterface != null) {
            mCsInterface.showAccountCancellation(activity);
        } else {
            StoreLog.e("Account cancellation is not available.");
        }
    }

    public interface CsInterface {
        boolean customerServiceAvailable();

        /**
         * The Activity passed in arrives here as a plain Context.
         */
        void showCustomerService(Context context);

        void showAccountCancellation(Context context);
    }
}
