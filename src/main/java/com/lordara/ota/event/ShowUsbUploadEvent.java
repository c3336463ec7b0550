package com.lordara.ota.event;

import java.io.File;

/**
 * An update package was found on a USB stick.
 */
public class ShowUsbUploadEvent {
    private final boolean show;
    private final File file;

    public ShowUsbUploadEvent(boolean show, File file) {
        this.show = show;
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
