/*
 * Reads hardware and system identity from Android Build fields, from system properties and, on
 * YunOS, from a settings API reached by reflection. isYunOS checks for a YunOS SDK property, and
 * isOversea compares the ROM type property. getVendorId, getVersion and getChipId choose their
 * property keys from those results. When a property is empty they fall back to a Build value or
 * the app UUID.
 */
package com.zalnotix.p2p.util;

import android.content.Context;
import android.os.Build;

import com.lordara.base.app.UuidProvider;
import com.lordara.base.util.PropertyUtils;
import com.lordara.base.util.StringUtils;

import java.lang.reflect.Method;

public class HwInfoUtils {

    private HwInfoUtils() {

    }

    public static String getVendorId(Context context) {
        String vendorId = getYunOSVendorId(context);
        // The YunOS lookup above runs even on oversea builds. Its result is then replaced by the
        // custom ID property, so an oversea device never reports the YunOS vendor ID.
        if (isOversea()) {
            // 海外
            vendorId = getOverseaVendorId();
        }
        return vendorId;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersion() {
        String version = Build.VERSION.RELEASE;
        // 非YunOS平台，需要取出对应的系统属性
        if (!isYunOS()) {
            // The release string is passed as the default, so it is kept when the property is
            // unset.
            version = PropertyUtils.get("ro.linkin.version", version);
        }
        return version;
    }

    // 通过系统设置接口反射获取 VendorID，失败时回退到系统属性
    private static String getYunOSVendorId(Context context) {
        String vendorId = "";
        try {
            Class<?> clazz = Class.forName("com.yunos.settings.SettingApiManager");
            Method getInfoCollectionUtils = clazz.getMethod("getInfoCollectionUtils",
                    Context.class);
            getInfoCollectionUtils.setAccessible(true);
            Object infoCollectionUtils = getInfoCollectionUtils.invoke(null, context);
            Method getVendorID = infoCollectionUtils.getClass().getMethod("getVendorID");
            Object id = getVendorID.invoke(infoCollectionUtils);
            // A null id leaves vendorId empty, so the property fallback is taken.
            if (id != null) {
                vendorId = String.valueOf(id);
            }
        } catch (Exception e) {
        }
        // Any reflection failure is swallowed above, such as the class being absent, a method
        // missing or the invocation throwing. In that case vendorId arrives here still empty and
        // the property is read instead.
        if (StringUtils.isEmpty(vendorId)) {
            vendorId = PropertyUtils.get("hw.yunos.vendorID", "");
        }
        return vendorId;
    }

    private static String getOverseaVendorId() {
        return PropertyUtils.get("ro.linkin.customid", "");
    }

    /**
     * 判断当前系统是否为YunOS
     *
     * @return true为YunOS，false为非YunOS平台
     */
    public static boolean isYunOS() {
        return !StringUtils.isEmpty(PropertyUtils.get("ro.yunos.version.sdk", ""));
    }

    /**
     * 判断当前平台是否为海外客户
     * 如果是海外客户，ro.linkin.os 的值为livetv或Overseas_android
     *
     * @return true为海外客户，false为非海外客户
     */
    public static boolean isOversea() {
        String os = getROMType();
        return "livetv".equalsIgnoreCase(os) || "Overseas_android".equalsIgnoreCase(os);
    }

    public static String getROMType() {
        // Returns "yunos" when the property is missing, which makes isOversea false.
        return PropertyUtils.get("ro.linkin.os", "yunos");
    }

    public static String getChipId(Context context) {
        String chipId;
        // YunOS平台
        if (isYunOS()) {
            chipId = PropertyUtils.get("ro.aliyun.clouduuid");
        } else {
            // 非YunOS平台
            chipId = PropertyUtils.get("ro.mos.uuid");
        }
        // When the platform property is empty, the app UUID from UuidProvider is used as the chip
        // ID instead.
        if (StringUtils.isEmpty(chipId)) {
            chipId = UuidProvider.getUuid(context);
        }
        return chipId;
    }
}
