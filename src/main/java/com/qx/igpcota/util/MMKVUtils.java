package com.qx.igpcota.util;

import com.tencent.mmkv.MMKV;

/**
 * A single-instance settings store backed by encrypted MMKV files. inti must run before any save
 * or load, because settingMMKV stays null until it does. Each setting is one key in that store,
 * and a fixed default is returned when the key is absent.
 */
public enum MMKVUtils {
    INSTAN;
    private static final String ID = "V5Id";
    private static final String cryptKey = "CRYPT_KEY_PLACEHOLDER";
    private static MMKV kv;

    private static final String setting = "V5Setting";
    private static MMKV settingMMKV;

    public void inti() {
        //!!!!!!!!!!!!!!!一旦确认cryptKey，不可随意修改，否则旧缓存可能读取不到了
        kv = MMKV.mmkvWithID(ID, MMKV.SINGLE_PROCESS_MODE, cryptKey);
        settingMMKV = MMKV.mmkvWithID(setting, MMKV.SINGLE_PROCESS_MODE, cryptKey);
    }

    public void saveIpIndex(int index) {
        settingMMKV.encode(MyConfig.SERVER_IP_CONFIG, index);
    }

    public int loadIpIndex() {
        // With no saved index the default is server_Ip_1, which getUrl maps to serverIp1.
        return settingMMKV.decodeInt(MyConfig.SERVER_IP_CONFIG, MyConfig.server_Ip_1);
    }

    public void saveIsRequestTestFirmware(boolean isRequestTest){
        settingMMKV.encode("isRequestTestFirmware", isRequestTest);
    }

    public boolean isRequestTestFirmware(){
        return settingMMKV.decodeBool("isRequestTestFirmware", false);
    }

    public void saveIsAgreePolicy(boolean isAgree){
        settingMMKV.encode("isAgreePolicy", isAgree);
    }

    public boolean isAgreePolicy(){
        return settingMMKV.decodeBool("isAgreePolicy", false);
    }

}
