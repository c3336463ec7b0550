package com.lordara.base.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads a string from the app's default SharedPreferences, returning def when the key is absent.
 */
public class PreferenceUtils {

    public static String getString(Context context, String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }
}
