/*
 * Version event with action id 3 and no extra fields.
 */
package com.lordara.base.version.udp.event;

public class DownloadStart extends VersionEvent {

    @Override
    public int getActionId() {
        return 3;
    }
}
