package com.lordara.base.version.udp.event;

import com.lordara.base.ndownload.report.event.ReportEvent;

/**
 * Every version event shares one code; the action id tells them apart.
 */
public abstract class VersionEvent extends ReportEvent {

    @Override
    public short getEventCode() {
        return 1796;
    }
}
