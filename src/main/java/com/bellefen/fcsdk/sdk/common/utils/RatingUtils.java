package com.bellefen.fcsdk.sdk.common.utils;

import android.view.View;

import com.bellefen.fcsdk.sdk.common.domain.interfaces.RatingInterface;

/**
 * Lets any screen bring the rating prompt back to the front. The SDK sets the prompt with init
 * once it has one; until then every call does nothing.
 */
public class RatingUtils {

    private static RatingInterface rating;

    public static void init(RatingInterface ratingInterface) {
        rating = ratingInterface;
    }

    public static boolean canShow() {
        return rating != null && rating.canShow();
    }

    public static void show(View view) {
        if (rating != null) {
            rating.show(view);
        }
    }

    public static void close() {
        if (rating != null) {
            rating.close();
        }
    }
}
