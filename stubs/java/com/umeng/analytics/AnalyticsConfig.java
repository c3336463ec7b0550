/*
 * Stand-in for the analytics SDK's AnalyticsConfig: the channel given at start.
 */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    static String channel;

    public static String getChannel(Context context) {
        return channel;
    }
}
