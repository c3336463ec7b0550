package com.lordara.ota.event;

/**
 * The update server answered with nothing to offer.
 */
public class NoResponseEvent {
}
