package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RecoveryStandIn;

/** On a mobile device below the power threshold the forced upgrade waits for power. */
@RunWith(RobolectricTestRunner.class)
public class PowerMessageTest {

    @Test
    public void lowBatteryAsksForPowerInsteadOfUpgrading() throws Exception {
        // Clears the static result, so an install left by an earlier test cannot hide or fake one
        // here.
        RecoveryStandIn.installed = null;
        DeviceHost host = Stage.start(update("1600000000", false, "0", "foreground", "true"));
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("prop rw.zalnotix.mobiledevice true");
        host.exec("battery 50");
        host.exec("net on");
        assertTrue(await(device, "[device] start FeaturesActivity", 15));
        String screen = host.screen();
        // The screen text is the failure message, so a failed run shows what was displayed.
        assertTrue(screen, screen.contains("为保证系统正常升级，请连接电源"));
        host.exec("click btn_upgrade_now_dialog");
        assertTrue(host.screen().contains("dialog_mes: 为保证系统正常升级，请连接电源"));
        // Twelve seconds gives any delayed install time to happen before the final check.
        host.exec("wait 12");
        assertNull(RecoveryStandIn.installed);
    }
}
