/*
 * Keeps two version codes in one multi-process preferences file, the one recorded as old and the
 * latest one seen, and writes each with a synchronous commit.
 */
package com.lordara.base.version.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录的版本号：上次启动时的版本与最近检测到的新版本
 */
public class Version {

    private static final String SP_NAME = "vversion";
    private static final String KEY_OLD = "old";
    private static final String KEY_LATEST = "latest";

    /**
     * 0 until a version has been saved.
     */
    public static int readOld(Context context) {
        return prefs(context).getInt(KEY_OLD, 0);
    }

    public static void saveOld(Context context, int versionCode) {
        prefs(context).edit().putInt(KEY_OLD, versionCode).commit();
    }

    public static void saveLatest(Context context, int versionCode) {
        prefs(context).edit().putInt(KEY_LATEST, versionCode).commit();
    }

    /**
     * Every accessor goes through here, so both keys share the same file and mode.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
    }
}
