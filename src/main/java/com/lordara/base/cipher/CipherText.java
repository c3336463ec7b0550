/*
 * Holds a byte buffer that the Builder changes in place through any chain of steps: Base64, AES
 * with the key and iv of the chosen CipherGen, and URL encoding. Each step replaces data with its
 * own output, so steps run in the order they are called, and undoing a chain means calling the
 * inverse steps in reverse order. A null buffer makes every step do nothing, and asString or
 * asBytes then give an empty result.
 */
package com.lordara.base.cipher;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CipherText {
    private byte[] data;
    /**
     * Both constructors overwrite this default, so the CipherGen passed to the Builder is the one
     * used.
     */
    private AES.CipherGen cipherGen = AES.CipherGen.SECOND;

    private CipherText(byte[] data, AES.CipherGen cipherGen) {
        this.data = data;
        this.cipherGen = cipherGen;
    }

    private CipherText(String text, AES.CipherGen cipherGen) {
        // Uses the platform default charset, the same one asString uses to turn bytes back into
        // text.
        this(text.getBytes(), cipherGen);
    }

    private void base64Codec(boolean encoding) {
        if(data != null) {
            if(encoding) {
                // NO_WRAP leaves out line breaks, so long output stays on one line.
                data = Base64.encode(data, Base64.NO_WRAP);
            } else {
                data = Base64.decode(data, Base64.NO_WRAP);
            }
        }
    }

    private void aesCodec(boolean encrypting) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if(data != null) {
            if(encrypting) {
                // AES.encrypt gives an empty array when the key or iv is null, while AES.decrypt
                // has no such check.
                data = AES.encrypt(data, cipherGen.key, cipherGen.iv);
            } else {
                data = AES.decrypt(data, cipherGen.key, cipherGen.iv);
            }
        }
    }

    private void urlCodec(boolean encoding) {
        if(data != null) {
            try {
                if(encoding) { // java.net.URLEncoder
                    // Characters such as '+', '/' and '=' that Base64 output can hold become %XX
                    // escapes, e.g. "a+b=" becomes "a%2Bb%3D". Every Java platform supports UTF-8,
                    // so the catch is not expected to run.
                    data = URLEncoder.encode(new String(data), "utf-8").getBytes();
                } else { // java.net.URLDecoder
                    data = URLDecoder.decode(new String(data), "utf-8").getBytes();
                }
            } catch (UnsupportedEncodingException ignored) {}
        }
    }

    public String asString() {
        return data != null ? new String(data) : "";
    }

    public byte[] asBytes() {
        // Hands back the internal array itself, so changes to it change this object.
        return data != null ? data : new byte[0];
    }

    public static class Builder {
        private CipherText cipherText;

        /**
         * The Builder wraps one instance, and build returns that same object, so Builder calls
         * made after build still change it.
         */
        public Builder(String text, AES.CipherGen cipherGen) {
            cipherText = new CipherText(text, cipherGen);
        }

        public Builder base64Codec(boolean encoding) {
            cipherText.base64Codec(encoding);
            return this;
        }

        public Builder aesCodec(boolean encrypting) throws UnsupportedEncodingException,
                InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            cipherText.aesCodec(encrypting);
            return this;
        }

        public Builder urlCodec(boolean encoding) {
            cipherText.urlCodec(encoding);
            return this;
        }

        public CipherText build() {
            return cipherText;
        }
    }
}
