/*
 * Holds the package name and channel sent with an update check. The Context constructor reads the
 * channel from preferences under LINKIN_CHANNEL, defaulting to an empty string, and maps the value
 * commond to empty as well.
 */
package com.lordara.base.version.bean;

import android.content.Context;

import com.lordara.base.util.PreferenceUtils;

/**
 * 当前App信息
 */
public final class AppInfo {

    public String packname;
    public String channel;

    public AppInfo(Context context) {
        packname = context.getPackageName();
        channel = readChannel(context);
    }

    public AppInfo(String packname, String channel) {
        this.packname = packname;
        this.channel = channel;
    }

    private static String readChannel(Context context) {
        // 读取渠道号,如果读取不到渠道号，一律作为公版处理
        String channel = PreferenceUtils.getString(context, "LINKIN_CHANNEL", "");
        if ("commond".equals(channel)) {
            channel = "";
        }
        return channel;
    }
}
