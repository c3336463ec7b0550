package com.lordara.ota.event;

/**
 * The cached package was dropped; ask the server again.
 */
public class ReloadEvent {
}
