/*
 * Single shared entry point that sends download events as UDP reports. init must run before
 * report, because report reads and may update the common data that init creates. The postfix host
 * is set separately and passed to each UDPEvent. Each report attaches the common data, the event's
 * action id and the event itself as the extension object.
 */
package com.lordara.base.ndownload.report;

import android.content.Context;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.ndownload.report.event.DownloadEvent;
import com.lordara.base.ndownload.report.event.ReportEvent;
import com.zalnotix.base.reporter.UDPEvent;
import com.zalnotix.p2p.P2PManager;

public enum DownloadReporter {
    INSTANCE;

    private HttpCommonData mHttpCommonData;
    private String postfixHost;

    public void init(Context context, int clientType) {
        mHttpCommonData = new HttpCommonData(context, clientType);
    }

    public void setUDPPostfixHost(String postfixHost) {
        this.postfixHost = postfixHost;
    }

    public void report(DownloadEvent event) {
        // The shared object is updated in place, so a client type of 0 is replaced on the first
        // report and later reports keep the new value.
        if (mHttpCommonData.clientType == 0)
            mHttpCommonData.clientType = P2PManager.INSTANCE.getVersion();

        report(event, mHttpCommonData);
        Logger.debug("udp", "http data comm = " + mHttpCommonData + " event = " + event);
    }

    private void report(ReportEvent event, CommonReportData commonReportData) {
        // Every DownloadEvent yields code 1795; the action id (1 start, 2 progress, 3 error, 4
        // finish) tells the kinds apart.
        UDPEvent udpEvent = new UDPEvent(event.getEventCode());
        udpEvent.addCommonData(commonReportData)
                .addActionId(event.getActionId())
                .addExtObj(event)
                .setLogTag("download")
                .prefix("devent").postfix(postfixHost)
                .report();
    }

}
