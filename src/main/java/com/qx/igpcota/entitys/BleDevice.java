/*
 * Serializable record of one BLE device used for connecting. It holds the address, names, product
 * and vendor ids, parameters, mode, connection state, firmware version, upgrade FWInfo and the
 * live BluetoothDevice. State is set through the twelve-argument constructor or field by field
 * with setters, with no validation and only Java's defaults (null strings, 0 ints). Only the
 * BluetoothDevice is left out of serialization, so a deserialized copy keeps everything else but
 * needs its device set again before it can connect.
 */
package com.qx.igpcota.entitys;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * 作用: 存储蓝牙的信息 (用于连接蓝牙)
 */
public class BleDevice implements Serializable {
    /**
     * Fixed serialization id; changing it makes streams written with the old id fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6657553981918717331L;

    //==============================================================================================
    //  Ble 的mac地址 (以字符串显示)
    private String          macAddress;
    
    //  Ble 项目名称
    private String          projectName;    
    
    //  Ble 设备模式
    private int             deviceMode;     
    
    //  Ble 蓝牙名称
    private String          bluetoothName;  
    
    //  Ble 设备id
    private String          devicePid;      
    
    //  Ble 厂商id
    private String          deviceVid;      
    
    //  Ble 设备参数
    private String          deviceParam;    
    
    //  Ble 连接的状态
    private int             connectionState;
    
    //  固件版本号
    private String          fwVerCode;
    
    //  厂家的名称
    private String          factoryName;
    //==============================================================================================

    //==============================================================================================
    //  升级的固件信息
    private FWInfo          fWInfo;

    //  对应的BluetoothDevice 对象
    private transient BluetoothDevice currDevice;
    //==============================================================================================


    public BleDevice() {

    }

    /**
     * Argument order differs from the field order above: factoryName is the second argument and
     * projectName the tenth. Since most arguments are Strings, the compiler cannot catch a mix-up,
     * so callers must match this signature exactly.
     */
    public BleDevice(String macAddress, String factoryName, int deviceMode, String bluetoothName, String devicePid, String deviceVid, String deviceParam, int connectionState, String fwVerCode, String projectName, FWInfo fWInfo, BluetoothDevice currDevice) {
        this.macAddress = macAddress;
        this.factoryName = factoryName;
        this.deviceMode = deviceMode;
        this.bluetoothName = bluetoothName;
        this.devicePid = devicePid;
        this.deviceVid = deviceVid;
        this.deviceParam = deviceParam;
        this.connectionState = connectionState;
        this.fwVerCode = fwVerCode;
        this.projectName = projectName;
        this.fWInfo = fWInfo;
        // currDevice is transient, so it is null again after this object is serialized and read
        // back, while the other eleven fields are restored.
        this.currDevice = currDevice;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public int getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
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

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Stored as a plain int with no range check; an object that never had this set reads 0.
     */
    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public String getFwVerCode() {
        return fwVerCode;
    }

    public void setFwVerCode(String fwVerCode) {
        this.fwVerCode = fwVerCode;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Returns the held FWInfo reference itself, so changes made through it are seen by this
     * object; null when never set.
     */
    public FWInfo getfWInfo() { return fWInfo; }

    public void setfWInfo(FWInfo fWInfo) { this.fWInfo = fWInfo; }

    public BluetoothDevice getCurrDevice() { return currDevice; }

    public void setCurrDevice(BluetoothDevice currDevice) { this.currDevice = currDevice; }
}
