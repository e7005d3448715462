/*
 * Reads a whole asset into a string, copying it in 8 KB chunks and decoding it as UTF-8. Any
 * failure, including a missing asset, is logged and returns null.
 */
package com.solbenor.tool;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetHelper {

    /**
     * The asset's text as UTF-8, or null when it is missing or unreadable.
     */
    public static String readString(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; the loop also stops on 0, which a stream
            // gives only for an empty buffer.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("AssetHelper", "read asset " + assetName + " failed: " + e);
            return null;
        }
    }
}
