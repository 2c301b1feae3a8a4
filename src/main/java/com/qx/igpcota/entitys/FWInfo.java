/*
 * Holds one firmware record from the server, read key by key from a JSONObject in the constructor
 * and then exposed read-only through getters.
 */
package com.qx.igpcota.entitys;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 作用: 服务器返回的固件信息 (JSON 的键与 getter 同名)
 */
public class FWInfo implements Serializable {
    private static final long serialVersionUID = 4427519460237128745L;

    //  设备id, 厂商id
    private String pid;
    private String vid;

    //  固件版本号, 如 "1.5"
    private String versionCode;

    //  更新说明 (中文, 英文)
    private String content;
    private String english_content;

    //  固件下载地址
    private String url;

    //  是否要校验固件的 PID/VID (1: 需要)
    private int idCheck;

    /**
     * optString gives an empty string and optInt gives 0 for a missing key, so an incomplete
     * response yields blank fields and idCheck 0 (no PID/VID check) instead of an exception.
     */
    public FWInfo(JSONObject json) {
        pid = json.optString("pid");
        vid = json.optString("vid");
        versionCode = json.optString("versionCode");
        content = json.optString("content");
        english_content = json.optString("english_content");
        url = json.optString("url");
        idCheck = json.optInt("idCheck");
    }

    public String getPid() {
        return pid;
    }

    public String getVid() {
        return vid;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getContent() {
        return content;
    }

    public String getEnglish_content() {
        return english_content;
    }

    public String getUrl() {
        return url;
    }

    public int getIdCheck() {
        return idCheck;
    }
}
