/*
 * Parses a raw advertising record at fixed byte offsets. It reads a length-prefixed name from the
 * start, little-endian vid and pid at 13 to 16 (or at 23 to 26 when the first pair is 1 and 42),
 * and a MAC stored in reverse at 17 to 22. The id readers need at least 27 bytes and the MAC
 * reader needs 23, or indexing throws.
 */
package com.qx.igpcota.util;

public class BroadcastUtil {

    public static String getNameByBroadcastRecord(byte[] broadcastRec) {
        int name_start = 2;
        // The first byte counts the bytes after it, including the byte at index 1, so the name
        // length is one less; for example, a first byte of 5 copies indices 2 to 5. The clamp
        // turns a first byte of 0 into an empty name and keeps an oversized length inside the
        // array.
        int name_len = (broadcastRec[0] & 0xFF) - 1;
        name_len = Math.max(0, Math.min(name_len, broadcastRec.length - name_start));
        byte[] nameData = new byte[name_len];
        System.arraycopy(broadcastRec, name_start, nameData, 0, name_len);
        LogUtils.i("my_tag", "name.length = " + name_len + "   name:" + CommonUtils.byteToString(nameData));
        return CommonUtils.byteArrayToString(nameData);
    }

    public static String getPidByBroadcastRecord(byte[] broadcastRec) {
        String vid = String.valueOf(CommonUtils.getIntegerByBit(broadcastRec[13], broadcastRec[14]));
        String pid = String.valueOf(CommonUtils.getIntegerByBit(broadcastRec[15], broadcastRec[16]));
        String vid_q13pro = String.valueOf(CommonUtils.getIntegerByBit(broadcastRec[23], broadcastRec[24]));
        String pid_q13pro = String.valueOf(CommonUtils.getIntegerByBit(broadcastRec[25], broadcastRec[26]));

        return CommonUtils.isQ13Pro(vid, pid) ? pid_q13pro : pid;
    }

    public static String getVidByBroadcastRecord(byte[] broadcastRec) {
        String vid = String.valueOf(CommonUtils.getIntegerByBit(broadcastRec[13], broadcastRec[14]));
        String pid = String.valueOf(CommonUtils.getIntegerByBit(broadcastRec[15], broadcastRec[16]));
        String vid_q13pro = String.valueOf(CommonUtils.getIntegerByBit(broadcastRec[23], broadcastRec[24]));
        String pid_q13pro = String.valueOf(CommonUtils.getIntegerByBit(broadcastRec[25], broadcastRec[26]));

        return CommonUtils.isQ13Pro(vid, pid) ? vid_q13pro : vid;
    }

    public static String getMacAddressByBroadcastRecord(byte[] broadcastRec) {
        // Bytes are read from 22 down to 17, so byte 22 becomes the first group; for example, 0x0a
        // there gives "0A:". Values are 0 to 255, so strUtil only ever pads a single digit.
        String str1 = CommonUtils.strUtil(Integer.toHexString(broadcastRec[22] & 255));
        String str2 = CommonUtils.strUtil(Integer.toHexString(broadcastRec[21] & 255));
        String str3 = CommonUtils.strUtil(Integer.toHexString(broadcastRec[20] & 255));
        String str4 = CommonUtils.strUtil(Integer.toHexString(broadcastRec[19] & 255));
        String str5 = CommonUtils.strUtil(Integer.toHexString(broadcastRec[18] & 255));
        String str6 = CommonUtils.strUtil(Integer.toHexString(broadcastRec[17] & 255));
        String mac = str1 + ":" + str2 + ":" + str3 + ":" + str4 + ":" + str5 + ":" + str6.trim();
        return mac.toUpperCase();
    }

    public static String getIcNameByBroadcastRecord(String name) {
        // A name shorter than three characters makes substring throw.
        return name.substring(name.length() - 3);
    }
}
