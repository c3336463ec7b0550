package com.lordara.ota.event;

/**
 * The update package has finished downloading.
 */
public class DownloadDoneEvent {
}
