package com.lordara.ota.event;

/**
 * A USB stick was ejected or removed.
 */
public class UsbEjectEvent {
}
