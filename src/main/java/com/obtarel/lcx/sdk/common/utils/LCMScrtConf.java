/*
 * Reads the two resource strings "lcm_common_ks" and "lcm_ser_url_ks" and turns each into a pair
 * of decoded strings. Each value is split at dots. The first two pieces are each reversed, given a
 * fixed Base64 padding suffix and decoded. Piece 1 fills slot 0 and piece 0 fills slot 1. When the
 * resource is absent the method returns null. A value with no dot makes temp[1] throw
 * ArrayIndexOutOfBoundsException.
 */
package com.obtarel.lcx.sdk.common.utils;

import android.content.Context;
import android.util.Base64;

import com.bellefen.fcsdk.sdk.common.FCResources;

class LCMScrtConf {

    static String[] loadCommonKey(Context context) {
        String commonKs = FCResources.getInstance(context).getString("lcm_common_ks");
        if (commonKs != null) {
            String[] array = new String[2];
            String[] temp = commonKs.split("\\.");
            array[0] = new String(Base64.decode(new StringBuffer(temp[1]).reverse().append("A==").toString(), Base64.DEFAULT));
            // The second piece of the common value takes "g==" as its suffix, while every other
            // piece takes "A==".
            array[1] = new String(Base64.decode(new StringBuffer(temp[0]).reverse().append("g==").toString(), Base64.DEFAULT));
            return array;
        }
        return null;
    }

    static String[] loadSerUrlKey(Context context) {
        String serUrlKs = FCResources.getInstance(context).getString("lcm_ser_url_ks");
        if (serUrlKs != null) {
            String[] array = new String[2];
            String[] temp = serUrlKs.split("\\.");
            array[0] = new String(Base64.decode(new StringBuffer(temp[1]).reverse().append("A==").toString(), Base64.DEFAULT));
            array[1] = new String(Base64.decode(new StringBuffer(temp[0]).reverse().append("A==").toString(), Base64.DEFAULT));
            return array;
        }
        return null;
    }
}
