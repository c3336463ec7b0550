package com.lordara.base.util;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility to do some file operation.
 */
public class FileUtils {

    /**
     * Read file by path.
     *
     * @param path file's path
     * @return content of file
     */
    public static String readFile(String path) {
        // Returns "" for a missing, non-regular or unreadable file. Every line gets "\n" appended,
        // so "a\r\nb" reads back as "a\nb\n". Text is decoded with the platform default charset.
        File file = new File(path);
        StringBuilder sb = new StringBuilder("");
        if (file.exists() && file.isFile() && file.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Read asset file by file name.
     *
     * @param fileName file's name
     * @return content of file
     */
    public static String readAsset(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        InputStreamReader isr = null;

        try {
            is = context.getResources().getAssets().open(fileName);
            isr = new InputStreamReader(is, "utf-8");

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(isr);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, so "a\nb" reads back as "ab". On
                    // failure, the text read so far is returned.
                    sb.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Write file by path and content.
     *
     * @param path file's path
     * @param message content of file
     * @param append true if append, otherwise false
     */
    public static void writeFile(String path, String message, boolean append) {
        File file = new File(path);
        FileWriter fw = null;
        try {
            // The file is created when absent. Missing parent folders make createNewFile throw,
            // and that exception is only logged.
            if (!file.exists() && !file.createNewFile()) {
                return;
            }
            if (file.isFile() && file.canWrite()) {
                // Uses the platform default charset. Nothing is written to a path that is a folder
                // or is read-only.
                fw = new FileWriter(path, append);
                fw.write(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Write content into internal storage.
     *
     * @param internalPath internal file path relative to storage
     * @param content data to write in file
     * @param context context
     * @return true if written successfully, otherwise false
     */
    public static boolean writeInternalFile(String internalPath, String content, Context context) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing content. A name containing a path separator
            // throws, so the method returns false.
            fos = context.openFileOutput(internalPath, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            // Reports success once written, even if the later flush or close fails.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Create one file. An existing one is deleted firstly.
     *
     * @param file wanted file
     * @return true if file is created
     */
    public static boolean createFile(File file) {
        return createFile(file, true);
    }

    /**
     * Create one file. If conflicting files exists, delete or ignore.
     *
     * @param file wanted file
     * @param deleteWhenExist true - delete existing one. false - ignore.
     * @return true if file is created
     */
    public static boolean createFile(File file, boolean deleteWhenExist) {
        boolean success = false;
        // && binds tighter than ||. A missing, non-regular or read-only target is always
        // (re)created. An existing writable file is recreated only when deleteWhenExist is set and
        // its delete succeeds; otherwise the result is false.
        if (!file.exists() || !file.isFile() || !file.canWrite() || deleteWhenExist && file.delete()) {
            try {
                // A bare name's parent is the working folder.
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent.exists() || parent.mkdirs()) {
                    success = file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Prepare one folder.
     *
     * @param path file's path relative to folder
     * @param delete true if the existing parent path should be deleted as a file firstly
     * @return true if folder has been created or already existed
     */
    public static boolean makeDirs(String path, boolean delete) {
        boolean isExist = false;
        // Works on the parent of path, not on path itself. For example, "/a/b/c.txt" prepares
        // "/a/b".
        String parent = parentPath(path);
        if (!StringUtils.isBlank(parent)) {
            File file = new File(parent);
            if (file.exists()) {
                if (delete) {
                    // deleteFile removes only regular files. An existing parent folder stays
                    // and counts as prepared.
                    deleteFile(parent);
                    isExist = file.mkdirs() || file.isDirectory();
                } else {
                    isExist = true;
                }
            } else {
                isExist = file.mkdirs();
            }
        }
        return isExist;
    }

    /**
     * Delete file by file's path.
     * Note: can't delete folder.
     *
     * @param path file's path
     * @return true if deleted successfully
     */
    public static boolean deleteFile(String path) {
        boolean ret = false;
        if (!StringUtils.isBlank(path)) {
            File file = new File(path);
            // Folders are never deleted here; false is returned for them.
            if (file.exists() && file.isFile()) {
                ret = file.delete();
            }
        }
        return ret;
    }

    /**
     * Delete folder/file recursively.
     *
     * @param fileOrDirectory root file/folder
     * @return true if succeed
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean ret = false;
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                if (files != null) {
                    // Child failures are ignored. The final delete of the folder then fails if
                    // anything remains, so the result shows whether the whole tree is gone.
                    for (File child : files) {
                        if (child.isDirectory()) {
                            deleteRecursive(child);
                        } else if (child.isFile()) {
                            child.delete();
                        }
                    }
                }
            }
            ret = fileOrDirectory.delete();
        }
        return ret;
    }

    /**
     * Delete folder/file recursively.
     *
     * @param path folder/file path
     * @return true if succeed
     */
    public static boolean deleteRecursive(String path) {
        return deleteRecursive(new File(path));
    }

    /**
     * Delete zip package or unzipped folder.
     *
     * @param path target package path
     * @return true if succeed
     */
    public static boolean deleteAny(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Regular files are deleted directly. Folders and missing paths go through
        // deleteRecursive, which returns false for a missing path.
        if (file.exists() && file.isFile()) {
            return file.delete();
        } else {
            return deleteRecursive(file);
        }
    }

    /**
     * Check if the file exists.
     *
     * @param path file's path
     * @return true if succeed
     */
    public static boolean exists(String path) {
        // A null path throws when the File is created.
        return exists(new File(path));
    }

    /**
     * Shortcut for File.exists.
     *
     * @param file target file
     * @return file.exists
     */
    public static boolean exists(File file) {
        return file.exists();
    }

    /**
     * Chmod target.
     */
    public static boolean chmod(String opt, File target) {
        // Success means the shell command exited with status 0.
        return ShellUtils.execCommand("chmod " + opt + " " + target.getAbsolutePath(), false).result == 0;
    }

    /**
     * Chmod parents of target.
     */
    public static boolean chmodParents(String opt, File target) {
        boolean ret = false;
        String path = target.getAbsolutePath();
        // For example, "/a/b/c" splits to ["", "a", "b", "c"] and becomes ["/", "/a", "/b", "/c"].
        // The loop then chmods "/a", "/a/b" and "/a/b/c", so the target itself is included.
        // Individual chmod results are ignored; the method returns true for any non-empty split.
        String[] dirs = path.split(File.separator);
        int length = dirs.length;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                dirs[i] = File.separator + dirs[i];
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < length; i++) { // dirs[0] is always empty
                sb.setLength(0);
                for (int j = 1; j <= i; j++) { // dirs[0] is always empty
                    sb.append(dirs[j]);
                }
                FileUtils.chmod(opt, new File(sb.toString()));
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Obtain parent path of wanted file.
     *
     * @example /path/to/filename
     * @param path target path
     * @return parent path, or the given path itself if it is blank
     */
    public static String parentPath(String path) {
        String parent = path;
        if (!StringUtils.isBlank(path)) {
            int lastIndex = path.lastIndexOf(File.separator);
            // For example, "/path/to/filename" gives "/path/to", while "name" and "/name" both
            // give "". Null or blank input is returned unchanged.
            parent = lastIndex == -1 ? "" : path.substring(0, lastIndex);
        }
        return parent;
    }

    /**
     * Get len of target file.
     * @param path target path
     * @return length of wanted file
     */
    public static long fileSize(String path) {
        if (!StringUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return file.length();
            }
        }
        // -1 marks a missing file or a folder, which keeps it apart from a 0-byte file.
        return -1;
    }

    /**
     * Read file from internal storage.
     *
     * @param internalPath internal file path relative to storage
     * @param context context
     * @return content of file, or null if reading failed
     */
    public static String readInternalFile(String internalPath, Context context) {
        String result = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(internalPath);
            // Returns null on any failure, such as a missing file.
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            result = new String(bytes, Xml.Encoding.UTF_8.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Check whether the folder is writable.
     *
     * @param dir The folder to be detected.
     * @return {@code true} if writable; {@code false} otherwise.
     */
    public static boolean checkWritable(File dir) {
        boolean canWrite = false;
        if (dir != null) {
            // A new file with a unique name beside any existing ones, deleted again.
            File file = null;
            try {
                file = File.createTempFile("temp", null, dir);
                canWrite = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (file != null) {
                    file.delete();
                }
            }
        }
        return canWrite;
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
