package com.qx.igpcota.ble;

import android.bluetooth.BluetoothDevice;

/**
 * 供蓝牙模块调用
 * 作用: 自定义的异步回调结果接口，需要被其它调用者实现
 * 来源: 调用蓝牙模块时，传入的参数
 */
public interface ScanResult {
    /**
     * 作用: 获取扫描到的BLE设备数据
     * @param device  每次扫描到的BLE设备, 格式为BluetoothDevice
     * @param rssi    每次扫描到的BLE设备的rssi信号, 格式为int类型
     * @param scanRecord  每次扫描到的BLE设备的广播数据, 格式为byte[]类型
     */
    void onResult(BluetoothDevice device, int rssi, byte[] scanRecord);
}
