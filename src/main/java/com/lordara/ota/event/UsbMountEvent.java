package com.lordara.ota.event;

/**
 * A USB stick was mounted at this path.
 */
public class UsbMountEvent {
    public String path;

    public UsbMountEvent(String path) {
        this.path = path;
    }
}
