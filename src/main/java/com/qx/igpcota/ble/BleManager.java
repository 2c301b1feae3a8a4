/*
 * Wraps the phone's BLE scanner behind one shared instance. init looks up the Bluetooth adapter,
 * and startScan and stopScan throw BLELibException until it has found one. startScan also needs
 * Bluetooth switched on and stops any earlier scan first, so only one callback is active. Each
 * result then goes to the caller's ScanResult as device, RSSI and raw advertisement bytes.
 */
package com.qx.igpcota.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

/**
 * 蓝牙模块
 * 作用: 用手机的 BLE 扫描器扫描设备, 每个扫描结果交给 ScanResult
 */
public class BleManager {

    private static BleManager instance;
    private BluetoothAdapter mBluetoothAdapter;
    private ScanCallback mScanCallback;

    /**
     * Creates the instance lazily; synchronized so two first calls at once cannot make two.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Takes the phone's Bluetooth adapter; throws where the phone has none.
     */
    public void init(Context context) throws BLELibException {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            throw new BLELibException("this phone has no Bluetooth");
        }
    }

    public void startScan(final ScanResult scanResult) throws BLELibException {
        if (mBluetoothAdapter == null) {
            throw new BLELibException("BleManager is not initialised");
        }
        if (!mBluetoothAdapter.isEnabled()) {
            throw new BLELibException("Bluetooth is off");
        }
        // Replacing the running scan here keeps an old callback from reporting to a second
        // listener.
        stopScan();
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                // A result without a scan record is passed on as an empty array, so the listener
                // gets no null bytes from this path.
                scanResult.onResult(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes());
            }
        };
        mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
    }

    public void stopScan() throws BLELibException {
        if (mBluetoothAdapter == null) {
            throw new BLELibException("BleManager is not initialised");
        }
        if (mScanCallback != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
        // Cleared in every case, so a repeated stopScan does nothing further.
        mScanCallback = null;
    }
}
