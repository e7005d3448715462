/*
 * Builds a short-lived JWT-style token signed with HMAC-SHA256. The signing key is a 32-character
 * code derived from the package name, the bundle seed ID and the current 30-minute time window, so
 * the token depends on both the app identity and the time. The payload carries the encoded
 * identity, the server domain and the issue time.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.util.Base64;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VerificationTokenHelper {
    public static String getVerificationToken(CommonCapabilities capabilities) throws InvalidKeyException, NoSuchAlgorithmException, JSONException {
        String bundleSeedId = capabilities.getBundleSeedId();
        String packageName = capabilities.getPackageName();
        byte[] encodePkgName = (packageName + ":" + bundleSeedId).getBytes();
        String iss = Base64.encodeToString(encodePkgName, Base64.NO_WRAP);
        // Seconds divided by 1800 gives the index of the current 30-minute window. That index is
        // written big-endian into 8 bytes as the HMAC-SHA1 message, so the same window always
        // yields the same code.
        long timeSlice = System.currentTimeMillis() / 1000L / 1800L;
        byte[] sliceBytes = ByteBuffer.allocate(8).putLong(timeSlice).array();
        SecretKeySpec keySpec = new SecretKeySpec(encodePkgName, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);
        byte[] hmacSha1 = mac.doFinal(sliceBytes);
        // The low 4 bits of the last byte pick an offset from 0 to 15. The 4 bytes at that offset,
        // with the top bit masked off, form a non-negative int.
        int offset = hmacSha1[hmacSha1.length - 1] & 0xf;
        int truncatedHash = ((hmacSha1[offset] & 0x7f) << 24 |
                (hmacSha1[offset + 1] & 0xff) << 16 |
                (hmacSha1[offset + 2] & 0xff) << 8 |
                (hmacSha1[offset + 3] & 0xff));
        String micro = String.valueOf(truncatedHash);
        // Keeps the last 8 decimal digits and pads them to 32 characters with leading zeros; for
        // example, 123456789 becomes "23456789" preceded by 24 zeros.
        String code = micro.substring(Math.max(micro.length() - 8, 0));
        if (code.length() < 32) {
            StringBuilder codeBuilder = new StringBuilder();
            while (codeBuilder.length() < 32 - code.length()) {
                codeBuilder.append('0');
            }
            code = codeBuilder.append(code).toString();
        }

        long iat = System.currentTimeMillis() / 1000L;
        // Only one trailing slash is removed from the server domain.
        String aud = CommonCapabilities.getInstance().getFCServerDomain().replaceAll("/$", "");
        byte[] headerContent = code.getBytes(StandardCharsets.UTF_8);

        JSONObject headerJObj = new JSONObject();
        headerJObj.put("alg", "HS256");
        headerJObj.put("typ", "JWT");

        byte[] headerString = headerJObj.toString().getBytes(StandardCharsets.UTF_8);

        JSONObject payloadJObj = new JSONObject();
        // iss is the Base64 form of "packageName:bundleSeedId", which are the same bytes used as
        // the HMAC-SHA1 key above.
        payloadJObj.put("iss", iss.toString());
        payloadJObj.put("aud", aud);
        payloadJObj.put("iat", iat);

        byte[] payloadString = payloadJObj.toString().getBytes(StandardCharsets.UTF_8);

        // Header and payload are URL-safe Base64 without line breaks. The signature is an
        // HMAC-SHA256 over "header.payload" with the 32-character code as its key.
        byte[] headerEncoded = Base64.encode(headerString, Base64.URL_SAFE | Base64.NO_WRAP);
        byte[] payloadEncoded = Base64.encode(payloadString, Base64.URL_SAFE | Base64.NO_WRAP);

        String headerAndPayload = new String(headerEncoded) + "." + new String(payloadEncoded);
        byte[] msgByte = headerAndPayload.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec sk = new SecretKeySpec(headerContent, "HmacSHA256");
        Mac signatureMac = Mac.getInstance("HmacSHA256");
        signatureMac.init(sk);
        byte[] hmacSHA256 = signatureMac.doFinal(msgByte);
        String signature = Base64.encodeToString(hmacSHA256, Base64.URL_SAFE | Base64.NO_WRAP);
        return headerAndPayload + "." + signature;
    }
}
