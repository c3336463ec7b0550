/*
 * Boots the device with the network up, with the installed version equal to the one update offers.
 * It checks that no OTA request has reached the server after 55 waited, then awaits the 204
 * result.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.server;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After boot the app waits a minute, then asks the server. */
@RunWith(RobolectricTestRunner.class)
public class BootCheckTest {

    @Test
    public void bootWaitsAMinuteThenFindsNothingNewer() throws Exception {
        DeviceHost host = Stage.start(update("1500000000", false, "0", "foreground", "false"));
        host.exec("prop ro.linkin.version 1500000000");
        host.network(true);
        host.exec("broadcast android.intent.action.BOOT_COMPLETED");
        // 55 stays under the minute's delay, so a request logged by now would mean the boot wait
        // was skipped.
        host.exec("wait 55");
        assertFalse(server.has("OTA request"));
        assertTrue(await(device, "UPDATE_RESULT state=204", 10));
    }
}
