/*
 * Version event with action id 2, carrying the received JSON text.
 */
package com.lordara.base.version.udp.event;

public class ReceiveUpdate extends VersionEvent {

    String json;

    public ReceiveUpdate(String json) {
        this.json = json;
    }

    @Override
    public int getActionId() {
        return 2;
    }
}
