package com.lordara.base.serial;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lordara.base.util.AppUtils;
import com.lordara.base.util.PropertyUtils;
import com.lordara.base.util.StringUtils;

/**
 * Resolves the serial number in a fixed order: the preset value, then the cached value, then a
 * content-provider query.
 */
public class SerialNumberReader {
    /** Preset serial number, returned as is when set. */
    private static String fixedSn = null;
    /** Cached serial number. */
    private static String cachedSn = null;
    /** Package of content-provider. */
    private static String providerPackage = null;
    /** Authority of content-provider. */
    private static String providerAuthority = null;
    /** OS name, yunos or livetv */
    private static String osName = "";

    static {
        osName = PropertyUtils.get("ro.linkin.os", "");
        // An unset or empty property falls back to "yunos", so any value other than "livetv"
        // selects the linkin provider.
        if (StringUtils.isEmpty(osName)) {
            osName = "yunos";
        }
    }

    /**
     * Obtain serial number in device.
     *
     * @param context context
     * @return serial number
     */
    public static String getSn(Context context) {
        String sn;
        if(fixedSn != null) {
            sn = fixedSn;
        } else if (cachedSn != null) {
            sn = cachedSn;
        } else {
            // With no provider package set, the provider is queried without an install check. With
            // one set but not installed, the result is "" and nothing is queried.
            if(providerPackage == null || AppUtils.isAppInstalled(context, providerPackage)) {
                String authority = providerAuthority;
                if(authority == null) {
                    // LiveTV uses 'com.livetv.provider.SnContentProvider'.
                    authority = "livetv".equals(osName) ? "com.livetv.provider.SnContentProvider" : "com.lordara.provider.SnContentProvider";
                }
                sn = queryFromProvider(context, authority);
                // An empty result is never cached, so every later call queries the provider again
                // until it returns a value.
                if(!StringUtils.isEmpty(sn)) {
                    // Cache serial number here to speed up next query.
                    cachedSn = sn;
                }
            } else {
                sn = "";
            }
        }
        return sn;
    }

    /**
     * Query serial number from content-provider.
     *
     * @param ctx context
     * @param authority authority of content-provider
     * @return serial number
     */
    private static String queryFromProvider(final Context ctx, String authority) {
        // Any failure, such as a missing provider, missing column or security error, ends in ""
        // rather than an exception.
        try {
            Uri uri = Uri.parse("content://" + authority + "/sn");
            Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
            if(cursor != null) {
                try {
                    // Returns the first row whose "_sncode" is non-empty. Later rows are read only
                    // while earlier ones are empty.
                    if(cursor.moveToFirst()) {
                        do {
                            String sn = cursor.getString(cursor.getColumnIndex("_sncode"));
                            if(!StringUtils.isEmpty(sn)) {
                                return sn;
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Runs on the early return too, so the cursor is closed on every path.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
