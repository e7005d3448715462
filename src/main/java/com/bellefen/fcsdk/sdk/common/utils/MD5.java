/*
 * Hashes text or file contents with MD5 and renders the digest through toHex as 32 lowercase hex
 * characters. Both hashing paths log and return null on any failure instead of throwing. The
 * Base64 pair uses UTF-8 and NO_WRAP, so encoded text has no line breaks.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.util.Base64;

import com.bellefen.fcsdk.sdk.common.FCLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as lowercase hex, and the Base64 text forms the requests use.
 */
public class MD5 {

    public static String encode2Hex(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            FCLog.e("MD5 failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The MD5 of a file's bytes, or null when it cannot be read.
     */
    public static String fileCheckSum(String filePath) {
        // Reads in 8 KB chunks, so a large file is never loaded whole.
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            FCLog.e("File MD5 failed: " + e.getMessage());
            return null;
        }
    }

    public static String encode2Base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeFromBase64(String text) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which
        // is not caught here.
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending: byte -1 becomes 255 and
            // prints "ff". Byte 10 prints "0a" because of the zero padding.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
