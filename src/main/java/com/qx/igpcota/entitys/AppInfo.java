/*
 * Serializable holder for an app's integer version, its version name and a link, built empty and
 * filled by setters or set all at once through the three-argument constructor.
 */
package com.qx.igpcota.entitys;

import java.io.Serializable;

/**
 * 作用: app的版本号与url链接
 */
public class AppInfo implements Serializable {
    /**
     * Fixed serialization id; changing it makes instances serialized with the old id fail to
     * deserialize.
     */
    private static final long serialVersionUID = -5125172977945309548L;

    //==============================================================================================
    //  app当前的版本号数值
    private int    appVersion;

    //  app当前的版本号名称
    private String versionName;

    //  app当前的版本链接
    private String postUrl;
    //==============================================================================================

    public AppInfo(){

    }

    /**
     * Stores the three values as given, with no checks, so null strings are kept as null.
     */
    public AppInfo(int appVersion, String versionName, String postUrl) {
        this.appVersion = appVersion;
        this.versionName = versionName;
        this.postUrl = postUrl;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }
}
