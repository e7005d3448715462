package com.bellefen.fcsdk.sdk.internal;

/**
 * The codes 1..n of a type list with n entries (log, auth, push, payment, share, update and
 * real-name error types are numbered this way).
 */
public abstract class EnumUtil {
    public static int[] values(int n) {
        int[] codes = new int[n];
        for (int i = 0; i < n; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }
}
