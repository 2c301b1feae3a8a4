/*
 * Serializable per-device record for the OTA upgrade list. It holds identity strings, firmware
 * info and version, signal strength as text, the mode, and the live BluetoothDevice used to
 * connect. It also declares six supported OTA device name constants. Instances are created empty
 * or through the eleven-argument constructor and are otherwise plain getter and setter state with
 * no checks.
 */
package com.qx.igpcota.entitys;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * 作用: 存储蓝牙的信息 (用于ota升级页面的显示)
 */
public class OtaDevice implements Serializable {
    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -1502315402280774130L;

    //  支持的ota设备名称
    public static final String     OTA_DEVICE_734 = "OTA_BM734";
    /**
     * These and the constant above are compile-time constants, so code that uses them inlines the
     * text.
     */
    public static final String     OTA_DEVICE_766 = "OTA_BM766";
    public static final String     OTA_DEVICE_767 = "OTA_BM767";
    public static final String     OTA_DEVICE_768 = "OTA_BM768";
    public static final String     OTA_DEVICE_769 = "OTA_BM769";
    public static final String     OTA_DEVICE_770 = "OTA_BM770";

    //==============================================================================================
    //  Ble 项目名称
    private String          projectName;

    //  Ble 设备名称
    private String          bluetoothName;

    //  Ble mac地址
    private String          macAddress;

    //  设备id
    private String          devicePid;

    //  厂商id
    private String          deviceVid;

    //  Ble 设备参数
    private String          deviceParam;

    //  固件信息
    private FWInfo          fWInfo;

    //  连接BLE设备的对象
    private transient BluetoothDevice currDevice;

    //  设备此时的信号强度信息
    private String          rssi;

    //  设备固件的版本号信息
    private String          fwVerCode;

    //  Ble 设备模式
    private int             deviceMode;
    //==============================================================================================

    public OtaDevice() {

    }

    /**
     * Arguments are stored as given, with no checks. rssi arrives already as text, and currDevice,
     * being transient, is lost if this object is serialized.
     */
    public OtaDevice(String projectName, String bluetoothName, String macAddress, String devicePid, String deviceVid, String deviceParam, FWInfo fWInfo, BluetoothDevice currDevice, String rssi, String fwVerCode, int deviceMode) {
        this.projectName    = projectName;
        this.bluetoothName  = bluetoothName;
        this.macAddress     = macAddress;
        this.devicePid      = devicePid;
        this.deviceVid      = deviceVid;
        this.deviceParam    = deviceParam;
        this.fWInfo         = fWInfo;
        this.currDevice     = currDevice;
        this.rssi           = rssi;
        this.fwVerCode      = fwVerCode;
        this.deviceMode     = deviceMode;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDevicePid() {
        return devicePid;
    }

    public void setDevicePid(String devicePid) {
        this.devicePid = devicePid;
    }

    public String getDeviceVid() {
        return deviceVid;
    }

    public void setDeviceVid(String deviceVid) {
        this.deviceVid = deviceVid;
    }

    public String getDeviceParam() {
        return deviceParam;
    }

    public void setDeviceParam(String deviceParam) {
        this.deviceParam = deviceParam;
    }

    public FWInfo getfWInfo() {
        return fWInfo;
    }

    public void setfWInfo(FWInfo fWInfo) {
        this.fWInfo = fWInfo;
    }

    /**
     * Null for an object rebuilt from serialization, since the field is transient.
     */
    public BluetoothDevice getCurrDevice() {
        return currDevice;
    }

    public void setCurrDevice(BluetoothDevice currDevice) {
        this.currDevice = currDevice;
    }

    /**
     * rssi is kept as a String, so a caller needing a number must parse it; null if never set.
     */
    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getFwVerCode() {
        return fwVerCode;
    }

    public void setFwVerCode(String fwVerCode) {
        this.fwVerCode = fwVerCode;
    }

    /**
     * Returns 0 when neither the full constructor nor the setter supplied a mode.
     */
    public int getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }
}
