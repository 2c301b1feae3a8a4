/*
 * Receives the reports that BleOtaTool's handler forwards from the service, one method per report
 * code, on the thread that created the tool.
 */
package com.qx.igpcota.ycbleotaservice;

import android.bluetooth.BluetoothDevice;

public interface BleOtaToolListener {

    void foundDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);

    void scanFinished(); //收到扫描结束的回调

    void scanOutTime(); //收到扫描超时的回调

    void onUiStringNotify(String string, int notifyCode); //收到底层log提示的回调，如：正在扫描...，扫描完成等

    void onSuccess(String string); //收到升级完成的回调

    void onError(String string);//收到升级失败的回调

    void onProgressChange(int percent);//收到升级进度变化的回调

}
