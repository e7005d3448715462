/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, exchanging ciphertext as
 * Base64 without line breaks. A static initializer loads the shared key and IV once, when the
 * class is first used, from the SDK string resource "fcsdk_common_ks" via getSecretKey, so
 * CommonCapabilities must already hold a Context by then. encrypt and the one-argument decrypt use
 * that shared pair and undo each other. The three-argument decrypt takes a key and IV from the
 * caller and leaves the shared pair untouched.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.Context;
import android.util.Base64;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES算法生成加密
 */
public class AESUtil {

    /**
     * Filled in by the static initializer; its bytes form the AES key, so they must number 16, 24
     * or 32.
     */
    private static String sKey = "";
    /**
     * IV text filled in by the static initializer; CBC needs its bytes to be exactly 16 long, the
     * AES block size.
     */
    private static String ivParameter = "";

    static {
        String[]ks = getSecretKey(CommonCapabilities.getInstance().getContext());
        // When the resource lookup yields null, both fields keep their initial values.
        if(ks!=null){
            sKey = ks[0];
            ivParameter = ks[1];
        }
    }

    public static String encrypt(String sSrc) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] raw = sKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // Plaintext goes in as UTF-8, and NO_WRAP keeps the Base64 result on one line, the same
        // flag decrypt uses when reading it back.
        byte[] encrypted = cipher.doFinal(sSrc.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted,Base64.NO_WRAP);
    }

    // 解密
    public static String decrypt(String sSrc) throws Exception {
        byte[] raw = sKey.getBytes(StandardCharsets.US_ASCII);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        // Undoes encrypt step by step: Base64 text to cipher bytes, then decryption and unpadding,
        // then UTF-8 text.
        byte[] encrypted1 = Base64.decode(sSrc.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        byte[] original = cipher.doFinal(encrypted1);
        return new String(original,StandardCharsets.UTF_8);
    }

    /**
     * Decrypts with the given key and IV instead of the SDK's own.
     */
    public static String decrypt(String sSrc, String key, String iv) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII)));
        byte[] original = cipher.doFinal(Base64.decode(sSrc.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return new String(original, StandardCharsets.UTF_8);
    }

    private static String[] getSecretKey(Context context){
        String key;
        key = FCResources.getInstance(context).getString("fcsdk_common_ks");
        String[]ks = null;
        if(key!=null){
            ks = new String[2];
            String[]key_arr = key.split("\\.");
            // Expects the resource value to have at least two dot-separated parts. The second
            // part, reversed and suffixed with "A==", is Base64-decoded into the key; the first
            // part, reversed and suffixed with "g==", is decoded into the IV.
            ks[0] = new String(Base64.decode(new StringBuffer(key_arr[1]).reverse().append("A==").toString(),Base64.DEFAULT));
            ks[1] = new String(Base64.decode(new StringBuffer(key_arr[0]).reverse().append("g==").toString(),Base64.DEFAULT));
        }
        return ks;
    }


}
