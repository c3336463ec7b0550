/*
 * Checks DownloadInfoManager.isDownloadFileExits by giving it a temporary root holding one folder
 * per case and seeing whether that folder survives. Only a folder named by the offered version and
 * small version, such as "100_0", is kept; a mismatched name, another version, or an offer equal
 * to the version in the LocalInfo is deleted.
 */
package com.zalnotix.mos.ota;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.bean.LocalInfo;
import com.lordara.ota.manager.DownloadInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** DownloadInfoManager's cache check: which cached packages it keeps and which it deletes. */
@RunWith(RobolectricTestRunner.class)
public class CacheCheckTest {

    @Test
    public void cacheCheckKeepsOnlyThePackageOfTheServerVersion() throws Exception {
        DownloadInfoManager.init(RuntimeEnvironment.getApplication());
        LocalInfo local = new LocalInfo("m", "v", "d", "0", "", "", "99", "1.0");
        assertTrue(cacheKept("100_0", local, info("100", false, "0")));
        assertFalse(cacheKept("98_0", local, info("100", false, "0")));
        assertFalse(cacheKept("100_1.0", local, info("100", false, "0")));
        assertFalse(cacheKept("package", local, info("100", false, "0")));
        // The offer 99 equals the 99 in the LocalInfo, so even its exactly named folder is
        // deleted.
        assertFalse(cacheKept("99_0", local, info("99", false, "0")));

        LocalInfo small = new LocalInfo("m", "v", "d", "0", "", "", "100", "1.0");
        assertTrue(cacheKept("100_1.5", small, info("100", true, "1.5")));
        assertFalse(cacheKept("100_1.2", small, info("100", true, "1.5")));
        assertFalse(cacheKept("101_1.5", small, info("101", true, "1.5")));
        // For a small package the same holds: offered small version 1.0 equals the LocalInfo's
        // 1.0, so "100_1.0" is deleted.
        assertFalse(cacheKept("100_1.0", small, info("100", true, "1.0")));
    }

    private static DownloadInfo info(String version, boolean small, String smallVersion) {
        DownloadInfo info = new DownloadInfo();
        info.setVersion(version);
        info.setSmall(small);
        info.setSmallVersion(smallVersion);
        return info;
    }

    /**
     * Each call uses a new temporary directory, so one case's deletions cannot affect another.
     */
    private static boolean cacheKept(String name, LocalInfo local, DownloadInfo info) throws Exception {
        File root = Files.createTempDirectory("upgradeOta").toFile();
        new File(root, name).mkdirs();
        DownloadInfoManager.isDownloadFileExits(root.getPath(), local, info, false);
        return new File(root, name).exists();
    }
}
