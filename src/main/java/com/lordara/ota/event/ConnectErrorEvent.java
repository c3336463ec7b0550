package com.lordara.ota.event;

/**
 * The update server could not be reached (597 or 599).
 */
public class ConnectErrorEvent {
}
