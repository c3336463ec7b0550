/*
 * Runs a forced foreground update from start to finish and checks what it leaves behind. The test
 * turns the network on with an older installed version, then waits for the new-version screen. It
 * then checks the downloaded bytes, the completion marker, the OTA record file, the success
 * preference, the 201 state and the file server's GET.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lordara.base.util.FileUtils;
import com.lordara.ota.utils.CustomUtils;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A forced package downloads through the P2P engine, then the new-version screen opens. */
@RunWith(RobolectricTestRunner.class)
public class PackageDownloadTest {

    @Test
    public void forcedUpdateDownloadsThePackageAndTagsIt() throws Exception {
        // Forced ("true") and foreground, so the flow continues to the download without a prompt
        // first.
        DeviceHost host = Stage.start(update("1600000000", false, "0", "foreground", "true"));
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("net on");
        assertTrue(await(device, "[device] start FeaturesActivity", 15));
        // The directory name is the version and the small version joined by an underscore:
        // "1600000000" and "0" give "1600000000_0".
        File dir = new File(Environment.getExternalStorageDirectory(), "upgradeOta/1600000000_0");
        assertEquals(Stage.PACKAGE, FileUtils.readFile(new File(dir, "pkg1600000000.zip").getPath()));
        assertTrue(new File(dir, "pkg1600000000.complete").exists());
        // The record joins the installed version, the target version and the fileId with
        // underscores.
        assertEquals("1500000000_1600000000_pkg1600000000", FileUtils.readFile(CustomUtils.getOtaDirectory()).trim());
        // The key is spelled exactly as the app stores it.
        assertEquals("true", CustomUtils.getPreference(host.app(), "DownloadSucess"));
        assertTrue(device.has("state=201"));
        assertTrue(Stage.server.has("file server: GET /pkg1600000000"));
    }
}
