/*
 * Contract for reportable events: an event code plus an action id.
 */
package com.lordara.base.ndownload.report.event;

public abstract class ReportEvent {
    public abstract short getEventCode();

    public abstract int getActionId();
}
