/*
 * Converts objects to and from the wire formats the request classes use: plain JSON through one
 * shared Gson, or text run through CipherText with AES.CipherGen.SECOND. Strings go in as they
 * are, other objects as JSON, with a prefix string put in front before encryption. The string form
 * also enables the URL codec because it ends up in query parameters, while the byte form feeds
 * request bodies. decrypt runs the codecs with false flags and parses the plaintext into the
 * requested class.
 */
package com.lordara.base.nhttp.codec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lordara.base.cipher.AES;
import com.lordara.base.cipher.CipherText;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CipherJson {

	/**
	 * HTML escaping is off so characters such as < and = stay literal, and null fields are written
	 * out rather than dropped.
	 */
	private static final Gson gson = new GsonBuilder()
			.disableHtmlEscaping().serializeNulls().create();

	/**
	 * getBytes() uses the platform default charset.
	 */
	public static byte[] toJsonBytes(Object data) {
		return gson.toJson(data).getBytes();
	}

	public static String encryptToString(Object data)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Puts whatever StringUtils.randomString(4) returns in front of the plaintext.
		return encryptWith(data, AES.CipherGen.SECOND, StringUtils.randomString(4));
	}

	public static byte[] encryptToBytes(Object data)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return encryptBytesWith(data, AES.CipherGen.SECOND, "");
	}

	/**
	 * Malformed JSON yields null instead of an exception; ResponseParser turns that null into an
	 * error.
	 */
	public static Object fromJson(String content, Class<?> clazz) {
		Object instance = null;
		try {
			instance = gson.fromJson(content, clazz);
		} catch (JsonSyntaxException ignore) {
		}
		return instance;
	}

	public static Object decrypt(String content, Class<?> clazz)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return decryptWith(content, clazz, AES.CipherGen.SECOND);
	}

	private static String encryptWith(Object data, AES.CipherGen cipherGen, String prefix)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Null data leaves only the prefix to encrypt. A String is used as is rather than as a
		// quoted JSON string, so data abc with prefix xy encrypts xyabc.
		if (null != data) {
			if (data instanceof String) {
				prefix += data.toString();
			} else {
				prefix += gson.toJson(data);
			}
		}
		return new CipherText.Builder(prefix, cipherGen).aesCodec(true).base64Codec(true).urlCodec(true).build()
				.asString();
	}

	private static byte[] encryptBytesWith(Object data, AES.CipherGen cipherGen, String prefix)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		if (null != data) {
			if (data instanceof String) {
				prefix += data.toString();
			} else {
				prefix += gson.toJson(data);
			}
		}
			// Logs the full plaintext under the HttpCipher tag.
			Logger.debug("HttpCipher", "加密前：" + prefix);
			return new CipherText.Builder(prefix, cipherGen).aesCodec(true).base64Codec(true).build()
					.asBytes();
	}

	private static Object decryptWith(String content, Class<?> clazz,
	                                  AES.CipherGen cipherGen)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The codec flags are false here, in base64-then-AES order; any cipher exception
		// propagates to the caller.
		byte[] plainBytes = new CipherText.Builder(content, cipherGen).base64Codec(false).aesCodec(false).build()
				.asBytes();
		Logger.debugBytes("HttpCipher","解密后：", plainBytes);
		// The reader uses the platform default charset; a JsonSyntaxException is printed and null
		// is returned.
		InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(plainBytes));
		Object instance = null;
		try {
			instance = gson.fromJson(reader, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return instance;
	}

}
