package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A caller's manual check finds the newer app, downloads it and asks to install it. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    @Test
    public void manualCheckDownloadsAndInstallsTheApk() throws Exception {
        DeviceHost host = Stage.start();
        host.exec("start com.lordara.ota.activity.PreloadActivity");
        host.exec("example selfupdate");
        // 41300 is the versionCode Stage writes to versions.json.
        assertTrue(await(device, "broadcast com.lordara.base.ACTION_V_VERSION version=41300", 10));
        assertTrue(Stage.server.has("version request to up.firstvendor.example for com.zalnotix.mos.ota installed 41201"));
        assertTrue(host.screen().contains("新版本 4.13.0 (41300)"));
        // button1 is the ID of the dialog's positive button.
        host.exec("click button1");
        assertTrue(await(device, "broadcast com.lordara.base.ACTION_V_STATUS status=100", 10));
        // The APK is handed over as a content URI of the app's file provider, with the APK MIME
        // type checked next.
        assertTrue(await(device, "activity for another app: android.intent.action.VIEW"
                + " data=content://com.zalnotix.mos.ota.fileprovider/", 10));
        assertTrue(device.has("type=application/vnd.android.package-archive"));
        assertTrue(Stage.events.has("UDP event 0x0704"));
    }
}
