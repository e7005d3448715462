/*
 * Money helpers: getPrice truncates to two decimals, and getDisplayPrice puts the currency symbol
 * before the plain digits when a code is given, writing a null price as an empty string.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

public class PriceUtil {
    public static BigDecimal getPrice(BigDecimal source) {
        // RoundingMode.DOWN truncates toward zero, so 1.239 becomes 1.23 and -1.239 becomes -1.23.
        return source != null ? source.setScale(2, RoundingMode.DOWN) : null;
    }

    public static String getDisplayPrice(BigDecimal price, String currencyCode) {
        return !TextUtils.isEmpty(currencyCode)
                ? "" + Currency.getInstance(currencyCode).getSymbol() + toPlainString(price) : toPlainString(price);
    }

    public static String toPlainString(BigDecimal price) {
        return price != null ? price.toPlainString() : "";
    }
}
