package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The download prompt of a foreground, non-forced update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the device: windows begin in touch mode
public class DownloadPromptTest {

    @Test
    public void downloadOpensTheUpdateScreenAndStartsTheDownload() throws Exception {
        DeviceHost host = Stage.start(update("1600000000", false, "0", "foreground", "false"));
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("net on");
        assertTrue(await(device, "[device] start PreloadActivity", 10));
        host.exec("wait 1");
        assertTrue(host.screen().contains("dialog_confirm: 下载 *"));
        host.exec("key DPAD_CENTER");
        assertTrue(device.has("[device] start DownloadActivity"));
        assertTrue(await(device, "[device] start DownloadService", 10));
    }
}
