package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.server;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline broadcast or property sends checks to the offline server, and back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineServerTest {

    @Test
    public void offlineSwitchMovesChecksBetweenServers() throws Exception {
        DeviceHost host = Stage.start();
        host.exec("prop ro.linkin.version 1600000000");
        host.exec("broadcast com.zalnotix.mos.ota.OFFLINE ota.offline=true");
        host.exec("net on");
        assertTrue(await(server, "OTA request to 192.168.1.199 ", 10));

        host.exec("broadcast com.zalnotix.mos.ota.OFFLINE ota.offline=false");
        host.exec("net on");
        assertTrue(await(server, "OTA request to oo.ota-main.example ", 10));

        server.clear();
        host.exec("prop ota.offline true");
        host.exec("net on");
        assertTrue(await(server, "OTA request to 192.168.1.199 ", 10));
    }
}
