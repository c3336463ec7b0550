/*
 * Provides a per-install identifier, which is a random UUID with its dashes removed. It is stored
 * both in the private file uuid.txt and in the SharedPreferences file "app" under key "id", and it
 * is cached in memory after the first lookup. Reads try the file first and fall back to the
 * preferences, and a value found only in the preferences is copied back to the file.
 */
package com.lordara.base.app;

import android.content.Context;
import android.text.TextUtils;

import com.lordara.base.util.FileUtils;

import java.io.File;
import java.util.UUID;

/**
 * <h3>UuidProvider.java</h3>
 * <p/>
 * 获取UUID，该UUID在应用安装后保持一致，但在卸载和清除数据后发生变化
 * <p/>
 */
public class UuidProvider {

    // 在SharedPreferences所用文件名和保存Key
    private static final String SP_NAME = "app";
    private static final String UUID_KEY = "id";

    private static String cachedUuid = null;
    /**
     * Produces 32 hex characters and writes both copies; it returns only the result of the file
     * write, which getUuid ignores.
     */
    private static boolean saveUuid(Context c) {
        String id = UUID.randomUUID().toString().replace("-", "");

        // 保存到SP中
        c.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS).edit().putString(UUID_KEY, id).apply();

        // 保存到私有文件中
        return FileUtils.writeInternalFile("uuid.txt", id, c);
    }

    private static String loadUuid(Context c) {
        String id = null;
        String uuidPath = c.getFilesDir() + File.separator + "uuid.txt";

        if (FileUtils.exists(uuidPath)) {
            id = FileUtils.readInternalFile("uuid.txt", c);
        }

        if (TextUtils.isEmpty(id)) {
            // 如果从私有文件中读取失败，从SharePreferences中重试
            id = c.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS).getString(UUID_KEY, null);
            if (!TextUtils.isEmpty(id)) {
                FileUtils.writeInternalFile("uuid.txt", id, c);
            }
        }
        return id;
    }

    public static synchronized String getUuid(Context context) {
        if (cachedUuid == null) {
            cachedUuid = loadUuid(context);
            // Only null triggers creation, and the id is then read back from storage. If both
            // writes fail, the second load returns null and cachedUuid stays null, so the next
            // call tries again.
            if (cachedUuid == null) {
                saveUuid(context);
                cachedUuid = loadUuid(context);
            }
        }
        return cachedUuid;
    }

}
