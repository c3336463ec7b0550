/*
 * Drives the device host through the USB flow with a package one folder down on a temporary stick.
 * With the download screen idle at state 204, a mount broadcast must show the upgrade dialog. An
 * eject must remove the dialog and bring 204 back, and a second mount confirmed by a click must
 * pass the stick's package to the recovery install call.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.RecoveryStandIn;

/** A stick with update.zip one folder down offers the USB upgrade; ejecting resets. */
@RunWith(RobolectricTestRunner.class)
public class UsbUpgradeTest {

    @Test
    public void mountedStickOffersUpgradeThatInstalls() throws Exception {
        File stick = Files.createTempDirectory("stick").toFile();
        File update = new File(stick, "ota/update.zip");
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), "zip".getBytes());
        DeviceHost host = Stage.start();
        host.exec("prop ro.linkin.version 1600000000");
        host.exec("start com.lordara.ota.activity.DownloadActivity");
        assertTrue(await(device, "state=204", 5));
        String mount = "data=file://" + stick.getAbsolutePath();
        host.exec("broadcast android.intent.action.MEDIA_MOUNTED " + mount);
        assertTrue(host.screen().contains("dialog_mes: 检测到U盘中的升级包，是否立即升级？"));
        // Clearing the device log makes the later await need a fresh state=204 after the eject,
        // not the one already matched before the mount.
        device.clear();
        host.exec("broadcast android.intent.action.MEDIA_EJECT " + mount);
        assertFalse(host.screen().contains("检测到U盘中的升级包"));
        assertTrue(await(device, "state=204", 5));

        host.exec("broadcast android.intent.action.MEDIA_MOUNTED " + mount);
        host.exec("click dialog_confirm");
        // Gives the install step time to run before the check; installed holds the last file
        // passed to installPackage.
        host.exec("wait 3");
        assertEquals(update, RecoveryStandIn.installed);
    }
}
