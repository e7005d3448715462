/*
 * Encrypts and decrypts byte data with an RSA key pair kept in the Android keystore under one
 * fixed alias. getInstance hands out one shared instance whose keystore is loaded once.
 * createKeyPair makes the pair only when the alias is missing, so it must run before encrypt or
 * decrypt can find a key, and later calls reuse the same pair. encrypt cuts the input into chunks
 * that each fit one PKCS#1 block and returns the joined ciphertext as Base64. decrypt undoes this
 * by cutting the decoded bytes into key-sized blocks.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public final class BackgroundJob {

  private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
  private static final String KEY_STORE_ALIAS = "lcxsdk_alias";
  private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
  private static final int KEY_LENGTH = 2048;

  private final KeyStore keyStore;
  private static BackgroundJob instance;

  /**
   * Synchronized so two first calls at once still build only one instance; if the constructor
   * throws, instance stays null and the next call tries again.
   */
  public static synchronized BackgroundJob getInstance() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
    if (instance == null) {
      instance = new BackgroundJob();
    }
    return instance;
  }

  private BackgroundJob() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
    keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
    // The Android keystore is loaded with no stream or password; KeyStore calls made before load
    // throw KeyStoreException.
    keyStore.load(null);
  }

  public void createKeyPair() throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    // An existing entry is kept, so data encrypted earlier under this alias still decrypts with
    // the same private key.
    if (!keyStore.containsAlias(KEY_STORE_ALIAS)) {
      KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
      // API 23 and later describe the key with KeyGenParameterSpec; the PKCS1 padding declared
      // here must match CIPHER_ALGORITHM.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        keyPairGenerator.initialize(
            new KeyGenParameterSpec.Builder(
                KEY_STORE_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build());
      } else {
        // Older releases use KeyPairGeneratorSpec, which needs a Context and the fields of a
        // self-signed certificate.
        Context context = CommonCapabilities.getInstance().getContext();

        // Generate a key pair for encryption
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The certificate is valid from now until fifty years from now.
        end.add(Calendar.YEAR, 50);

        String alias = KEY_STORE_ALIAS;
        //noinspection deprecation
        keyPairGenerator.initialize(
            new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal(String.format("CN=%s", alias)))
                .setSerialNumber(BigInteger.valueOf(1000000))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build());
      }
      // The returned pair is not kept; it is stored in the keystore under the alias and read back
      // through getCertificate and getKey.
      keyPairGenerator.generateKeyPair();
    }
  }

  public String encrypt(byte[] bytes) throws NoSuchPaddingException, NoSuchAlgorithmException,
      KeyStoreException, BadPaddingException, IllegalBlockSizeException, IOException, InvalidKeyException {
    Cipher cipher;
    cipher = Cipher.getInstance(CIPHER_ALGORITHM);
    cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());

    int bufferLength = 245; // for 2048 key length, 245 bytes of data per block (11 bytes go to padding)
    int offset = 0;
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    // Example: 500 bytes are split into chunks of 245, 245 and 10, and each doFinal gives a
    // 256-byte block, 768 bytes in all. Empty input skips the loop and returns the Base64 of an
    // empty array.
    while (offset < bytes.length) {
      if (bytes.length - offset < bufferLength) {
        bufferLength = bytes.length - offset;
      }

      byte[] encData = cipher.doFinal(bytes, offset, bufferLength);
      byteArrayOutputStream.write(encData);
      offset += bufferLength;
    }

    byte[] vals = byteArrayOutputStream.toByteArray();

    // decrypt decodes with the same DEFAULT flag, so the line breaks this adds are accepted there.
    return Base64.encodeToString(vals, Base64.DEFAULT);
  }

  public byte[] decrypt(String encryptedString) throws NoSuchPaddingException, NoSuchAlgorithmException,
      UnrecoverableKeyException, KeyStoreException, InvalidKeyException, BadPaddingException,
      IllegalBlockSizeException, IOException {
    Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
    Key key = getPrivateKey();
    // The result is null when no private key is stored, for example if createKeyPair never ran.
    if (key == null) return null;

    cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());

    final byte[] bytes = Base64.decode(encryptedString, Base64.DEFAULT);

    // 2048 / 8 = 256 bytes, the size of one ciphertext block, so the 768 bytes from the encrypt
    // example are read as three blocks.
    int bufferLength = KEY_LENGTH / 8;
    int offset = 0;
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    while (offset < bytes.length) {
      if (bytes.length - offset < bufferLength) {
        bufferLength = bytes.length - offset;
      }

      byte[] decData = cipher.doFinal(bytes, offset, bufferLength);
      byteArrayOutputStream.write(decData);
      offset += bufferLength;
    }

    return byteArrayOutputStream.toByteArray();
  }

  /**
   * The public key comes from the certificate stored with the pair; null is returned when the
   * alias is missing.
   */
  private PublicKey getPublicKey() throws KeyStoreException {
    if (keyStore != null && keyStore.getCertificate(KEY_STORE_ALIAS) != null)
      return keyStore.getCertificate(KEY_STORE_ALIAS).getPublicKey();
    return null;
  }

  private Key getPrivateKey() throws KeyStoreException, NoSuchAlgorithmException,
      UnrecoverableKeyException {
    if (keyStore == null) return null;
    // Keystore keys have no password, hence null; getKey returns null when the alias is absent.
    return keyStore.getKey(KEY_STORE_ALIAS, null);
  }
}
