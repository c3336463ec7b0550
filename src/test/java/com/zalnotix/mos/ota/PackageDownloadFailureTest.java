/*
 * Checks that a failed package download does not leave the P2P downloader marked as busy. The test
 * offers a newer package whose served file has been removed. It sets an older installed version
 * and turns the network on. It then waits for the file server to report the missing file and
 * expects the downloader's busy flag to be clear.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.ota.manager.P2pDownloader;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A package the P2P engine cannot fetch ends the download, so a later one can start. */
@RunWith(RobolectricTestRunner.class)
public class PackageDownloadFailureTest {

    @Test
    public void failedDownloadIsNoLongerRunning() throws Exception {
        DeviceHost host = Stage.start(update("1600000000", false, "0", "background", "false"));
        // Stage.stage wrote the package under its fileId, "pkg" plus the version, so deleting it
        // leaves the file server nothing to send; the assert also proves the file was there.
        assertTrue(new File(Stage.files, "pkg1600000000").delete());
        // Sets the installed version below the catalogue's 1600000000.
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("net on");
        // await polls the server log in 0.1 s steps, so 15 allows up to 150 steps of the main
        // looper's clock.
        assertTrue(await(Stage.server, "file server: no file /pkg1600000000", 15));
        host.exec("wait 2");
        // The two extra seconds give the downloader time to handle the failure before its static
        // flag is read.
        assertFalse(P2pDownloader.isDownloading());
    }
}
