/*
 * Checks that, as the app starts, the upload service re-shares a package recorded by an earlier
 * download. The first test stages the host without pumping it. It then writes the package, its
 * completion marker and the downloader's record, and only then lets the startup run. The second
 * test starts with nothing recorded and expects no tracker traffic.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.manager.P2pDownloader;
import com.lordara.ota.storage.OtaPaths;
import com.lordara.ota.utils.CustomUtils;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** As the app starts, the upload service hands the last package to the P2P engine. */
@RunWith(RobolectricTestRunner.class)
public class PackageShareTest {

    @Test
    public void theAppStartSharesTheRecordedPackage() throws Exception {
        String update = update("1600000000", false, "0", "background", "false");
        // stage, unlike start, has not pumped the host, so the files and the record exist before
        // the startup tasks read them.
        DeviceHost host = Stage.stage(update);
        // what a finished download left: the package on disk and its record
        DownloadInfo info = new Gson().fromJson(update.replace("PORT", String.valueOf(Stage.port)), DownloadInfo.class);
        File file = new File(OtaPaths.getDownloadFilePath(host.app(), info));
        Files.write(file.toPath(), Stage.PACKAGE.getBytes(StandardCharsets.UTF_8));
        new File(file.getParentFile(), "pkg1600000000.complete").createNewFile();
        CustomUtils.savePreference(host.app(), P2pDownloader.DOWNINFOKEY,
                "pkg1600000000,127.0.0.1,1," + Stage.port + "," + file);
        // Only now do the app's startup tasks run and read the record written above.
        host.pump();
        assertTrue(device.has("[device] start UploadService"));
        assertTrue(await(Stage.server, "tracker: file pkg1600000000 is shared", 5));
        host.waitSeconds(1);
        // Sharing must not leave the downloader busy, or a later download could not begin.
        assertFalse("a new download can start", P2pDownloader.isDownloading());
    }

    @Test
    public void theAppStartsWithNothingRecorded() throws Exception {
        // No updates means an empty catalogue, "[]", and no record for the upload service to find.
        Stage.start();
        assertTrue(device.has("[device] start UploadService"));
        // await returns false after one second with no tracker line in the server log.
        assertFalse(await(Stage.server, "tracker:", 1));
    }
}
