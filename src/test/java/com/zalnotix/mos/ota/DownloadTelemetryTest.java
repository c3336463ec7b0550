package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.events;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Download telemetry, event 0x0500 to the "otaevnet" host, while and after downloading. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTelemetryTest {

    @Test
    public void downloadSendsProgressAndDoneEvents() throws Exception {
        DeviceHost host = Stage.start(update("1600000000", false, "0", "background", "false"));
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("net on");
        String rest = " | 1500000000 | 1600000000 | pkg1600000000 | ";
        assertTrue(await(events, "UDP event 0x0500 v1 [char 1" + rest, 15));
        assertTrue(await(events, "UDP event 0x0500 v1 [char 2" + rest, 5));
        assertTrue(events.has("| char 100 | " + Stage.PACKAGE.length() + " | 0 | "));
    }
}
