/*
 * Reads facts about packages through PackageManager and hands an apk file to the system installer.
 * Lookups that fail with NameNotFoundException are turned into plain values, 0 or false, instead
 * of exceptions.
 */
package com.lordara.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lordara.base.debug.logger.Logger;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 requests no extra package details; only versionCode of this app's own
            // package is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Hands the apk to the system installer.
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because startActivity from a context that is not an Activity requires
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file at path goes to AndroidUtils with the apk mime type; the log line below records
        // the data uri the intent ended up with.
        AndroidUtils.applyFileIntent(context, intent, "application/vnd.android.package-archive", path, false);
        Logger.log("AppUtils", "install " + path + " with " + intent.getData());
        context.startActivity(intent);
    }

    /**
     * The first signature of the archive as a hex string, or null when it has none.
     */
    public static String getApkSignature(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        // An unreadable archive gives a null PackageInfo, so each of these cases returns null
        // rather than throwing.
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        // toCharsString renders the signature bytes as hex, two characters per byte.
        return info.signatures[0].toCharsString();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned info is ignored.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
