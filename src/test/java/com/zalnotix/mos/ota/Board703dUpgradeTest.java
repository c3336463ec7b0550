/*
 * Starts the device with an offer of 1600000000 while 1500000000 is installed and the network is
 * on. It waits for FeaturesActivity, clicks upgrade now, and checks which file RecoveryStandIn
 * recorded as installed.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lordara.ota.utils.PropUtil;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.RecoveryStandIn;

/** On a board flagged as 703d, Upgrade now installs the package through recovery. */
@RunWith(RobolectricTestRunner.class)
public class Board703dUpgradeTest {

    @Test
    public void upgradeNowInstallsOnA703dBoard() throws Exception {
        // The board is flagged as 703d before Stage.start brings the app up.
        PropUtil.isFullGs703d = true;
        DeviceHost host = Stage.start(update("1600000000", false, "0", "background", "false"));
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("net on");
        assertTrue(await(device, "[device] start FeaturesActivity", 15));
        host.exec("click btn_upgrade_now_dialog");
        host.exec("wait 3");
        // The package must reach recovery from external storage, in a folder named by the offered
        // version and "0", "1600000000_0".
        assertEquals(new File(Environment.getExternalStorageDirectory(), "upgradeOta/1600000000_0/pkg1600000000.zip"),
                RecoveryStandIn.installed);
    }
}
