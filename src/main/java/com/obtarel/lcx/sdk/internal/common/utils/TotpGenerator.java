package com.obtarel.lcx.sdk.internal.common.utils;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** A class providing TOTP generation functionality. */
public class TotpGenerator {
  private static final int STEP = 30 * 60; // Half an hour, in seconds.
  private static final int TOTP_SIZE = 8;

  private final byte[] key;

  public TotpGenerator(byte[] key) {
    this.key = key;
  }

  public String generate() throws NoSuchAlgorithmException, InvalidKeyException {
    long t = (System.currentTimeMillis() / 1000L) / STEP;
    return generateHotp(t);
  }

  private String generateHotp(long c) throws NoSuchAlgorithmException, InvalidKeyException {
    ByteBuffer bb = ByteBuffer.allocate(TOTP_SIZE);
    bb.putLong(c);
    byte[] data = bb.array();

    SecretKeySpec signKey = new SecretKeySpec(key, "HmacSHA1");
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(signKey);
    byte[] hash = mac.doFinal(data);

    // The last 4 bits of the last byte indicate the offset.
    int offset = hash[19] & 0xf;

    // offset~offset+3 4 byte to turn into a 31 bit number.
    int binCode =
        (hash[offset] & 0x7f) << 24
            | (hash[offset + 1] & 0xff) << 16
            | (hash[offset + 2] & 0xff) << 8
            | (hash[offset + 3] & 0xff);

    String d = String.valueOf(binCode);
    // Keep the rightmost 8 digits.
    int startIndex = Math.max(d.length() - TOTP_SIZE, 0);
    return d.substring(startIndex);
  }
}
