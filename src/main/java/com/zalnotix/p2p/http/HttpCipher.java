package com.zalnotix.p2p.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lordara.base.cipher.AES;
import com.lordara.base.cipher.CipherText;
import com.lordara.base.util.StringUtils;
import com.lordara.base.debug.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * http 数据加解密工具
 */

public class HttpCipher {

    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .serializeNulls()
            .create();

    /**
     * 不加密，只发起 Post 参数
     *
     * @param params params
     * @return org.json
     */
    public static String encryptParamPlain(Object params) {
        // Gson turns a null argument into the text "null", so null params yield "null" rather than
        // an empty string.
        return GSON.toJson(params);
    }

    /**
     * 使用 V1 版本加密 Post 参数
     *
     * @param params params
     * @return cipher
     * @throws UnsupportedEncodingException           e
     * @throws InvalidAlgorithmParameterException     e
     * @throws InvalidKeyException                    e
     * @throws NoSuchAlgorithmException               e
     * @throws BadPaddingException                    e
     * @throws IllegalBlockSizeException              e
     * @throws NoSuchPaddingException                 e
     */
    public static String encryptParamV1(Object params) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // This path always runs params through Gson, so a String argument becomes a quoted JSON
        // string. The V2 and content paths send a String verbatim.
        return encryptParam(params, AES.CipherGen.FIRST);
    }

    /**
     * 使用 V2 版本加密 Post 参数。
     * <p>
     * 启用时在明文最前面附加一个 4 位随机字符串，如 xxxx{"uuid","xxx"}
     * </p>
     *
     * @param params  密文明文
     * @param randomPrefix 是否在明文前附加随机字符串
     * @return V2 密文
     */
    public static String encryptParamV2(Object params, boolean randomPrefix) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // When randomPrefix is false, the plaintext is only the payload with no random characters in
        // front. The V1 key generator is never used here.
        return randomPrefix ? encryptParamV2(params) : encryptParam(params, AES.CipherGen.SECOND, "");
    }

    /**
     * 使用 V2 版本加密 Post 参数
     *
     * @param params params
     * @return V2 加密
     * @throws UnsupportedEncodingException           e
     * @throws InvalidAlgorithmParameterException     e
     * @throws InvalidKeyException                    e
     * @throws NoSuchAlgorithmException               e
     * @throws BadPaddingException                    e
     * @throws IllegalBlockSizeException              e
     * @throws NoSuchPaddingException                 e
     */
    public static String encryptParamV2(Object params) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A new four-character prefix is drawn on every call and placed before the payload.
        return encryptParam(params, AES.CipherGen.SECOND, StringUtils.randomString(4));
    }

    /**
     * 不加密，只发起 Post 内容
     *
     * @param content content
     * @return org.json bytes
     */
    public static byte[] encryptContentPlain(Object content) {
        String requestOrgJson = GSON.toJson(content);
        // getBytes() without a charset encodes with the platform default charset.
        return requestOrgJson.getBytes();
    }

    /**
     * 使用 V1 版本加密 Post 内容
     *
     * @param content content
     * @return V1 加密
     * @throws UnsupportedEncodingException           e
     * @throws InvalidAlgorithmParameterException     e
     * @throws InvalidKeyException                    e
     * @throws NoSuchAlgorithmException               e
     * @throws BadPaddingException                    e
     * @throws IllegalBlockSizeException              e
     * @throws NoSuchPaddingException                 e
     */
    public static byte[] encryptContentV1(Object content) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The prefix is empty, so a String argument is encrypted verbatim and not JSON-quoted,
        // unlike encryptParamV1.
        return encryptContent(content, AES.CipherGen.FIRST);
    }

    /**
     * 使用 V2 版本加密 Post 内容
     *
     * @param content content
     * @return V2 加密
     * @throws UnsupportedEncodingException           e
     * @throws InvalidAlgorithmParameterException     e
     * @throws InvalidKeyException                    e
     * @throws NoSuchAlgorithmException               e
     * @throws BadPaddingException                    e
     * @throws IllegalBlockSizeException              e
     * @throws NoSuchPaddingException                 e
     */
    public static byte[] encryptContentV2(Object content) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // V2 content never gets the random prefix that encryptParamV2(Object) adds.
        return encryptContent(content, AES.CipherGen.SECOND, "");
    }

    /**
     * 明文响应解析「非数据加密方式」
     *
     * @param responseJson json
     * @param clazz clazz
     * @return 对象
     */
    public static Object decryptResponsePlain(String responseJson, Class<?> clazz) {
        // Malformed JSON is swallowed and gives null, so callers cannot tell a parse failure from
        // a JSON null or empty input.
        Object data = null;
        try {
            data = GSON.fromJson(responseJson, clazz);
        } catch (JsonSyntaxException e) {
        }
        return data;
    }

    /**
     * 使用 V1 版本解析响应「数据加密方式」
     *
     * @param response response
     * @param clazz    决定对象类型
     * @return Object
     * @throws UnsupportedEncodingException           e
     * @throws InvalidAlgorithmParameterException     e
     * @throws InvalidKeyException                    e
     * @throws NoSuchAlgorithmException               e
     * @throws BadPaddingException                    e
     * @throws IllegalBlockSizeException              e
     * @throws NoSuchPaddingException                 e
     */
    public static Object decryptResponseV1(String response, Class<?> clazz) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Reverses Base64 and AES only, with no URL decoding, even though parameters are
        // URL-encoded on the way out.
        return decryptResponse(response, clazz, AES.CipherGen.FIRST);
    }

    /**
     * 使用 V2 版本解析响应「数据加密方式」
     *
     * @param response response
     * @param clazz clazz
     * @return Object
     * @throws UnsupportedEncodingException           e
     * @throws InvalidAlgorithmParameterException     e
     * @throws InvalidKeyException                    e
     * @throws NoSuchAlgorithmException               e
     * @throws BadPaddingException                    e
     * @throws IllegalBlockSizeException              e
     * @throws NoSuchPaddingException                 e
     */
    public static Object decryptResponseV2(String response, Class<?> clazz) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decryptResponse(response, clazz, AES.CipherGen.SECOND);
    }

    /**
     * Always serializes with Gson, so a String is quoted and null becomes "null".
     */
    private static String encryptParam(Object params, AES.CipherGen generator) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // AES, Base64 and URL encoding are all enabled, so the result is text that can be sent as
        // a POST parameter.
        return new CipherText.Builder(GSON.toJson(params), generator)
                .aesCodec(true)
                .base64Codec(true)
                .urlCodec(true)
                .build()
                .asString();
    }

    /**
     * The payload is appended after the prefix. A String payload is appended verbatim and any
     * other object is serialized with Gson. A null payload leaves only the prefix, which is an
     * empty plaintext when the prefix is "". Example: prefix "abcd" with {"uuid":"x"} gives
     * abcd{"uuid":"x"}.
     */
    private static String encryptParam(Object params, AES.CipherGen generator, String prefix) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        if (params != null) {
            if (params instanceof String) {
                prefix += params.toString();
            } else {
                prefix += GSON.toJson(params);
            }
        }
        return new CipherText.Builder(prefix, generator)
                .aesCodec(true)
                .base64Codec(true)
                .urlCodec(true)
                .build()
                .asString();
    }

    private static byte[] encryptContent(Object content, AES.CipherGen generator) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return encryptContent(content, generator, "");
    }

    /**
     * Uses the same prefix and payload rules as encryptParam(Object, CipherGen, String).
     */
    private static byte[] encryptContent(Object content, AES.CipherGen generator, String prefix) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        if (content != null) {
            if (content instanceof String) {
                prefix += content.toString();
            } else {
                prefix += GSON.toJson(content);
            }
        }
        Logger.debug("HttpCipher", "加密前：" + prefix);
        // There is no URL-encoding stage here: the result is returned as raw bytes for the POST
        // body, not as a parameter string.
        return new CipherText.Builder(prefix, generator)
                .aesCodec(true)
                .base64Codec(true)
                .build()
                .asBytes();
    }

    private static Object decryptResponse(String response, Class<?> clazz, AES.CipherGen genType)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Passing false to both stages selects decoding, reversing the Base64 and AES steps of
        // encryptContent. Cipher failures are thrown as the checked exceptions declared above.
        byte[] plainBytes = new CipherText.Builder(response, genType)
                .base64Codec(false)
                .aesCodec(false)
                .build()
                .asBytes();
        Logger.debugBytes("HttpCipher", "解密后：", plainBytes);
        // The reader decodes the decrypted bytes with the platform default charset.
        InputStreamReader is = new InputStreamReader(new ByteArrayInputStream(plainBytes));

        Object data = null;
        try {
            // Only JSON syntax errors are caught. They are printed and give a null result.
            data = GSON.fromJson(is, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return data;
    }

}
