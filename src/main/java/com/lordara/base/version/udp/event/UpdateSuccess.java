/*
 * Version event with action id 1 and no extra fields.
 */
package com.lordara.base.version.udp.event;

public class UpdateSuccess extends VersionEvent {

    @Override
    public int getActionId() {
        return 1;
    }
}
