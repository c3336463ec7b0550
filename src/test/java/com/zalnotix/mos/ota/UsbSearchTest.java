/*
 * Runs LocalOtaUpgradeService once for each layout of a fresh temporary stick and reads back the
 * "usb_update" preference it leaves, giving the package path relative to the stick, or "" when
 * nothing qualifies.
 */
package com.zalnotix.mos.ota;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lordara.ota.service.LocalOtaUpgradeService;
import com.lordara.ota.utils.CustomUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The USB search: update.zip at the stick's root or one folder down, and none deeper. */
@RunWith(RobolectricTestRunner.class)
public class UsbSearchTest {

    @Test
    public void findsUpdateAtRootOrOneFolderDown() throws Exception {
        assertEquals("update.zip", found("update.zip"));
        assertEquals("ota/update.zip", found("ota/update.zip"));
        // Two folders down is too deep, and a file with another name is ignored even at the root.
        assertEquals("", found("a/b/update.zip"));
        assertEquals("", found("update.img"));
    }

    private static String found(String name) throws Exception {
        File stick = Files.createTempDirectory("stick").toFile();
        File file = new File(stick, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "zip".getBytes());
        // Clearing the preference first keeps a path saved by an earlier case from passing this
        // one.
        CustomUtils.savePreference(RuntimeEnvironment.getApplication(), "usb_update", "");
        Intent intent = new Intent().putExtra("mounted", true).putExtra("path", stick.getPath());
        Robolectric.buildService(LocalOtaUpgradeService.class, intent).create().startCommand(0, 1);
        String path = CustomUtils.getPreference(RuntimeEnvironment.getApplication(), "usb_update");
        // Strips the stick path and its separator, so "/tmp/stick1/ota/update.zip" under
        // "/tmp/stick1" gives "ota/update.zip".
        return path.isEmpty() ? "" : path.substring(stick.getPath().length() + 1);
    }
}
