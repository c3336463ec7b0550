/*
 * Checks that turning the network on makes the app ask the server, and that a foreground update,
 * not forced, opens the preload screen. The test expects state 201 and a request carrying the
 * installed version.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.server;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A network change asks the server and acts on its answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void networkChangeFindsAForegroundUpdateAndPrompts() throws Exception {
        // Foreground with force "false", so the app prompts instead of downloading at once.
        DeviceHost host = Stage.start(update("1600000000", false, "0", "foreground", "false"));
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("net on");
        assertTrue(await(device, "UPDATE_RESULT state=201", 10));
        // The request's installed field must carry the version set by the prop command.
        assertTrue(server.has("installed={\"version\":\"1500000000\""));
        assertTrue(device.has("[device] start PreloadActivity"));
    }
}
