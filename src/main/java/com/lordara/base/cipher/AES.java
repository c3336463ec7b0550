package com.lordara.base.cipher;

import com.lordara.base.keytables.TextBuilder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The advanced-encryption-standard stuff.
 */
public class AES {
    /** AES cipher keys and iv-keys. */
    private static final String firstKey = TextBuilder.buildForMode(4096);
    /**
     * Built once at class load from mode values 4096, 8192 (4096 << 1), 12288 (4096 * 3) and 16384
     * (4096 << 2). Each key and iv must keep its own mode.
     */
    private static final String firstIv = TextBuilder.buildForMode(4096 << 1);
    private static final String secondKey = TextBuilder.buildForMode(4096 * 3);
    private static final String secondIv = TextBuilder.buildForMode(4096 << 2);

    /**
     * AES encryption.
     *
     * @param data plain-text bytes
     * @param pskey private key
     * @param pskiv private iv key
     * @return encrypted data bytes
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    static public byte[] encrypt(byte[] data, String pskey, String pskiv) throws InvalidAlgorithmParameterException,
        InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // With a null key or iv, an empty array is returned and the data is not encrypted.
        byte[] encrypt = new byte[0];
        if (pskey != null && pskiv != null) {
            // AES needs 16, 24 or 32 key bytes and CBC needs a 16-byte iv, or init throws. Here
            // the platform default charset is used, while decrypt uses ASCII; for ASCII-only keys
            // both give the same bytes.
            byte[] keyBytes = pskey.getBytes();
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(pskiv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // PKCS5 padding rounds the output up to the next multiple of 16 bytes. For example, 20
            // plain bytes give 32, and 16 give 32 too.
            encrypt = cipher.doFinal(data);
        }
        return encrypt;
    }

    /**
     * AES decryption.
     *
     * @param data encrypted data bytes
     * @param pskey private key
     * @param pskiv private iv key
     * @return decrypted data bytes
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    static public byte[] decrypt(byte[] data, String pskey, String pskiv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
        InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // There is no null check here, so a null key or iv throws instead of returning an empty
        // array.
        byte[] raw = pskey.getBytes("ASCII");
        SecretKeySpec key = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(pskiv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // A wrong key, a wrong iv or altered data usually surfaces here as BadPaddingException.
        return cipher.doFinal(data);
    }

    /**
     * AES cipher generation.
     */
    public enum CipherGen {
        /**
         * Each generation pairs one key with its iv. The fields are package-visible so CipherText
         * can read them.
         */
        FIRST(firstKey, firstIv),
        SECOND(secondKey, secondIv);

        String key;
        String iv;

        CipherGen(String key, String iv) {
            this.key = key;
            this.iv = iv;
        }
    }
}
