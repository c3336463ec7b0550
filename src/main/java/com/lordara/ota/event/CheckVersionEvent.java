package com.lordara.ota.event;

/**
 * The server's version is not newer than the installed one; the small versions are null for a
 * full package.
 */
public class CheckVersionEvent {
    public String localVersion;
    public String serverVersion;
    public String localSmallVersion;
    public String serverSmallVersion;

    public CheckVersionEvent(String localVersion, String serverVersion) {
        this.localVersion = localVersion;
        this.serverVersion = serverVersion;
    }

    public CheckVersionEvent(String localVersion, String serverVersion, String localSmallVersion, String serverSmallVersion) {
        this(localVersion, serverVersion);
        this.localSmallVersion = localSmallVersion;
        this.serverSmallVersion = serverSmallVersion;
    }
}
