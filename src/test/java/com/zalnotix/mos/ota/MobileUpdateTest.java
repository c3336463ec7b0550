package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import standin.RecoveryStandIn;

/** The mobile update screen shows the update, downloads it and installs. */
@RunWith(RobolectricTestRunner.class)
public class MobileUpdateTest {

    @Test
    public void updateDownloadsThenInstalls() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        String info = update("1600000000", false, "0", "foreground", "false");
        DeviceHost host = Stage.start(info);
        File json = File.createTempFile("info", ".json");
        Files.write(json.toPath(), info.replace("PORT", String.valueOf(Stage.port)).getBytes("UTF-8"));
        host.exec("prop ro.linkin.version 1500000000");
        host.network(true);
        host.exec("start com.lordara.ota.mobile.MobileUpdateActivity IsForeground=true ForceUpdate=false DownloadInfo=" + json);
        String screen = host.screen();
        assertTrue(screen, screen.contains("tv_version_size: V2020.09.13.44800 | 0.0MB"));
        assertTrue(screen.contains("note one\nnote two"));
        assertTrue(screen.contains("bt_update_next: 下次再说"));
        host.exec("click bt_update_now");
        assertTrue(host.screen().contains("ll_download_view"));
        assertTrue(await(device, "start FeaturesActivity", 10));
        host.exec("wait 3");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "upgradeOta/1600000000_0/pkg1600000000.zip"),
                RecoveryStandIn.installed);
    }
}
