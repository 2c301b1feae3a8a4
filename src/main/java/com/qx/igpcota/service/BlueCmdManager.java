/*
 * Queues device commands for MyBluetoothService's send thread. The service and write
 * characteristic are chosen from the protocol mode that service discovery stored in the shared
 * BleDevice.
 */
package com.qx.igpcota.service;

import com.qx.igpcota.activity.MyApplication;
import com.qx.igpcota.entitys.ComBean;
import com.qx.igpcota.util.CommonUtils;
import com.qx.igpcota.util.LogUtils;

/**
 * 蓝牙指令发送管理者
 */
public class BlueCmdManager {

    private static final String TAG = "my_tag";

    public static final byte[] CMD_GET_DEVICE_PRODUCT_INFO = {0x10, 0x03, 0x03};
    public static final byte[] CMD_GET_DEVICE_MAC_ADDRESS = {0x10, 0x03, 0x0A};
    /**
     * A mode equal to GBD_GPP gets the GPP UUIDs, and any other value gets the GPP-HID pair. The
     * call only enqueues and returns before the write, so the service must already have been
     * created.
     */
    public static void sendNormalCmd(byte[] data) {
        LogUtils.i(TAG,"sendNormalCmd:"+ CommonUtils.byteToString(data));
        MyBluetoothService.sendBleData(new ComBean(data,
                MyApplication.getBleDevice().getDeviceMode()==MyBluetoothService.GBD_GPP?MyBluetoothService.SERVIE_READ_UUID_GPP :MyBluetoothService.SERVIE_READ_UUID_GPP_HID,
                MyApplication.getBleDevice().getDeviceMode()==MyBluetoothService.GBD_GPP? MyBluetoothService.CHARACTER_WRITE_UUID_GPP:MyBluetoothService.CHARACTER_WRITE_UUID_GPP_HID));
    }

}
