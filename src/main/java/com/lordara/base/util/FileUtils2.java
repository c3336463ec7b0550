package com.lordara.base.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件删除与 MD5 校验
 */
public class FileUtils2 {

    public static boolean deleteFile(String path) {
        return FileUtils.deleteFile(path);
    }

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String hash(String text) {
        MessageDigest digest = md5();
        return toHex(digest.digest(text.getBytes()));
    }

    /**
     * True when the file's MD5 equals the expected one, case ignored; false for a missing file.
     */
    public static boolean verifyChecksum(String path, String md5) {
        MessageDigest digest = md5();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (IOException e) {
            return false;
        }
        return toHex(digest.digest()).equalsIgnoreCase(md5);
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
