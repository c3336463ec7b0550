/*
 * Resolves device properties once, in the static initializer, into public fields that other
 * classes read. These are the real model, product name, platform flags, vendor id and OS name,
 * plus a set of server hosts chosen by the OS name. getProperty serves lookups from a cache, then
 * from SystemProps when a context is available, and finally by running getprop; only non-empty
 * values are cached. getServerUrl builds the update server URL from the chosen host unless offline
 * mode is on.
 */
package com.lordara.ota.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lordara.base.util.PropertyUtils;
import com.lordara.ota.storage.SystemProps;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class PropUtil {
    /**
     * While this is null, getProperty skips the SystemProps step and goes straight to getprop.
     */
    private static Context appContext;
    public static String productName = "";
    public static String realModel = null;
    public static String osName = null;
    public static String vendorId = null;
    private static String desktopHost = null;
    private static String uploadHost = null;
    private static String ssHost = null;
    private static String ooHost = null;
    private static String eventHost = null;
    private static String lurepHost = null;
    /**
     * Cache for getProperty keyed by property name. Entries are never removed, so a property that
     * changes later still returns its first value.
     */
    private static Map<String, String> propCache = new HashMap();

    public static boolean isMtkPlatform = false;

    public static boolean isFullGs703d = false;

    public static boolean isRk322x = false;
    /**
     * When true, getServerUrl returns the fixed offline URL whatever the ota.offline property
     * says.
     */
    public static boolean isOffline = false;

    static {
        // The static block runs once at class initialization while appContext is still null, so
        // every lookup here goes through the cache or getprop.
        String model = getProperty("hw.yunos.real_model");

        if (!TextUtils.isEmpty(model)) {
            realModel = model;
        } else {
            realModel = Build.MODEL;
        }

        productName = getProperty("ro.product.name");
        if (!TextUtils.isEmpty(productName)) {
            OtaLog.logInfo("PropUtil", "productName: " + productName);
            // Three exact product names (compared case-insensitively) or any name containing
            // "3368" (case-sensitive) set isMtkPlatform; the rk322x check below is case-sensitive
            // too.
            if ("sac85_bx_c_ali_kk".equalsIgnoreCase(productName) ||
                    "sac85_bx_c_kk".equalsIgnoreCase(productName) ||
                    "rk312x".equalsIgnoreCase(productName) ||
                    productName.contains("3368")) {
                OtaLog.logInfo("PropUtil", "MTK原生 或者3128   rk312x  或者 3368   rk3368_box");
                isMtkPlatform = true;
            }
            if (productName.equalsIgnoreCase("full_gs703d")) {
                isFullGs703d = true;
            }
            if (productName.contains("rk322x")) {
                isRk322x = true;
            }
        }

        // Stays null when the property is missing or empty, because getProperty returns null then.
        vendorId = getProperty("hw.yunos.vendorID");
        String os = getProperty("ro.linkin.os");
        OtaLog.logDebug("DownloadInfoManager", "ro.linkin.os :" + os);
        // A missing or empty ro.linkin.os falls back to a fixed default name, so osName is never
        // null after initialization.
        if (!TextUtils.isEmpty(os)) {
            osName = os;
        } else {
            osName = "yunos";
        }
        // "android" is matched case-insensitively, while livetv and overseas_android are matched
        // exactly. Every other name uses the default host set, which differs from the android set
        // only in desktopHost.
        if (osName.equalsIgnoreCase("android")) {
            desktopHost = "d2.ota-main.example";
            uploadHost = "up.ota-main.example";
            ssHost = "ss.ota-main.example";
            ooHost = "oo.ota-main.example";
            eventHost = "event.ota-main.example";
            lurepHost = "lurep.ota-main.example";
        } else if (osName.equals("livetv") || osName.equals("overseas_android")) {
            desktopHost = "d2.ota-intl.example";
            uploadHost = "up.ota-intl.example";
            ssHost = "ss.ota-intl.example";
            ooHost = "oo.ota-intl.example";
            eventHost = "event.ota-intl.example";
            lurepHost = "lurep.ota-intl.example";
        } else {
            desktopHost = "desktop.ota-main.example";
            uploadHost = "up.ota-main.example";
            ssHost = "ss.ota-main.example";
            ooHost = "oo.ota-main.example";
            eventHost = "event.ota-main.example";
            lurepHost = "lurep.ota-main.example";
        }
    }


    public static String getServerUrl() {
        OtaLog.logInfo("PropUtil", "isOffline: " + isOffline);
        // Either the static flag or the ota.offline system property switches to the offline URL;
        // otherwise the URL is plain http to ooHost.
        if (isOffline || PropertyUtils.getBoolean("ota.offline", false)) {
            return "http://192.168.1.199";
        }
        return "http://" + ooHost;
    }


    /**
     * Returns null for an empty name or when no non-empty value is found. A cache hit returns at
     * once without reading the property again.
     */
    public static String getProperty(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (propCache.containsKey(name)) {
            return (String) propCache.get(name);
        }

        if (appContext != null) {
            String value = SystemProps.getSystemProperty(appContext, name);
            if (!TextUtils.isEmpty(value)) {
                propCache.put(name, value);
                return value;
            }
        }

        // Fall back to reading the property through the getprop binary
        ProcessBuilder pb = new ProcessBuilder(new String[]{"/system/bin/getprop", name});
        // stderr is merged into the same stream, so the first line read can come from either
        // output.
        pb.redirectErrorStream(true);
        InputStream is = null;
        Process process = null;
        try {
            process = pb.start();
            is = process.getInputStream();
            // Only the first output line is used. An empty line means the property is unset and is
            // not cached, and no output at all throws NoSuchElementException, which also maps to
            // null.
            String line = new Scanner(is).nextLine();
            if (line.length() == 0) {
                return null;
            }
            propCache.put(name, line);
            return line;
        } catch (NoSuchElementException localNoSuchElementException) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns, closing the stream and destroying
            // the getprop process.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception localException7) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
