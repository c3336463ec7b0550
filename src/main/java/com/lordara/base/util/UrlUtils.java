package com.lordara.base.util;

public class UrlUtils {

    public static boolean hasQuery(String url) {
        return url != null && url.contains("?");
    }

    /**
     * The url without its query, which may carry encrypted data: "http://h/p?i=x" gives
     * "http://h/p".
     */
    public static String format(String url) {
        if (url == null) {
            return "";
        }
        int index = url.indexOf('?');
        return index == -1 ? url : url.substring(0, index);
    }

    public static String toReportValue(String url) {
        return format(url);
    }
}
