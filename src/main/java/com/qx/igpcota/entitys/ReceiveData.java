/*
 * Holds one notification's payload together with the GATT connection and characteristic it came
 * from; only the payload has a getter.
 */
package com.qx.igpcota.entitys;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 作用: 一条蓝牙通知数据, 排队交给接收线程解析
 */
public class ReceiveData {
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;
    private final byte[] receiveData;

    public ReceiveData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] receiveData) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.receiveData = receiveData;
    }

    public byte[] getReceiveData() {
        return receiveData;
    }
}
