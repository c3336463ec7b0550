/*
 * Version event with action id 4, carrying the saved file's path.
 */
package com.lordara.base.version.udp.event;

public class DownloadSuccess extends VersionEvent {

    String path;

    public DownloadSuccess(String path) {
        this.path = path;
    }

    @Override
    public int getActionId() {
        return 4;
    }
}
