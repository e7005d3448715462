/*
 * Turns the server's balance response into UserBalance objects for the app's
 * GetUserBalanceCallback. An error is logged and passed on with a null list; on success the
 * callback always gets a list.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.UserBalance;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.StoreBalanceResponseEntity;

import java.util.ArrayList;
import java.util.List;

public final class UserBalanceCallback implements FunctionalCallback2<FCSDKError, StoreBalanceResponseEntity> {

    public final FCSDK.GetUserBalanceCallback callback;

    public UserBalanceCallback(FCSDK.GetUserBalanceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(FCSDKError error, StoreBalanceResponseEntity response) {
        if (error != null) {
            ErrorLogger.log(error, "Failed to fetch user balance: ");
            callback.onComplete(error, null);
            return;
        }
        FCLog.i("Fetching user balance from server success.");
        final List<UserBalance> balances = new ArrayList<>();
        // A null response or balance list gives an empty list, so the callback is called with size
        // 0 rather than null.
        if (response != null && response.getBalances() != null) {
            for (StoreBalanceResponseEntity.BalanceEntity entity : response.getBalances()) {
                UserBalance balance = new UserBalance();
                // Each entry's amount detail is read twice and must be non-null; the per-currency
                // paid amount list is always set to null.
                balance.setFreeAmount(entity.getAmountDetail().getFreeAmount());
                balance.setInGameCurrencyName(entity.getInGameCurrencyName());
                balance.setPaidAmount(entity.getAmountDetail().getPaidAmount());
                balance.setPaidAmountByCurrencyList(null);
                balances.add(balance);
            }
        }
        FCLog.i("Fetching user balance succeeded, size: " + balances.size());
        callback.onComplete(null, balances);
    }

}
