/*
 * The test writes an upgrade record into the OTA directory, sets the installed version to its
 * second number and turns the network on, then waits for the matching UDP event.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.events;
import static org.junit.Assert.assertTrue;

import com.lordara.base.util.FileUtils;
import com.lordara.ota.utils.CustomUtils;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After the reboot the first network connect reports the upgrade status. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeReportTest {

    @Test
    public void firstConnectReportsAnUpgradeThatTookPlace() throws Exception {
        DeviceHost host = Stage.start();
        FileUtils.writeFile(CustomUtils.getOtaDirectory(), "1500000000_1600000000_pkg1600000000", false);
        host.exec("prop ro.linkin.version 1600000000");
        host.exec("net on");
        // In the event printer's format a char value prints as its code, so "char 2" is a one-byte
        // value of 2, and the expected text stops before the list's closing "]".
        assertTrue(await(events, "UDP event 0x0502 v1 [char 2 | 1600000000 | 1600000000 | pkg1600000000", 20));
    }
}
