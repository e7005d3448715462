package com.bellefen.fcsdk.push.firebase.utils;

import java.util.Random;

public final class Utils {
    private static final Random RANDOM = new Random();

    private Utils() {
    }

    /**
     * A random int from min (inclusive) to max (exclusive).
     */
    public static int genRandomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }
}
