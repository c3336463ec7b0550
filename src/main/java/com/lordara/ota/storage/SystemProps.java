/*
 * Reads an Android system property by loading android.os.SystemProperties through the context's
 * class loader and calling its get(String) by reflection. IllegalArgumentException is rethrown,
 * and any other failure leaves the result as the empty string.
 */
package com.lordara.ota.storage;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemProps {
    public static String getSystemProperty(Context context, String key) {
        String value = "";
        try {
            Class cl = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = cl.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) get.invoke(cl, key);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            //Exception if SystemProperties.get does not exist.
        }
        return value;
    }
}
