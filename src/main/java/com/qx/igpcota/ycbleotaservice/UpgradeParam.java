/*
 * Bundles a firmware file path with the target device, so both travel as the single object of a
 * start-upgrade message.
 */
package com.qx.igpcota.ycbleotaservice;

import android.bluetooth.BluetoothDevice;

public class UpgradeParam {

    public String filePath;
    public BluetoothDevice bluetoothDevice;

    public UpgradeParam(String filePath, BluetoothDevice bluetoothDevice) {
        this.filePath = filePath;
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public String toString() {
        // Reads the name and address from the device, so bluetoothDevice must be non-null here.
        return "UpgradeParam{" +
                "filePath='" + filePath + '\'' +
                ", bluetoothDevice.Name =" + bluetoothDevice.getName() +
                ", bluetoothDevice.Address =" + bluetoothDevice.getAddress() +
                '}';
    }
}
