/*
 * Checks that an update entry missing its download mode and notes, and with an empty length, still
 * leads to the new-version screen. The test edits Stage's standard entry, sets an older installed
 * version and turns the network on. It then waits for the screen to open and for its title to
 * show.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reply without download mode, length or notes still downloads and shows the new version. */
@RunWith(RobolectricTestRunner.class)
public class SparseReplyTest {

    @Test
    public void replyWithoutModeLengthOrNotesDownloadsAndShowsTheScreen() throws Exception {
        // Three edits to the standard entry: the downloadMode pair is removed, the msg array is
        // removed, and the length, 12 for "OTA package\n", becomes "".
        DeviceHost host = Stage.start(update("1600000000", false, "0", "none", "false")
                .replace("\"downloadMode\":\"none\",", "").replace(",\"msg\":[\"note one\",\"note two\"]", "")
                .replaceAll("\"length\":\"\\d+\"", "\"length\":\"\""));
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("net on");
        assertTrue(await(device, "[device] start FeaturesActivity", 15));
        // Gives the screen two seconds to lay out before its text is read.
        host.exec("wait 2");
        assertTrue(host.screen(), host.screen().contains("tv_found_new_version_title"));
    }
}
