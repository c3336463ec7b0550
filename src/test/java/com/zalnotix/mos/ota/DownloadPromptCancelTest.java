package com.zalnotix.mos.ota;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lordara.ota.utils.OtaApplication;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Cancel closes the prompt and turns the upgrade off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the device: windows begin in touch mode
public class DownloadPromptCancelTest {

    @Test
    public void cancelClosesThePrompt() throws Exception {
        DeviceHost host = Stage.start();
        host.exec("start com.lordara.ota.activity.PreloadActivity");
        host.exec("wait 1");
        host.exec("key DPAD_RIGHT DPAD_CENTER");
        assertNull(host.frontActivity());
        assertFalse(OtaApplication.upgradeEnabled);
        assertFalse(Stage.device.has("start DownloadService"));
    }
}
