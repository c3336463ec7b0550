package com.lordara.base.util;

import java.security.SecureRandom;

/**
 * Null-safe text checks plus a random string generator. isEmpty and isBlank treat null as empty,
 * and isBlank also ignores surrounding whitespace. randomString picks each character uniformly
 * from 62 letters and digits with SecureRandom; length 0 gives "", and a negative length throws.
 */
public class StringUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Null becomes "", other text is trimmed.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Letters and digits, e.g. randomString(4) gives "a9Xk".
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
