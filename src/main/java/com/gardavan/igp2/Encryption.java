/*
 * Wraps an AES key and IV to encrypt and decrypt UTF-8 text. getDefault derives the key once. Each
 * call to encryptOrNull or decryptOrNull then builds a fresh CBC cipher from the same key and IV,
 * so an instance keeps no cipher state between calls.
 */
package com.gardavan.igp2;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of short texts (the part lists kept in sha1Feild), with a key drawn from a password and
 * a salt; the result is Base64. Each method answers null when it fails.
 */
public class Encryption {

    private final SecretKeySpec key;
    private final byte[] iv;

    private Encryption(SecretKeySpec key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // PBKDF2 with HMAC-SHA1 and one iteration yields 128 bits, which SecretKeySpec uses as
            // an AES-128 key. A null key or salt throws, is caught, and gives null.
            byte[] secret = factory.generateSecret(new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), 1, 128)).getEncoded();
            return new Encryption(new SecretKeySpec(secret, "AES"), iv);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The IV must be 16 bytes, the AES block size, or init throws and the calling method returns
     * null.
     */
    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }

    public String encryptOrNull(String text) {
        try {
            // NO_WRAP leaves no line breaks in the result; decryptOrNull decodes with the same
            // flag.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decryptOrNull(String data) {
        try {
            // A different key or IV, or altered text, usually fails the PKCS5 padding check and
            // gives null rather than wrong text.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
