/*
 * Shared helpers for the OTA app: hex and text formatting of byte arrays, decoding version and
 * name bytes, comparing firmware versions, screen size, location state and MAC matching. The text
 * helpers chain together: byteArrayToString and getName build comma-separated decimal codes that
 * asciiToString turns back into characters. getIntegerByBit produces the vid and pid strings that
 * isQ13Pro checks.
 */
package com.qx.igpcota.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.qx.igpcota.activity.MyApplication;
import com.qx.igpcota.entitys.OtaDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
    /**
     * These select the order used by getPhoneResolution and getPhoneResolutionToString; any other
     * value behaves like LONG_X_SHORT.
     */
    public static final int LONG_X_SHORT = 1;
    public static final int SHORT_X_LONG = 2;
    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isStringValid(String str) {
        return (str != null) && (str != "") && (!str.isEmpty());
    }

    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(new Date(System.currentTimeMillis()));
    }
    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        return sdf.format(new Date(System.currentTimeMillis()));
    }
    /**
     * Uses the real display size, which includes system bars; for example, a 1080 by 2400 point
     * gives [2400, 1080] for LONG_X_SHORT and [1080, 2400] for SHORT_X_LONG.
     */
    public static int[] getPhoneResolution(Context context, int type) {
        int[] resolution = {0, 0};
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        if (type == LONG_X_SHORT) {
            resolution[0] = point.x > point.y ? point.x : point.y;
            resolution[1] = point.x > point.y ? point.y : point.x;
        } else if (type == SHORT_X_LONG) {
            resolution[0] = point.x < point.y ? point.x : point.y;
            resolution[1] = point.x < point.y ? point.y : point.x;
        } else {
            resolution[0] = point.x > point.y ? point.x : point.y;
            resolution[1] = point.x > point.y ? point.y : point.x;
        }
        return resolution;
    }

    public static String getPhoneResolutionToString(Context context, int type) {
        String resolution = "0x0";
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        // Follows the same ordering rule as getPhoneResolution but returns text, so 1080 by 2400
        // becomes "2400x1080" or "1080x2400".
        if (type == LONG_X_SHORT) {
            resolution = point.x > point.y ? point.x + "x" + point.y : point.y + "x" + point.x;
        } else if (type == SHORT_X_LONG) {
            resolution = point.x > point.y ? point.y + "x" + point.x : point.x + "x" + point.y;
        } else {
            resolution = point.x > point.y ? point.x + "x" + point.y : point.y + "x" + point.x;
        }
        return resolution;
    }

    public static boolean isErrorAddress(ArrayList<String> macList, String mac) {
        for (int i = 0; i < macList.size(); i++) {
            if (macList.get(i).equalsIgnoreCase(mac)) {
                return true;
            }
        }
        return false;
    }

    public static String byteToString(byte[] data) {
        // Each byte becomes two lowercase hex digits followed by a space, so the result keeps a
        // trailing space.
        StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data) {
            stringBuilder.append(String.format("%02x ", byteChar));
        }
        return stringBuilder.toString();
    }

    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Bytes 11, 12 and 13 are taken as character codes and laid out as "a.bc"; for example, the
     * codes for '1', '0', '5' give "1.05".
     */
    public static String getFWCode(byte[] str) {
        return CommonUtils.asciiToString(String.valueOf(str[11]))
                + "." + CommonUtils.asciiToString(String.valueOf(str[12])) +
                CommonUtils.asciiToString(String.valueOf(str[13]));

    }

    /**
     * Collects the nonzero bytes at indices 7 to 10 as comma-separated decimal codes, skipping
     * zeros in any position. If all four are zero, name_str stays null and the result is "".
     */
    public static String getName(byte[] name) {
        String name_str = null;
        if (name[7] != 0) {
            name_str = String.valueOf(name[7]);
        }
        if (name[8] != 0) {
            if (name_str == null) {
                name_str = String.valueOf(name[8]);
            } else {
                name_str += "," + String.valueOf(name[8]);
            }
        }
        if (name[9] != 0) {
            if (name_str == null) {
                name_str = String.valueOf(name[9]);
            } else {
                name_str += "," + String.valueOf(name[9]);
            }
        }
        if (name[10] != 0) {
            if (name_str == null) {
                name_str = String.valueOf(name[10]);
            } else {
                name_str += "," + String.valueOf(name[10]);
            }
        }
        return CommonUtils.asciiToString(name_str);
    }

    public static String asciiToString(String value) {
        StringBuilder str = new StringBuilder();
        // Each comma-separated part is parsed as a decimal code and cast to one char, so "72,105"
        // gives "Hi"; a part that is not a number throws NumberFormatException.
        if (!TextUtils.isEmpty(value)) {
            String[] temp = value.split(",");
            for (String s : temp) {
                str.append((char) Integer.parseInt(s));
            }
            return str.toString();
        } else {
            return "";
        }
    }

    /**
     * Parts of old_fw are read as decimal and parts of new_fw as hex, which matches the output of
     * changeFwCodeTo16Bit. Returns true if old_fw has more parts, or if both have two parts and
     * old is higher by major, then by minor. For example, "2.5" against "1.ff" gives true, and
     * "1.10" against "1.0a" gives false because 10 equals 0x0a.
     */
    public static boolean checkFWVersion(String old_fw, String new_fw) {
        String[] oldList = old_fw.split("\\.");
        String[] newList = new_fw.split("\\.");
        if (oldList.length > newList.length) {
            return true;
        } else {
            if (oldList.length == newList.length && newList.length == 2) {
                if (Integer.valueOf(oldList[0]) > Integer.valueOf(newList[0], 16)) {
                    return true;
                } else if (Integer.parseInt(oldList[0]) == Integer.parseInt(newList[0], 16) &&
                        Integer.valueOf(oldList[1]) > Integer.valueOf(newList[1], 16)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins the MAC, param, pid and vid of the application's current BLE device with hyphens.
     */
    public static String showDeviceInfo() {
        return MyApplication.getBleDevice().getMacAddress() +
                "-" + MyApplication.getBleDevice().getDeviceParam() +
                "-" + MyApplication.getBleDevice().getDevicePid() +
                "-" + MyApplication.getBleDevice().getDeviceVid();
    }
    /**
     * Expects two dot-separated decimals and returns them in hex with a two-digit minor part; for
     * example, "10.5" gives "a.05". An invalid string or more than two parts gives "".
     */
    public static String changeFwCodeTo16Bit(String str) {
        if (!isStringValid(str))
            return "";
        String[] lines = str.split("\\.");
        if (lines.length > 2)
            return "";
        String num1 = Integer.toHexString(Integer.valueOf(lines[0]));
        String num2 = Integer.toHexString(Integer.valueOf(lines[1]));
        return num1 + "." + (num2.length() == 1 ? "0" + num2 : num2);
    }

    public static String byteArrayToString(byte[] byteArray) {
        String str = "";
        // Each byte is written as its unsigned decimal value so that asciiToString maps it to the
        // char with that code; for example, {0x41, 0x42} becomes "65,66" and then "AB". An empty
        // array gives "".
        for (int i = 0; i < byteArray.length; i++) {
            str += byteArray[i] & 0xFF;
            if (i != (byteArray.length - 1)) {
                str += ",";
            }
        }
        LogUtils.i("my_tag", "str = " + str);
        return asciiToString(str);
    }

    /**
     * Pads a one-character input to two characters with a leading zero; any input longer than two
     * becomes "00".
     */
    public static String strUtil(String str) {
        String temp = str;
        if (str.length() < 2) {
            temp = "0" + str;
        } else if (str.length() > 2) {
            temp = "00";
        }
        return temp;
    }

    /**
     * Compares the decimal strings built by getIntegerByBit; vid 1 with pid 42 makes BroadcastUtil
     * use its alternate id offsets.
     */
    public static boolean isQ13Pro(String vid, String pid) {
        if (vid.equals("1") && pid.equals("42")) {
            return true;
        }
        return false;
    }

    public static boolean isRepeatDevice(BluetoothDevice device, ArrayList<OtaDevice> deviceList) {
        for (int i = 0; i < deviceList.size(); i++) {
            if (device.getAddress().equalsIgnoreCase(deviceList.get(i).getCurrDevice().getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Little-endian and unsigned: start is the low byte and end the high byte, so start 0x2A with
     * end 0x01 gives 0x012A, which is 298.
     */
    public static int getIntegerByBit(byte start, byte end) {
        int num = start & 0xFF;
        num |= (end & 0xFF) << 8;
        return num;
    }

}
