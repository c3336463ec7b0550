package com.lordara.ota.event;

/**
 * A network connection came up.
 */
public class NetConnectEvent {
}
