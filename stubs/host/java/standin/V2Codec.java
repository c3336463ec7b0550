/*
 * Part of the server stand-ins: the servers' side of the V2 protocol, spoken through the
 * project's own cipher classes (CipherText under AES.CipherGen.SECOND).
 */
package standin;

import com.lordara.base.cipher.AES;
import com.lordara.base.cipher.CipherText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class V2Codec {

    /** Query parameters of a raw query, URL-decoded. */
    public static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), decodeUrl(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    /** A V2 parameter ("i" or "e"): base64 and AES undone, the 4 random characters dropped. */
    public static String param(String value) throws Exception {
        String plain = body(value);
        return plain.length() >= 4 ? plain.substring(4) : plain;
    }

    /** A V2 body: base64 and AES undone. */
    public static String body(String value) throws Exception {
        return new String(new CipherText.Builder(value, AES.CipherGen.SECOND)
                .base64Codec(false).aesCodec(false).build().asBytes(), "UTF-8");
    }

    /** A V2 answer: AES then base64, as the client decrypts it. */
    public static String encrypt(String json) throws Exception {
        return new CipherText.Builder(json, AES.CipherGen.SECOND).aesCodec(true).base64Codec(true).build().asString();
    }

    private static String decodeUrl(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
