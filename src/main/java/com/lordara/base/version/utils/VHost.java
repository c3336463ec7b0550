/*
 * Resolves the version-check URL. A non-empty VHOST meta-data value wins; otherwise a boolean in
 * shared preferences picks the offline or the online address. The custom host is read once and
 * cached in a static field, and isCustom triggers that read on first use, so get works even when
 * init was never called.
 */
package com.lordara.base.version.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lordara.base.util.StringUtils;

/**
 * 版本检测接口地址：线上、线下（按键 098098 切换），或应用在 manifest 的 meta-data
 * "VHOST" 中给出的定制地址
 */
public class VHost {

    private static final String ONLINE = "http://up.firstvendor.example/api/v2/app/version";
    private static final String OFFLINE = "http://test.up.firstvendor.example/api/v2/app/version";
    private static final String META_CUSTOM_HOST = "VHOST";
    private static final String SP_NAME = "vhost";
    private static final String KEY_OFFLINE = "offline";

    /**
     * Null means not read yet; an empty string means read and absent, which stops repeated
     * package-manager lookups.
     */
    private static String sCustomHost;

    public static void init(Context context) {
        sCustomHost = readCustomHost(context);
    }

    public static String get(Context context) {
        if (isCustom(context)) {
            return sCustomHost;
        }
        return isOffline(context) ? OFFLINE : ONLINE;
    }

    public static boolean isCustom(Context context) {
        if (sCustomHost == null) {
            init(context);
        }
        return !StringUtils.isEmpty(sCustomHost);
    }

    /**
     * Stored in multi-process preferences, so VService in its own process sees the switch.
     */
    public static boolean isOffline(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS).getBoolean(KEY_OFFLINE, false);
    }

    public static void setOffline(Context context, boolean offline) {
        // commit writes synchronously, so the flag is stored before the call returns.
        context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS).edit().putBoolean(KEY_OFFLINE, offline).commit();
    }

    /**
     * A missing metaData bundle, a missing key and a failed package lookup all yield an empty
     * string rather than null, so the cache counts as filled.
     */
    private static String readCustomHost(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String host = meta == null ? null : meta.getString(META_CUSTOM_HOST);
            return host == null ? "" : host;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
