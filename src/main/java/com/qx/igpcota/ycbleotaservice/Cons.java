/*
 * Holds the constants shared by the OTA client and service. These are message codes for Messenger
 * requests and reports, internal handler and protocol step codes, checksum targets, chip types and
 * timeouts. Two lookups turn a chip type into its three UUID strings or its nine memory offsets.
 * Chip type 0 selects the first entry of every offset array and type 1 the second. getUUIDArray
 * returns null for any other type, while getMemoryAddressArray falls back to type 0.
 */
package com.qx.igpcota.ycbleotaservice;

import android.os.Messenger;

public class Cons {

    /**
     * One static Messenger shared by all code in the process.
     */
    public static Messenger bleOtaServiceMessenger;
    /* OTA SP配置文件 */
    public static final String SHP_NAME = "1121E_BLE_OTA";
    /**
     * Key names used together with the SHP_NAME store name above.
     */
    public static final String SHP_DEVICE_NAME = "deviceName";
    public static final String SHP_DEVICE_TYPE = "deviceType";
    public static final String SHP_DEVICE_ADDRESS = "deviceAddress";

    /* OTA 底层初始化配置 */
    public static final int MSG_INIT_DATA_LOG_FILE = 0xfe; //是否开启拉取空口升级数据
    /**
     * Request codes: every Messenger code in this class, requests and reports alike, has a
     * distinct value, since the receiving handlers switch on them.
     */
    public static final int MSG_INIT_UPDATE_CHOICE = 0xfb; //升级方式选择，包括OTA升级的方式，和是否开启多备份机制
    public static final int MSG_INIT_BLUETOOTH = 0xff; //初始化蓝牙

    /* OTA 扫描耳机请求 */
    public static final int MSG_SCAN = 0x01;   //开始扫描指令

    /* OTA 扫描耳机响应 */
    public static final int MSG_REPO_SCAN_DEVICE = 0x02;  //扫描到一个耳机
    public static final int MSG_REPO_SCAN_FINISHED = 0x03; //耳机扫描完成
    public static final int MSG_REPO_SCAN_OUT_TIME = 0x04; //耳机扫描超时

    /* OTA 停止扫描耳机请求 */
    public static final int MSG_STOP_SCAN = 0x11;

    /* OTA 开始升级请求 */
    public static final int MSG_START_UPGRADE = 0x31;
    public static final int MSG_STOP_UPGRADE = 0x32;

    /* OTA 开始升级响应 */
    public static final int MSG_REPO_UI_STRING_NOTIFY = 0x41;  //收到底层log提示的回调，如：正在扫描...，扫描完成等
    public static final int MSG_REPO_SUCCESS = 0x42; //收到升级成功的回调
    public static final int MSG_REPO_ERROR = 0x43; //收到升级失败的回调
    public static final int MSG_REPO_PROGRESS = 0x44; //收到升级进度变化的回调
    /**
     * Numbered next to the upgrade requests, not in the 0x4x report block.
     */
    public static final int MSG_REPO_FINISH_ALL_UPGRADE = 0x33; //收到全部升级完成

    public static final int MSG_REPO_CONNECT_FAILURE = 0x22; //收到耳机连接失败的回调
    public static final int MSG_REPO_DIS_CONNECT_SUCCESS = 0x23; //收到耳机断开连接

    /* OTA 升级过程， handler */
    public static final int HANDLER_CONNECT_SUCCESS = 0x100;
    /**
     * Written in hex but counted like decimal, so 0x109 is followed by 0x110 and 0x10A to 0x10F
     * stay unused; the protocol block below does the same after 0x209.
     */
    public static final int HANDLER_SET_MTU_SUCCESS = 0x101;
    public static final int HANDLER_CHECK_IS_TO_OTA_UPGRADE = 0x102;
    public static final int HANDLER_CHECK_IS_TO_NORMAL_UPGRADE = 0x103;
    public static final int HANDLER_TO_OTA_UPGRADE_IMP = 0x104;
    public static final int HANDLER_TO_NORMAL_UPGRADE = 0x105;
    public static final int HANDLER_TO_NORMAL_UPGRADE_IMP = 0x106;
    public static final int HANDLER_TO_BEEP_UPGRADE_IMP = 0x107;
    public static final int HANDLER_DISCONNECT_SUCCESS = 0x108;
    public static final int HANDLER_BACK_SCAN_DEST_DEVICE = 0x109;
    public static final int HANDLER_OTA_DATA_WRITE = 0x110;
    public static final int HANDLER_OTA_DATA_WRITE_CMD_SUCCESS = 0x111;
    public static final int HANDLER_TO_REQ_PROTOCOL_VERSION = 0x112;

    /* OTA 内部升级流程指令 */
    public static final int OTA_TYPE_PATCH_BLE = 0x0;
    public static final int OTA_TYPE_HEADSET_BLE = 0x1;

    /* OTA 协议的指令 */
    public static final int HANDLER_REPO_PROTOCOL_VERSION = 0x201;
    public static final int HANDLER_REPO_BUCK_SIZE = 0x202;
    public static final int HANDLER_REPO_WORK_MODE = 0x203;
    public static final int HANDLER_REPO_FLASH_CHECKSUM_OTA = 0x204;
    public static final int HANDLER_REPO_FLASH_CHECKSUM_NORMAL = 0x205;
    public static final int HANDLER_REPO_FLASH_CHECKSUM_BEEP = 0x206;
    public static final int HANDLER_REPO_SWITCH_WORK_MODE = 0x207;
    public static final int HANDLER_REPO_OTA_START = 0x208;
    public static final int HANDLER_REPO_OTA_DATA_WRITE_REQ = 0x209;
    public static final int HANDLER_REPO_OTA_END = 0x210;

