/*
 * Storage helpers held in a single enum instance. checkSdCard ends the app's process when any of
 * four mount points reports mounted yet the external storage directory has a total size of zero.
 * getSDFreeSize and checkMounted reach hidden platform fields and methods by reflection and fall
 * back to 0 or false on any failure. writeFile creates a zero-filled file of a given length.
 */
package com.lordara.ota.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.lordara.base.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public enum  OtaFileUtils {
    INSTANCE;

    private static final String TAG = OtaFileUtils.class.getSimpleName();

    public void checkSdCard(Context context) {
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        long sdSize = StorageUtils.getTotalSize(sdCardPath);
        OtaLog.logInfo(TAG, "checkSdCard" + getSDFreeSize() + " - " + sdSize);
        // The mount checks run first and stop at the first mounted path; the zero-size test is
        // applied only after one of them reports mounted.
        if ((checkMounted(context, "/mnt/sdcard")
                || checkMounted(context, "/storage/emulated/0")
                || checkMounted(context, "/mnt/extsd")
                || checkMounted(context, "/data/media/0"))
                && sdSize == 0) {
            OtaLog.logInfo(TAG, "SdCard has not mounted.");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public long getSDFreeSize() {
        long freeByte = 0;
        boolean sdcardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdcardExist) {
            File sdcardDir;
            sdcardDir = Environment.getExternalStorageDirectory();
            try {
                StatFs fs = null;
                try {
                    // If StatFs cannot read the external directory, the fixed path is measured
                    // instead.
                    fs = new StatFs(sdcardDir.getPath());
                } catch (Exception e) {
                    fs = new StatFs("/data/media/0");
                }
                // Read free block count and block size from the hidden StructStatVfs
                Field f = StatFs.class.getDeclaredField("mStat");
                f.setAccessible(true);
                // f_bfree is the free block count and f_bsize the block size, so 1000 free blocks
                // of 4096 bytes give 4,096,000. Any failure here leaves the result at 0.
                Field f1 = f.get(fs).getClass().getDeclaredField("f_bfree");
                Field f2 = f.get(fs).getClass().getDeclaredField("f_bsize");
                freeByte = f1.getLong(f.get(fs)) * f2.getLong(f.get(fs));
                OtaLog.logInfo(TAG, "sd mStat size " + freeByte);
            } catch (Exception e) {
                OtaLog.logInfo(TAG, "mStat Exception " + e.toString());
                e.printStackTrace();
            }
            OtaLog.logInfo(TAG, "getSDFreeSize: " + freeByte);
        }
        return freeByte;
    }

    private boolean checkMounted(Context context, String state) {
        boolean used = false;
        if (null == state) return false;
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // A missing method or a failing call is caught, so that path counts as not mounted.
            Method method = storageManager.getClass().getMethod("getVolumeState", String.class);
            String result = (String)method.invoke(storageManager, state);
            if (android.os.Environment.MEDIA_MOUNTED.equals(result)) used = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return used;
    }


    /**
     * Writes size bytes of zeros, replacing any existing file; size 2,500,000 gives count 2 full
     * 1,048,576-byte writes and a diff of 402,848. A zero or negative size leaves an empty file
     * and still returns true, while an exception returns false.
     */
    public boolean writeFile(String path, int size) {
        boolean isSuccess = false;
        File file = new File(path);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024 * 1024];
            int count = size / buffer.length;
            int diff = size % buffer.length;
            OtaLog.logInfo("OtaP2PTag", "count/diff " + count + " - " + diff);
            for (int i = 0; i < count; i++) {
                outputStream.write(buffer);
            }
            if (diff > 0) {
                outputStream.write(new byte[diff]);
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }
}
