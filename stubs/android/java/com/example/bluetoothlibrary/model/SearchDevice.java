/*
 * Stand-in for the Bluetooth library's scan-result holder: one device found by a scan, with its
 * signal strength and advertising bytes (null for a classic discovery).
 */
package com.example.bluetoothlibrary.model;

import android.bluetooth.BluetoothDevice;

public class SearchDevice {
    public BluetoothDevice bluetoothDevice;
    public int rssi;
    public byte[] scanRecord;

    public SearchDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }
}
