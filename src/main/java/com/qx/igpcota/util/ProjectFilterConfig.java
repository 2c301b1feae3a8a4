/*
 * Answers capability questions about a device from its advertised name and maps that name to a
 * short parameter code. The feature checks and getDeviceParam compare the whole name exactly and
 * case-sensitively against the same five names. isOtaDevice769IC instead tests whether the name
 * starts with any entry of a list built from OtaDevice constants. Only isSWFactoryIC accepts a
 * null or empty name; every other method calls a method on the argument and throws
 * NullPointerException for null.
 */
package com.qx.igpcota.util;

import android.text.TextUtils;

import com.qx.igpcota.entitys.OtaDevice;

public class ProjectFilterConfig {
    /**
     * Full names matched with equals. They must stay compile-time constants because getDeviceParam
     * uses them as switch case labels.
     */
    public static final String device767 = "ShanWan BM-767";
    public static final String device768 = "ShanWan BM-768";
    public static final String device769 = "ShanWan BM-769";
    public static final String device734 = "ShanWan BM-734";
    public static final String device770 = "ShanWan BM-770";

    /**
     * Codes returned by getDeviceParam, one for each name above. 769 is also the fallback for any
     * name not listed.
     */
    public static final String device767Param = "767";
    public static final String device768Param = "768";
    public static final String device769Param = "769";
    public static final String device734Param = "734";
    public static final String device770Param = "770";

    /**
     * Prefix list for isOtaDevice769IC. Order does not matter, because the first match returns
     * true and no match gives false.
     */
    private static String[] OtaDevice769ICList = new String[]{OtaDevice.OTA_DEVICE_767, OtaDevice.OTA_DEVICE_768, OtaDevice.OTA_DEVICE_769, OtaDevice.OTA_DEVICE_734, OtaDevice.OTA_DEVICE_770};

    //是否是BM-769的IC
    public static boolean isOtaDevice769IC(String deviceName) {
        // This is a prefix test, so a name with anything appended after a listed entry still
        // counts.
        for (int i = 0; i < OtaDevice769ICList.length; i++) {
            if (deviceName.startsWith(OtaDevice769ICList[i])) {
                return true;
            }
        }
        return false;
    }

    //是否是指定厂商的IC
    public static boolean isSWFactoryIC(String deviceName) {
        // Null and empty names are rejected by TextUtils.isEmpty before any equals call, so this
        // check returns false instead of throwing.
        if (!TextUtils.isEmpty(deviceName) && (deviceName.equals(device767)
                || deviceName.equals(device768) || deviceName.equals(device769) || deviceName.equals(device734) || deviceName.equals(device770))) {
            return true;
        }
        return false;
    }

    //是否支持竖屏
    public static boolean isSupportPortrait(String deviceName) {
        // Exact match only. A trailing space or different letter case, e.g. "shanwan bm-769",
        // gives false.
        if (deviceName.equals(device767) || deviceName.equals(device768) || deviceName.equals(device769) || deviceName.equals(device734) || deviceName.equals(device770)) {
            return true;
        }
        return false;
    }

    //是否支持通过命令切换模式
    public static boolean isSupportChangeModeByCmd(String deviceName) {
        // Same five names as the other checks in a different order, which does not change the
        // result.
        if (deviceName.equals(device767) || deviceName.equals(device768) || deviceName.equals(device769) || deviceName.equals(device770) || deviceName.equals(device734)) {
            return true;
        }
        return false;
    }

    //是否支持校验加密数据
    public static boolean isSupportEncryptionVerification(String deviceName) {
        if (deviceName.equals(device767) || deviceName.equals(device768) || deviceName.equals(device769) || deviceName.equals(device734) || deviceName.equals(device770)) {
            return true;
        }
        return false;
    }

    //是否支持地址检测
    public static boolean isSupportAddressDetection(String deviceName) {
        if (deviceName.equals(device767) || deviceName.equals(device768) || deviceName.equals(device769) || deviceName.equals(device734) || deviceName.equals(device770)) {
            return true;
        }
        return false;
    }

    //设备对应参数, 未知设备默认为769
    public static String getDeviceParam(String deviceName) {
        // A String switch compares with equals, so any unlisted name falls to default. For
        // example, "ShanWan BM-800" returns "769".
        switch (deviceName) {
            case device768:
                return device768Param;
            case device769:
                return device769Param;
            case device767:
                return device767Param;
            case device734:
                return device734Param;
            case device770:
                return device770Param;
            default:
                return device769Param;
        }
    }
}
