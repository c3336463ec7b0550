/*
 * Stand-in for the analytics SDK's UMADplus: each call is logged.
 */
package com.umeng.analytics.dplus;

import android.content.Context;

import com.lordara.base.debug.logger.Logger;

import java.util.Map;

public class UMADplus {

    public static void registerSuperProperty(Context context, String key, Object value) {
        Logger.log("Analytics", "registerSuperProperty " + key + "=" + value);
    }

    /**
     * Only logs the event; the SDK records and uploads it.
     */
    public static void track(Context context, String event, Map<String, Object> properties) {
        Logger.log("Analytics", "track " + event + " " + properties);
    }
}
