package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lordara.ota.service.DownloadService;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the upload service hands the last package to the P2P engine, which shares it. */
@RunWith(RobolectricTestRunner.class)
public class PackageShareTest {

    @Test
    public void uploadServiceSharesTheSavedPackage() throws Exception {
        DeviceHost host = Stage.start(update("1600000000", false, "0", "background", "false"));
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("net on");
        assertTrue(await(device, "start FeaturesActivity", 15));
        host.app().stopService(new Intent(host.app(), DownloadService.class));
        host.pump();
        host.exec("start com.lordara.ota.service.UploadService");
        assertTrue(await(Stage.server, "tracker: file pkg1600000000 is shared", 5));
    }
}
