package com.obtarel.lcx.sdk.internal.common.utils;

import android.util.Base64;

import com.obtarel.lcx.sdk.common.CommonCapabilities;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/** Class providing Totp generation functionality. */
public class Totp {

  /**
   * Generates a verification token signed with a TOTP.
   *
   * @return A JWT verification token.
   * @throws NoSuchAlgorithmException When no algorithm provided.
   * @throws InvalidKeyException When no key available.
   */
  public static String getVerificationToken(CommonCapabilities cap) throws NoSuchAlgorithmException, InvalidKeyException, JSONException {
    // Generate the key from package name and application bundle seed identifier.
    String keyString = cap.getPackageName() + ":" + cap.getBundleSeedId();
    byte[] keyBytes  = keyString.getBytes();
    String keyBase64 = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
    TotpGenerator totpGenerator = new TotpGenerator(keyBytes);
    String totp = totpGenerator.generate();
    totp = StringUtil.leftPad(totp, 32, '0');
    long unixTime = System.currentTimeMillis() / 1000L;

    JsonWebToken.Payload payload = new JsonWebToken.Payload();
    payload.iss = keyBase64;
    payload.aud = CommonCapabilities.getInstance().getLCXServerDomain().replaceAll("/$", "");
    payload.iat = unixTime;

    return JsonWebToken.encode(
        payload, totp.getBytes(StandardCharsets.UTF_8), JsonWebToken.HashAlgorithm.HS256);
  }
}
