package com.zalnotix.mos.ota;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An overseas build without ro.mos.host warns on boot; a domestic one does not. */
@RunWith(RobolectricTestRunner.class)
public class OverseasHostTest {

    @Test
    public void overseasBootWithoutHostShowsTheWarning() throws Exception {
        DeviceHost host = Stage.start();
        host.exec("broadcast android.intent.action.BOOT_COMPLETED");
        assertFalse(host.screen().contains("ro.mos.host"));
        host.exec("prop ro.linkin.os livetv");
        host.exec("broadcast android.intent.action.BOOT_COMPLETED");
        assertTrue(host.screen().contains("海外固件必须配置ro.mos.host属性"));
    }
}
