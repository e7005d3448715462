/*
 * Turns the wallet balance response into public WalletBalance objects and passes them to the
 * game's callback; an error is logged and forwarded with a null list.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.WalletBalance;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.WalletBalanceResponseEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class WalletBalanceCallbackAdapter implements FunctionalCallback2 {
    public final FCSDK.GetWalletBalanceCallback walletCallback;

    public WalletBalanceCallbackAdapter(FCSDK.GetWalletBalanceCallback callback) {
        this.walletCallback = callback;
    }

    @Override
    public final void onComplete(Object errorObj, Object responseObj) {
        FCSDKError error = (FCSDKError) errorObj;
        WalletBalanceResponseEntity response = (WalletBalanceResponseEntity) responseObj;

        if (error != null) {
            ErrorLogger.log(error, "Failed to fetch wallet balance: ");
            walletCallback.onComplete(error, null);
            return;
        }

        FCLog.i("Fetching wallet balance from server success.");
        final List<WalletBalance> resultList = new ArrayList<>();
        // A null response or a null balance list gives an empty list on success rather than null.
        if (response != null && response.getBalances() != null) {
            for (WalletBalanceResponseEntity.WalletBalanceEntity entity : response.getBalances()) {
                WalletBalance walletBalance = new WalletBalance();
                walletBalance.setCurrencyCode(entity.getCurrencyCode());
                // Amounts arrive as strings and are parsed with BigDecimal to keep exact decimals,
                // e.g. "12.50" stays 12.50 with two places; an empty amount leaves that field
                // unset.
                if (!TextUtils.isEmpty(entity.getPaidAmount())) {
                    walletBalance.setPaidAmount(new BigDecimal(entity.getPaidAmount()));
                }
                if (!TextUtils.isEmpty(entity.getFreeAmount())) {
                    walletBalance.setFreeAmount(new BigDecimal(entity.getFreeAmount()));
                }
                // Every entry is added even when both amounts are empty, so an entry may carry
                // only a currency code.
                resultList.add(walletBalance);
            }
        }
        FCLog.i("Fetching wallet balance success, size: " + resultList.size());
        walletCallback.onComplete(null, resultList);
    }
}
