/*
 * Reads Android system properties through SystemProperties. The string getters apply the caller's
 * default when a value is empty.
 */
package com.lordara.base.util;

import android.os.SystemProperties;

/**
 * 系统属性读取
 */
public class PropertyUtils {

    public static String get(String key) {
        // SystemProperties.get returns "" for an unset key, so this never yields a default.
        return SystemProperties.get(key);
    }

    /**
     * An unset or empty property gives the default, which may be null.
     */
    public static String get(String key, String def) {
        String value = SystemProperties.get(key);
        return StringUtils.isEmpty(value) ? def : value;
    }

    public static String getString(String key, String def) {
        // Same as get(key, def), so an empty value also gives def.
        return get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
