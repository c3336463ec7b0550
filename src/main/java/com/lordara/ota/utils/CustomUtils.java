/*
 * Static helpers for the update client. They read the battery level and charging state, with test
 * overrides taken from system properties, and resolve device identity such as desktop id, vendor
 * id and update version. These values are gathered into a LocalInfo snapshot. System properties
 * are read by reflection on android.os.SystemProperties, and failures are swallowed so callers get
 * an empty string or the given default. Preferences come from two stores: a lazily cached
 * launcher_prefs file holds the jailbreak flag, and the default shared preferences hold strings.
 * initNetworkStatus starts the download-info load, the version-check service and a connect event
 * once Ethernet or Wi-Fi is up.
 */
package com.lordara.ota.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lordara.base.serial.SerialNumberReader;
import com.lordara.base.util.NetworkUtils;
import com.lordara.base.util.PropertyUtils;
import com.lordara.ota.bean.LocalInfo;
import com.lordara.ota.event.NetConnectEvent;
import com.lordara.ota.manager.DownloadInfoManager;
import com.lordara.ota.manager.ServiceManager;
import com.lordara.ota.utils.base.AppEventBus;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomUtils {
    /**
     * Cached on the first getBooleanPref call from whatever Context was passed then; later calls
     * reuse it and ignore their own Context.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Returns the battery percentage as an int. When sys.power.test.cap is non-empty, its value
     * replaces the sysfs reading so a test can fake the level. Any non-numeric text, including an
     * empty string, is logged and yields 0.
     */
    public static int getPowerCapacity() {
        String path = "/sys/class/power_supply/bq25895-battery/capacity";
        int percentage = 0;
        String power = "";
        if (!PropertyUtils.get("sys.power.test.cap", "").isEmpty()) {
            power = PropertyUtils.get("sys.power.test.cap", "-1");
        } else {
            power = readSysFileLine(path);
        }
        try {
            percentage = Integer.parseInt(power);
        } catch (NumberFormatException e) {
            OtaLog.logError("CustomUtils", "getPowerCapacity NumberFormatException: " + e.getMessage());
        }
        return percentage;
    }

    /**
     * Returns the charging status text from sys.power.test.status when that property is set, and
     * from the sysfs status file otherwise; the text is neither parsed nor validated.
     */
    public static String getPowerStatus() {
        String path = "/sys/class/power_supply/bq25895-battery/status";
        String status = "";
        if (!PropertyUtils.get("sys.power.test.status", "").isEmpty()) {
            status = PropertyUtils.get("sys.power.test.status", "Discharging");
        } else {
            status = readSysFileLine(path);
        }
        return status;
    }


    /**
     * Reads the whole file and removes every newline plus surrounding whitespace, so a multi-line
     * file is joined into one string.
     */
    private static String readSysFileLine(String filePath) {
        String line = com.lordara.base.util.FileUtils.readFile(filePath);
        line = line.replace("\n", "").trim();
        return line;
    }

    /**
     * Uses the DesktopId property when present and otherwise derives an id from Build.MODEL. Two
     * model names map to one shared id, and one model is split by vendor id into a group for four
     * listed ids and a common id for the rest. A "_C" suffix is appended when the jailbreak
     * preference is set, so a derived id X becomes X_C.
     */
    static public String getDesktopId(Context context) {
        String devices = getSystemProperty("DesktopId");
        if (TextUtils.isEmpty(devices)) {
            devices = Build.MODEL;
            if (devices.equalsIgnoreCase("PULIER_RK28_XX") || devices.equalsIgnoreCase("PULIER_RK28_HY")) {
                devices = "PULIER_21";
            } else if (Build.MODEL.equalsIgnoreCase("VSOON_3128")) {
                String vendorID = getVendorId();
                if (vendorID.equals("1376") || vendorID.equals("1377") || vendorID.equals("1378") || vendorID.equals("1379")) {
                    devices = "LY_3128";
                } else {
                    devices = "VSOON_COMMON";//通用版
                }
            }
        }
        String cIcon = "";
        if (isJailbroken(context)) {
            cIcon = "_C";
        }
        return devices + cIcon;
    }

    /**
     * Calls the one-argument SystemProperties.get by reflection; the receiver passed to invoke is
     * ignored for a static method. Any reflection or invocation failure is printed and leaves the
     * empty string as the result.
     */
    public static String getSystemProperty(String property) {
        String value = "";
        try {
            Class className = Class.forName("android.os.SystemProperties");
            Method getMethod = className.getMethod("get", new Class[]{String.class});
            getMethod.setAccessible(true);
            value = (String) getMethod.invoke(className, new Object[]{property});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Reading PropUtil.osName triggers PropUtil's static initializer, which always sets osName, so
     * the comparisons here cannot hit null. The livetv and overseas_android OS names take the
     * custom id, and every other name takes the vendor-id property; both results are trimmed.
     */
    public static String getVendorId() {
        String vendorId;
        if (PropUtil.osName.equalsIgnoreCase("livetv") || PropUtil.osName.equalsIgnoreCase("overseas_android")) {
            vendorId = getCustomId();
        } else {
            vendorId = getSystemProperty("hw.yunos.vendorID").trim();
        }
        return vendorId;
    }

    ////ro.linkin.customid
    public static String getCustomId() {
        return getSystemProperty("ro.linkin.customid").trim();
    }


    /**
     * Uses the two-argument get, so a missing property yields defaultStr; defaultStr is also
     * returned when reflection fails.
     */
    public static String getSystemPropertyOrDefault(String property, String defaultStr) {
        String value = defaultStr;
        try {
            Class className = Class.forName("android.os.SystemProperties");
            Method getMethod = className.getDeclaredMethod("get", new Class[]{String.class, String.class});
            getMethod.setAccessible(true);
            value = (String) getMethod.invoke(null, new Object[]{property, defaultStr});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isJailbroken(Context context) {
        return getBooleanPref("jailbreak", false, context);
    }

    /**
     * Returns defValue when the cached store is null or the key is absent. The first call fixes
     * which Context backs the cache.
     */
    public static boolean getBooleanPref(String key, boolean defValue, Context context) {
        boolean value = defValue;
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
        }
        if (sharedPreferences != null) {
            value = sharedPreferences.getBoolean(key, defValue);
        } else {
            OtaLog.logError("mSharedPreferences", "mSharedPreferences= null");
        }
        return value;
    }

    /**
     * Prefers ro.linkin.version and falls back to the build's UTC timestamp in seconds when that
     * reads "-1" (absent). If both are absent the result is "0".
     */
    public static String getOtaVersion() {
        String otaVersion = getSystemPropertyOrDefault("ro.linkin.version", "-1").trim();
        if (otaVersion.equals("-1")) {
            otaVersion = getSystemPropertyOrDefault("ro.build.date.utc", "0").trim();
        }
        return otaVersion;
    }

    public static String getMosVersion() {
        return PropertyUtils.get("ro.mos.version");
    }

    /**
     * Builds a LocalInfo from model, vendor id, desktop id, serial number, both MAC addresses and
     * both version strings, and logs it. An empty serial number becomes "0" and an empty MAC
     * becomes all zeros, so those fields never reach LocalInfo empty.
     */
    public static LocalInfo buildLocalInfo(Context context) {
        String model;
        String vendorId = getVendorId();
        if (vendorId == null || vendorId.equals("")) {
            model = Build.MODEL;
        } else {
            model = Build.MODEL + "_" + vendorId;
        }
        model = Build.MODEL;
        String deskId = getDesktopId(context);
        String sn = SerialNumberReader.getSn(context);
        // NetworkUtils here is the imported base utility class, not the same-named class in this
        // package. serial holds the Ethernet MAC and serial1 the Wi-Fi MAC, and LocalInfo receives
        // them in that order.
        String serial = NetworkUtils.getEthernetMac(context);
        String serial1 = NetworkUtils.getWifiMac(context);

        if (TextUtils.isEmpty(sn)) {
            sn = "0";
        }
        if (TextUtils.isEmpty(serial1)) {
            serial1 = "00:00:00:00:00:00";
        }
        if (TextUtils.isEmpty(serial)) {
            serial = "00:00:00:00:00:00";
        }
        String otaVersion = getOtaVersion();
        String mosVersion = getMosVersion();
        LocalInfo localInfo = new LocalInfo(model, vendorId, deskId, sn, serial, serial1, otaVersion, mosVersion);
        OtaLog.logInfo("CustomUtils", "本地信息：" + localInfo.toString());
        return localInfo;
    }

    /**
     * commit writes synchronously, so the value is stored before this returns.
     */
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Clears only the default preferences; the launcher_prefs store read by getBooleanPref is left
     * untouched.
     */
    public static void clearPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        OtaLog.logWarn("CustomUtils", "清空数据------");
    }

    /**
     * Returns "" for a missing key, so a missing key and a stored empty value look the same.
     */
    public static String getPreference(Context context, String key) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(key, "");
    }

    /**
     * 是否挂载SD卡
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Turns a version given in seconds since the epoch into "v", then the local date, then the
     * seconds elapsed since local midnight. For example, 3600 seconds after a day's local midnight
     * gives "vYYYY.MM.DD.3600". Non-numeric input is printed and returns "".
     */
    public static String formatVersionDate(String curVersion) {
        String result = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.");
            long timesp = Long.parseLong(curVersion);
            // Date takes milliseconds, so the seconds are multiplied by 1000; the long literal
            // keeps the product in long arithmetic.
            String beforeDate = dateFormat.format(new Date(timesp * 1000l));
            // Parsing the date-only string back yields local midnight of that day, so the
            // difference is the number of seconds into the day.
            long twelveStamp = timesp - dateFormat.parse(beforeDate).getTime() / 1000;
            OtaLog.logError("CustomUtils", "curVersion:" + timesp + " (dateFormat.parse(beforeDate).getTime()/ 1000) " + dateFormat.parse(beforeDate).getTime() / 1000 + formatDuration(57791));
            result = "v" + beforeDate + String.valueOf(twelveStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits. For example, 3725
     * gives 01:02:05. Hours are not capped, so 90000 gives 25:00:00.
     */
    public static String formatDuration(int secs) {
        int hours = secs / 3600;
        secs %= 3600;
        int mins = secs / 60;
        secs %= 60;
        StringBuffer buffer = new StringBuffer();
        buffer.append(padTwoDigits(hours)).append(":").append(padTwoDigits(mins)).append(":").append(padTwoDigits(secs));
        return buffer.toString();
    }

    /**
     * Adds a leading zero only below 10, so 7 gives "07" and 123 stays "123".
     */
    public static String padTwoDigits(int times) {
        return times < 10 ? "0" + times : "" + times;
    }

    /**
     * Returns null for an empty path, a non-directory, an unreadable directory or an empty one, so
     * callers need only a null check before using the names.
     */
    public static String[] listFileNames(String dirPath) {
        String[] fileNames = null;
        if (!TextUtils.isEmpty(dirPath)) {
            File dir = new File(dirPath);
            // 如果dir对应的文件存在，并且是一个目录
            if (dir.isDirectory()) {
                fileNames = dir.list();
                if (fileNames == null || fileNames.length <= 0)
                    fileNames = null;
            }
        }
        return fileNames;
    }


    /**
     * Only builds the path of an "ota" folder under the external storage root; the folder is not
     * created.
     */
    public static String getOtaDirectory() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "ota";
    }

    /**
     * Deletes depth-first. A directory's contents are deleted recursively, and the path itself
     * only when deleteThisPath is true, so passing false empties a directory but keeps it. Any
     * exception stops the walk and is printed.
     */
    public static void deleteFiles(String path, boolean deleteThisPath) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.isDirectory()) {//如果下面还有文件
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFiles(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {//如果是文件，删除
                        file.delete();
                    } else {//目录
                        // Emptiness is checked again because a child delete can fail and leave
                        // entries behind; a non-empty directory is kept.
                        if (file.listFiles().length == 0) {//目录下没有文件或者目录，删除
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If Ethernet or Wi-Fi is connected, this initializes and loads the download info, starts the
     * new-version check service and posts a NetConnectEvent, in that order. With no connection, or
     * no ConnectivityManager, it does nothing.
     */
    public static void initNetworkStatus(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mEthernetNetworkInfo = null;
        NetworkInfo mWifiNetworkInfo = null;
        if (mConnectivityManager != null) {
            mEthernetNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            mWifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isEthernetConnected = mEthernetNetworkInfo != null && mEthernetNetworkInfo.isConnected();
            boolean isWifiConnected = mWifiNetworkInfo != null && mWifiNetworkInfo.isConnected();
            OtaLog.logInfo("CustomUtils", "initNetWorkStatus net: " + isEthernetConnected + ", wifi: " + isWifiConnected);
            if (isEthernetConnected || isWifiConnected) {
                DownloadInfoManager.init(context);
                DownloadInfoManager.getDownloadInfo();
                ServiceManager.startCheckNewVersionService(context);
                AppEventBus.getInstance().post(new NetConnectEvent());
            }
        }
    }
}
