/*
 * Produces a six-digit passcode that changes once per day. It applies HMAC-SHA1 to a day counter,
 * keyed with the product ID, and DebugTool compares clipboard text against the result.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PasscodeVerifier {

    private static final int TOTP_SIZE = 6;
    /**
     * Seconds in a day, so the counter changes at each day boundary counted from the epoch. For
     * example, 172800 seconds gives t = 2.
     */
    private static final int STEP = 24 * 60 * 60;

    public static String getPasscode() throws Exception {
        CommonCapabilities ca = CommonCapabilities.getInstance();
        byte[] key = ("LCX" + ca.getProductId()).getBytes();
        long t = (System.currentTimeMillis() / 1000) / STEP;
        String generateHotp = generateHotp(key, t);
        return generateHotp;
    }

    private static String generateHotp(byte[] key, long c) throws NoSuchAlgorithmException, InvalidKeyException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(c);
        byte[] counter = buffer.array();

        SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);
        byte[] hs = mac.doFinal(counter);
        // The low four bits of the last byte of the 20-byte digest choose an offset from 0 to 15,
        // so offset + 3 stays within the digest.
        int offset = hs[19] & 0xf;
        // Masking the top bit keeps the value non-negative, at most 2147483647.
        int binCode = (hs[offset] & 0x7f) << 24 | (hs[offset + 1] & 0xff) << 16 | (hs[offset + 2] & 0xff) << 8 | (hs[offset + 3] & 0xff);

        String d = String.valueOf(binCode);
        // Keeps the last six digits, so 1234567890 gives "567890". A shorter value is returned
        // whole, with no zero padding.
        int startIndex = Math.max(d.length() - TOTP_SIZE, 0);
        return d.substring(startIndex);
    }
}
