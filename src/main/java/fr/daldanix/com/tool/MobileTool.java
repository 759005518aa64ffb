/*
 * Reports device facts from Build: an ID derived from hardware and model fields, the release
 * string and the model name.
 */
package fr.daldanix.com.tool;

import android.os.Build;

import java.util.UUID;

public class MobileTool {

    /**
     * 由设备信息得到的稳定ID，不需要权限
     */
    public static String getUniquePsuedoID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        // The same seven values always give the same name-based UUID; getBytes uses the platform
        // default charset.
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
