package com.lordara.ota.event;

/**
 * The user declined the download prompt.
 */
public class CancelDownloadEvent {
}
