package com.lordara.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * Utility for android.
 */
public class AndroidUtils {
    /** Tag to log. */
    private static String tag = AndroidUtils.class.getSimpleName();

    private AndroidUtils() {
    }

    /**
     * Check if the last two digits of the build number are '00',
     * which indicates invalid build.
     *
     * @param ctx context
     * @return true if valid, false invalid
     */
    public static boolean isBuildNumberValid(Context ctx) {
        // For example, version code 1200 is invalid and 1201 is valid.
        return AppUtils.getVersionCode(ctx) % 100 != 0;
    }

    /**
     * 获取渠道号
     */
    public static String getChannel(Context context) {
        // Returns "" when no channel has been stored.
        return PreferenceUtils.getString(context, "LINKIN_CHANNEL", "");
    }

    /**
     * Is android 7.0 or later.
     *
     * @return true if so
     */
    public static boolean isAndroidNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Build by ZXIC company.
     */
    public static boolean isZxicDevice() {
        // Requires both Nougat or later and a manufacturer equal to exactly "ZXIC", compared
        // case-sensitively.
        return isAndroidNougatOrLater() && TextUtils.equals("ZXIC", PropertyUtils.get("ro.product.manufacturer"));
    }

    /**
     * Get file uri. For Android N, it is necessary.
     *
     * @param context context
     * @param filepath file path
     * @return uri
     */
    public static Uri getFileUri(Context context, String filepath) {
        Uri uri = null;
        // The result stays null when the file does not exist.
        if (FileUtils.exists(filepath)) {
            if (isAndroidNougatOrLater()) {  // Android N or later version
                // The authority must match the FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filepath));
            } else {
                uri = Uri.parse("file://" + filepath);
            }
        }
        return uri;
    }

    /**
     * Apply file uri for Android N. For Android N, it is necessary.
     *
     * @param ctx context
     * @param intent intent
     * @param mimeType mime type
     * @param filepath file path
     * @param granted granted to write permission
     * @return intent
     */
    public static Intent applyFileIntent(Context ctx, Intent intent, String mimeType, String filepath, boolean granted) {
        Uri uri = getFileUri(ctx, filepath);
        // For a missing file, the intent is returned without data or grants.
        if (uri != null) {
            if (isAndroidNougatOrLater()) {  // Android N or later version
                // The receiver needs the read grant to open a content URI. Write access is added
                // only when requested.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (granted) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            intent.setDataAndType(uri, mimeType);
        }
        return intent;
    }
}
