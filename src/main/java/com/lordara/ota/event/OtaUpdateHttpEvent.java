package com.lordara.ota.event;

import com.lordara.base.legacy.reporter.ReportParam;

/**
 * The upgrade status report for the HTTP reporter.
 */
public class OtaUpdateHttpEvent {
    public ReportParam param;

    public OtaUpdateHttpEvent(ReportParam param) {
        this.param = param;
    }
}
