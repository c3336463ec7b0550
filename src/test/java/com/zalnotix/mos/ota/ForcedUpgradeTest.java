package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RecoveryStandIn;

/** A forced update counts down 10 seconds, then installs. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpgradeTest {

    @Test
    public void forcedUpdateCountsDownThenInstalls() throws Exception {
        RecoveryStandIn.installed = null;
        DeviceHost host = Stage.start(update("1600000000", false, "0", "foreground", "true"));
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("net on");
        assertTrue(await(device, "[device] start FeaturesActivity", 15));
        host.exec("wait 2");
        assertTrue(host.screen(), host.screen().contains("秒后系统将重启升级"));
        assertNull(RecoveryStandIn.installed);
        host.exec("wait 9");
        assertNotNull(RecoveryStandIn.installed);
    }
}
