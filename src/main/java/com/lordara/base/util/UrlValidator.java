package com.lordara.base.util;

import com.squareup.okhttp.HttpUrl;

/**
 * Validator to check URL.
 */
public class UrlValidator {
    /**
     * Check if url is valid.
     *
     * @param url url string
     * @return true if valid
     */
    public static boolean isValidUrl(String url) {
        // Null or empty input is rejected first. HttpUrl.parse returns null for anything that is
        // not a well-formed http or https URL.
        return !StringUtils.isEmpty(url) && HttpUrl.parse(url) != null;
    }
}