    /* OTA 闪存校验的目标模式 */
    public static final int FLASH_CHECKSUM_OTA = 0x00; /* 对ota工作模式 */
    public static final int FLASH_CHECKSUM_NORMAL = 0x01; /* 对普通模式 */
    public static final int FLASH_CHECKSUM_BEEP = 0x02; /* 对校频模式 */

    /* OTA 耳机芯片型号*/
    public static final int CHIP_TYPE_1121E = 0;
    /**
     * A chip type doubles as the index into each offset array below.
     */
    public static final int CHIP_TYPE_1121F = 1;

    /* 是否是BT3.0 蓝牙配置 */
    public static final boolean BLE = true;
    /**
     * These match the isBle flag of BleOtaTool.scanDevice: true for BLE, false for classic
     * Bluetooth.
     */
    public static final boolean BT3 = false;

    /* 耳机ota升级相关的内存偏移，按芯片型号区分 */
    private static final int[] XXX_START_OFFSET = {0x4B47, 0x4B3F};
    /**
     * Each array holds one offset per chip type, at index 0 and then index 1.
     */
    private static final int[] XIP_START_OFFSET = {0x487B, 0x4873};
    private static final int[] NAME_START_OFFSET = {0x4689, 0x4681};
    private static final int[] ADDRESS_START_OFFSET = {0x4140, 0x4140};
    private static final int[] HSP_ROLE_START_OFFSET = {0x488a, 0x4882};
    private static final int[] FIXED_HSP_ROLE_START_OFFSET = {0x488b, 0x4883};
    private static final int[] FLASH_SVN_TIME_LENGTH_OFFSET = {0x4360, 0x4358};
    private static final int[] FLASH_PCM_START_OFFSET = {0x4a26, 0x4A1E};
    private static final int[] NAME_BOX_START_OFFSET = {0x4e6a, 0x4e6a};

    /* 超时时间定义 */
    public static final long CONNECT_OUT_TIME = 20 * 1000;
    /**
     * Timeouts are in milliseconds, so 10 * 1000 is ten seconds.
     */
    public static final long REPO_OUT_TIME = 10 * 1000;
    public static final long SCAN_OUT_TIME = 15 * 1000;

    /**
     * Returns a new array ordered service, write, notify for chip type 0 or 1, and null for any
     * other value, so callers must check the result.
     */
    public static String[] getUUIDArray(int chipType) {
        if (chipType == 0) {
            return new String[]
                    {
                            "49535343-fe7d-4ae5-8fa9-9fafd205e455", //UUID_SERVICE
                            "49535343-1e4d-4bd9-ba61-23c647249616", //UUID_WRITE_V2
                            "49535343-8841-43f4-a8d4-ecbe34729bb3" //UUID_NOTIFY_V2
                    };
        } else if (chipType == 1) {
            return new String[]
                    {
                            "0000ffff-0000-1000-8000-00805f9b34fb", //UUID_SERVICE
                            "0000ff11-0000-1000-8000-00805f9b34fb", //UUID_WRITE_V2
                            "0000ff22-0000-1000-8000-00805f9b34fb" //UUID_NOTIFY_V2
                    };
        } else {
            return null;
        }
    }

    /**
     * Builds a new array of the nine offsets in a fixed order, taking column 0 or 1 from each
     * table. Any type other than 1 gets column 0, so chip type 7 gives the same result as 0.
     */
    public static int[] getMemoryAddressArray(int chipType) {
        if (chipType == 0) {
            return new int[]
                    {
                            XXX_START_OFFSET[0],
                            XIP_START_OFFSET[0],
                            NAME_START_OFFSET[0],
                            ADDRESS_START_OFFSET[0],
                            HSP_ROLE_START_OFFSET[0],
                            FIXED_HSP_ROLE_START_OFFSET[0],
                            FLASH_SVN_TIME_LENGTH_OFFSET[0],
                            FLASH_PCM_START_OFFSET[0],
                            NAME_BOX_START_OFFSET[0]
                    };
        } else if (chipType == 1) {
            return new int[]
                    {
                            XXX_START_OFFSET[1],
                            XIP_START_OFFSET[1],
                            NAME_START_OFFSET[1],
                            ADDRESS_START_OFFSET[1],
                            HSP_ROLE_START_OFFSET[1],
                            FIXED_HSP_ROLE_START_OFFSET[1],
                            FLASH_SVN_TIME_LENGTH_OFFSET[1],
                            FLASH_PCM_START_OFFSET[1],
                            NAME_BOX_START_OFFSET[1]
                    };
        } else {
            // 防止万一默认选择1121E耳机
            return new int[]
                    {
                            XXX_START_OFFSET[0],
                            XIP_START_OFFSET[0],
                            NAME_START_OFFSET[0],
                            ADDRESS_START_OFFSET[0],
                            HSP_ROLE_START_OFFSET[0],
                            FIXED_HSP_ROLE_START_OFFSET[0],
                            FLASH_SVN_TIME_LENGTH_OFFSET[0],
                            FLASH_PCM_START_OFFSET[0],
                            NAME_BOX_START_OFFSET[0]
                    };
        }
    }
}
