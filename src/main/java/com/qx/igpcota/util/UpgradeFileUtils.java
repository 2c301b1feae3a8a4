/*
 * Patches a firmware image stored as text, one hex byte per line, by writing a Bluetooth MAC
 * address into it. changeOtaFileMacAddress loads every line into a list and scans from token 24576
 * for two six-token MAC markers and one eight-token PID/VID marker. It can optionally compare the
 * PID/VID found with the target OtaDevice. It then overwrites the six tokens after each MAC marker
 * with the address in reverse and writes the whole list to a new file. hexString2Bytes and
 * charToByte turn the four PID/VID tokens into bytes; delUpdateFile and isFilesExists are thin
 * File wrappers.
 */
package com.qx.igpcota.util;

import com.qx.igpcota.entitys.OtaDevice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UpgradeFileUtils {
    /**
     * The result of delete is ignored, so a file that cannot be removed goes unnoticed.
     */
    public static void delUpdateFile(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
    }

    public static boolean isFilesExists(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    // MAC查找标志
    private static final String[] MAC_REG_0 = new String[]{"aa", "55", "06", "00", "40", "41"};
    private static final String[] MAC_REG_1 = new String[]{"aa", "55", "06", "00", "39", "46"};
    /**
     * The four tokens after this eight-token marker are read as the PID and VID bytes.
     */
    private static final String[] PID_VID_REG = new String[]{"5a", "a5", "a5", "5a", "12", "34", "56", "78"};

    /**
     * @param downLoadFilePath 源文件路径
     * @param outputPath       输出文件路径
     * @param macAddress       当前设备蓝牙MAC地址
     * @param checkDevice      是否要检查设备PID是否和升级文件的PID一致 (0:不需要   1:需要 )
     * @return true:执行正常  false:文件不存在、MAC地址格式错误、PID不一致、未找到MAC地址或读写失败
     */
    public static boolean changeOtaFileMacAddress(String downLoadFilePath, String outputPath, String macAddress, int checkDevice, OtaDevice device) {
        File downLoadFile = new File(downLoadFilePath);
        if (!downLoadFile.exists()) {
            LogUtils.i("my_tag", "changeOtaFileMacAddress()-->downLoadFilePath文件不存在!");
            return false;
        }
        // Needs exactly six colon-separated parts, e.g. "11:22:33:44:55:66". The parts are not
        // checked as hex and are later written to the file as they are. A null address throws
        // here, outside the try block.
        String[] str_mac = macAddress.split(":");
        if (str_mac.length != 6) {
            LogUtils.i("my_tag", "changeOtaFileMacAddress()-->Curr Device MAC Address Error!");
            return false;
        }
        ArrayList<String> array_List = new ArrayList<>();
        ArrayList<Integer> pos_List = new ArrayList<>();
        // Stays zero-filled when the PID/VID marker is absent. The values derived from it then
        // matter only when checkDevice is 1, and that path already fails on isPidVid_find.
        byte[] pidVid = new byte[4];
        try {
            FileInputStream fs = new FileInputStream(downLoadFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fs));
            String line;
            StringBuilder builder = new StringBuilder();
            StringBuilder pidBuilder = new StringBuilder();
            boolean isFind_01 = false;      //是否找到
            boolean isFind_02 = false;      //是否找到
            boolean isPidVid_find = false;      //是否找到Pid&vid
            // The whole file is held in memory, one list entry per line, so a list index is the
            // position of one hex token.
            while ((line = br.readLine()) != null) {
                array_List.add(line);
            }
            br.close();
            LogUtils.i("my_tag", "buf size = " + array_List.size());

            // Tokens before index 24 * 1024 = 24576 are never searched. The bound i + 11 < size
            // keeps the furthest token read in range. As a result, a file of 24587 lines or fewer
            // is not scanned at all and ends with false.
            for (int i = 24 * 1024; i + 11 < array_List.size(); i++) {
                if (array_List.get(i).equalsIgnoreCase(MAC_REG_0[0])
                        && array_List.get(i + 1).equalsIgnoreCase(MAC_REG_0[1])
                        && array_List.get(i + 2).equalsIgnoreCase(MAC_REG_0[2])
                        && array_List.get(i + 3).equalsIgnoreCase(MAC_REG_0[3])) {

                    if (array_List.get(i + 4).equalsIgnoreCase(MAC_REG_0[4])
                            && array_List.get(i + 5).equalsIgnoreCase(MAC_REG_0[5])) {
                        // The reverse order is for the log text only; the rewrite below works from
                        // pos_List.
                        builder.append(array_List.get(i + 11));
                        builder.append(array_List.get(i + 10));
                        builder.append(array_List.get(i + 9));
                        builder.append(array_List.get(i + 8));
                        builder.append(array_List.get(i + 7));
                        builder.append(array_List.get(i + 6));
                        builder.append(";    ");

                        // MAC地址起始位置
                        pos_List.add(i + 6);
                        // Skips past the MAC tokens, so after the loop's i++ the scan resumes at
                        // the first token after the address. Because i moved, the next two checks
                        // test the bound again.
                        i += 11;
                        isFind_01 = true;
                    }
                }

                // The bound is tested again because i may have just advanced by 11.
                if (i + 11 < array_List.size() && array_List.get(i).equalsIgnoreCase(MAC_REG_1[0])
                        && array_List.get(i + 1).equalsIgnoreCase(MAC_REG_1[1])
                        && array_List.get(i + 2).equalsIgnoreCase(MAC_REG_1[2])
                        && array_List.get(i + 3).equalsIgnoreCase(MAC_REG_1[3])) {

                    if (array_List.get(i + 4).equalsIgnoreCase(MAC_REG_1[4])
                            && array_List.get(i + 5).equalsIgnoreCase(MAC_REG_1[5])) {
                        builder.append(array_List.get(i + 11));
                        builder.append(array_List.get(i + 10));
                        builder.append(array_List.get(i + 9));
                        builder.append(array_List.get(i + 8));
                        builder.append(array_List.get(i + 7));
                        builder.append(array_List.get(i + 6));
                        builder.append(";    ");

                        pos_List.add(i + 6);
                        i += 11;
                        isFind_02 = true;
                    }
                }

                // Unlike the MAC branches, this branch does not advance i.
                if (i + 11 < array_List.size() && array_List.get(i).equalsIgnoreCase(PID_VID_REG[0])
                        && array_List.get(i + 1).equalsIgnoreCase(PID_VID_REG[1])
                        && array_List.get(i + 2).equalsIgnoreCase(PID_VID_REG[2])
                        && array_List.get(i + 3).equalsIgnoreCase(PID_VID_REG[3])) {

                    if (array_List.get(i + 4).equalsIgnoreCase(PID_VID_REG[4])
                            && array_List.get(i + 5).equalsIgnoreCase(PID_VID_REG[5])
                            && array_List.get(i + 6).equalsIgnoreCase(PID_VID_REG[6])
                            && array_List.get(i + 7).equalsIgnoreCase(PID_VID_REG[7])) {
                        // Four tokens such as "1a", "2b", "3c", "4d" join into "1a2b3c4d", which
                        // hexString2Bytes turns into four bytes.
                        pidBuilder.append(array_List.get(i + 8));
                        pidBuilder.append(array_List.get(i + 9));
                        pidBuilder.append(array_List.get(i + 10));
                        pidBuilder.append(array_List.get(i + 11));

                        LogUtils.i("my_tag", "pidBuilder:" + pidBuilder.toString());
                        pidVid = hexString2Bytes(pidBuilder.toString());
                        LogUtils.i("my_tag", "pidVid:" + CommonUtils.byteToString(pidVid));

                        isPidVid_find = true;
                    }
                }

                //全部找到依然未结束 可跳出循环
                if (isFind_01 && isFind_02 && isPidVid_find) {
                    break;
                }
            }  //end for loop

            // The PID is built from bytes 1 and 0 and the VID from bytes 3 and 2. Both are
            // compared as the strings String.valueOf produces, so the device values must be in
            // that same form to match.
            String datPid = String.valueOf(CommonUtils.getIntegerByBit(pidVid[1], pidVid[0]));
            String datVid = String.valueOf(CommonUtils.getIntegerByBit(pidVid[3], pidVid[2]));
            LogUtils.i("my_tag", "dat Pid = " + datPid
                    + ";  device pid = " + device.getDevicePid()
                    + ";  datVid = " + datVid
                    + ";  device vid = " + device.getDeviceVid());
            // Any value other than 1 skips the PID/VID comparison entirely.
            if (checkDevice == 1) {
                if (!isPidVid_find || !device.getDevicePid().equalsIgnoreCase(datPid) ||
                            !device.getDeviceVid().equalsIgnoreCase(datVid)) {
                    return false;
                }
            }

            // One of the two MAC markers is enough to continue.
            if (!isFind_01 && !isFind_02) {
                LogUtils.i("my_tag", "changeOtaFileMacAddress()-->Not Found MAC Address in File!");
                fs.close();
                return false;
            }

            LogUtils.i("my_tag", "builder = " + builder.toString());

            // 写入新的MAC地址
            for (int i = 0; i < pos_List.size(); i++) {

                if (pos_List.get(i) == -1) {
                    continue;
                }

                // Address parts go in reverse, so "11:22:33:44:55:66" becomes tokens 66, 55, 44,
                // 33, 22, 11 from the recorded start. A start is recorded only when start + 5 was
                // in range.
                array_List.set(pos_List.get(i) + 0, str_mac[5]);
                array_List.set(pos_List.get(i) + 1, str_mac[4]);
                array_List.set(pos_List.get(i) + 2, str_mac[3]);
                array_List.set(pos_List.get(i) + 3, str_mac[2]);
                array_List.set(pos_List.get(i) + 4, str_mac[1]);

                try {
                    array_List.set(pos_List.get(i) + 5, str_mac[0]);
                } catch (Exception e) {
                    return false;
                }
            }

            // FileWriter replaces any existing file at outputPath. Tokens are written one per
            // line, the same layout the scan read.
            BufferedWriter bw = new BufferedWriter(new FileWriter(outputPath));
            try {
                for (String c : array_List) {
                    bw.write(c);
                    bw.newLine();
                    bw.flush();
                }
            } finally {
                bw.close();
            }
            fs.close();

        } catch (Exception e) {
            // Any read, write or index error ends here. The output file may then be partly
            // written; the caller deletes it.
            return false;
        }

        return true;
    }

    /**
     * Returns null for null, empty or odd-length input. Upper-casing makes "a5" and "A5" give the
     * same byte. Input is expected to hold only hex digits.
     */
    public static byte[] hexString2Bytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        if (hexString.length() % 2 != 0) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int len = hexString.length() / 2;
        byte[] d = new byte[len];
        char[] hexChars = hexString.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // The high nibble is shifted left by 4 and ORed with the low one. For example, "A5"
            // gives 10 << 4 | 5 = 165, stored as byte -91 (0xA5).
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * The index of an uppercase hex digit in this string is its value, e.g. 'C' is 12. Lowercase
     * letters are not in the string, which is why the caller upper-cases first.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
