/*
 * Builds an HS256-signed JSON Web Token. encode writes a fixed header and the Payload's iss, aud
 * and iat as UTF-8 JSON, Base64url-encodes each without line breaks, and joins them with a dot. It
 * then signs that text with an HMAC keyed by the secret and appends the Base64url signature.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/** A class providing JWT generation functionality. */
public class JsonWebToken {

  /** The payload of jwt definition. */
  public static class Payload {
    public String iss;
    public String aud;
    public long iat;

    byte[] toJsonBytes() throws JSONException {
      JSONObject json = new JSONObject();
      // org.json's put removes the key when the value is null, so a null iss or aud is left out of
      // the JSON.
      json.put("iss", this.iss);
      json.put("aud", this.aud);
      json.put("iat", this.iat);

      return json.toString().getBytes(StandardCharsets.UTF_8);
    }
  }

  /** The hash algorithms definition. */
  public enum HashAlgorithm {
    HS256;

    public String toMACString() {
      // Gives the algorithm name that Mac.getInstance and SecretKeySpec expect: HmacSHA256 for
      // HS256.
      return (this == HS256) ? "HmacSHA256" : "";
    }
  }

  public static String encode(Payload payload, byte[] secret, HashAlgorithm algorithm)
      throws JSONException, NoSuchAlgorithmException, InvalidKeyException {
    JSONObject header = new JSONObject();
    // alg holds the enum constant's name, so the header reads HS256.
    header.put("alg", algorithm.name());
    header.put("typ", "JWT");

    byte[] headerJsonBytes = header.toString().getBytes(StandardCharsets.UTF_8);
    byte[] payloadJsonBytes = payload.toJsonBytes();

    byte[] headerBase64Bytes = android.util.Base64.encode(headerJsonBytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    byte[] payloadBase64Bytes = android.util.Base64.encode(payloadJsonBytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    String headerBase64 = new String(headerBase64Bytes);
    String payloadBase64 = new String(payloadBase64Bytes);

    // This dotted text is the signing input, and the signature must be computed over exactly these
    // characters.
    String headerAndPayload = headerBase64 + "." + payloadBase64;
    byte[] headerAndPayloadBytes = headerAndPayload.getBytes(StandardCharsets.UTF_8);

    String algorithmString = algorithm.toMACString();
    SecretKeySpec key = new SecretKeySpec(secret, algorithmString);
    Mac sha256_HMAC = Mac.getInstance(algorithmString);
    sha256_HMAC.init(key);

    byte[] signBytes = sha256_HMAC.doFinal(headerAndPayloadBytes);
    String signBase64 = android.util.Base64.encodeToString(signBytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);

    // The result has three dot-separated segments: header, payload and signature.
    return headerAndPayload + "." + signBase64;
  }
}
