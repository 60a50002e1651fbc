/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, producing and accepting
 * Base64 text. Both directions derive their key material from the key string in the same way. The
 * first 16 UTF-8 bytes become the IV, and buildKey makes a 32-byte AES key. Text encrypted under
 * one key string therefore decrypts only with that same string. Failures come back as a null
 * result rather than as exceptions.
 */
package com.velverix.enterprisecontact.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipherUtil {
    @SuppressLint("TrulyRandom")
    public static String encrypt(String content, String key) {
        String result = null;
        try {
            byte[] raw = content.getBytes("UTF8");

            // 16 byte IV AND 32 byte key
            byte[] iv = new byte[16]; // 16字节向量
            // The IV is the key's first 16 UTF-8 bytes, so it is fixed per key and the same
            // plaintext always yields the same ciphertext.
            System.arraycopy(key.getBytes("UTF8"), 0, iv, 0, 16);
            SecretKeySpec skeyspec = buildKey(key);

            IvParameterSpec ivspec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");// "算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec, ivspec);
            byte[] encrypted = cipher.doFinal(raw);
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Zero-fills 32 bytes and copies in at most 32 key bytes: a 20-byte key gives 20 key bytes
     * plus 12 zeros, and a 40-byte key is cut to its first 32.
     */
    private static SecretKeySpec buildKey(String key) throws UnsupportedEncodingException {
        byte[] realKey = new byte[32];
        Arrays.fill(realKey, (byte) 0x00);

        byte[] raw = key.getBytes("UTF-8");
        System.arraycopy(raw, 0, realKey, 0, raw.length < realKey.length ? raw.length : realKey.length);

        SecretKeySpec skeyspec = new SecretKeySpec(realKey, "AES");
        return skeyspec;
    }

    public static String decrypt(String encrypted, String key) {
        String result;
        try {
            // 16 byte IV AND 32 byte key
            byte[] iv = new byte[16]; // 16字节向量
            System.arraycopy(key.getBytes("UTF8"), 0, iv, 0, 16);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);// 使用CBC模式，需要一个向量iv

            SecretKeySpec skeySpec = buildKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, paramSpec);

            // A Base64 error reaches the outer catch, while bad padding or a wrong key reaches the
            // inner one; both log and return null.
            byte[] base64Byte = Base64.decode(encrypted, Base64.DEFAULT);
            try {
                byte[] original = cipher.doFinal(base64Byte);
                result = new String(original);
            } catch (Exception ex) {
                System.out.println(ex.toString());
                result = null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            result = null;
        }
        return result;
    }

}
