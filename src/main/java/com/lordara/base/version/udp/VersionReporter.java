/*
 * Singleton that sends one UDP event per call, with the package name and the old and new version
 * codes as common data, the event's action id, and the event object as extra data, under prefix
 * "vevent" and the host postfix from init.
 */
package com.lordara.base.version.udp;

import android.content.Context;

import com.lordara.base.ndownload.report.event.ReportEvent;
import com.zalnotix.base.reporter.UDPEvent;

import java.util.HashMap;

/**
 * 版本更新事件上报：每个事件带上包名及升级前后的版本号
 */
public enum VersionReporter {
    INSTANCE;

    private String postfixHost;

    /**
     * Until init runs, postfixHost is null and report passes null as the postfix.
     */
    public void init(String postfixHost) {
        this.postfixHost = postfixHost;
    }

    public void report(Context context, ReportEvent event, int oldVC, int newVC) {
        HashMap<String, Object> common = new HashMap<>();
        common.put("packageName", context.getPackageName());
        common.put("oldVersion", oldVC);
        common.put("newVersion", newVC);
        new UDPEvent(event.getEventCode())
                .addCommonData(common)
                .addActionId(event.getActionId())
                .addExtObj(event)
                .setLogTag("version")
                .prefix("vevent").postfix(postfixHost)
                .report();
    }
}
