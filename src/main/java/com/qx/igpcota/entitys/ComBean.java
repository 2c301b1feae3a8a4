/*
 * Bundles one BLE write: the command bytes plus the service and characteristic UUIDs it targets.
 * Fields are public and also reachable through getters and setters, so either path changes the
 * same state.
 */
package com.qx.igpcota.entitys;

import java.io.Serializable;
import java.util.UUID;

public class ComBean implements Serializable {
    private static final long serialVersionUID = -4694702451547525846L;

    //==============================================================================================
    //  发送到蓝牙设备的数据
    public byte[] bleCmd;

    //  对应发送数据的服务Uuid
    public UUID   serviceUuid;

    //  对应发送数据的特征Uuid
    public UUID   characterUuid;
    //==============================================================================================

    public ComBean() {
        this.bleCmd         = null;
        this.serviceUuid    = null;
        this.characterUuid  = null;
    }

    /**
     * Only the bytes are set and both UUIDs stay null, so the target service and characteristic
     * must be supplied through the setters.
     */
    public ComBean(byte[] bleCmd) {
        this.serviceUuid    = null;
        this.characterUuid  = null;
        this.bleCmd         = bleCmd;
    }

    public ComBean(byte[] bleCmd, UUID serviceUuid, UUID characterUuid) {
        this.bleCmd = bleCmd;
        this.serviceUuid = serviceUuid;
        this.characterUuid = characterUuid;
    }

    /**
     * Returns the array itself, not a copy, so edits to it change the stored command.
     */
    public byte[] getBleCmd() {
        return bleCmd;
    }

    public void setBleCmd(byte[] bleCmd) {
        this.bleCmd = bleCmd;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public UUID getCharacterUuid() {
        return characterUuid;
    }

    public void setCharacterUuid(UUID characterUuid) {
        this.characterUuid = characterUuid;
    }

}
