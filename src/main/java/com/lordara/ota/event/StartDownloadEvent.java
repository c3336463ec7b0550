package com.lordara.ota.event;

/**
 * The user confirmed the download prompt.
 */
public class StartDownloadEvent {
}
