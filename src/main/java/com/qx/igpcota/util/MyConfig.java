/*
 * Shared constants: MMKV and config keys, the two server selectors that getUrl maps to serverIp1
 * and serverIp2, and flags for where the original data comes from.
 */
package com.qx.igpcota.util;

public class MyConfig {
    public static final String SERVER_IP_CONFIG = "server_ip_config";

    public static final String WEB_VIEW_CONFIG_KEY = "web_view_config_key";
    public static final String CONFIG_YHFW = "config_yhfw";
    public static final String CONFIG_YSZC = "config_yszc";

    public static final int server_Ip_1 = 101;
    public static final int server_Ip_2 = 102;

    public static final int DATA_ORG_IS_FROM_SERVER = 0;  //原始数据从服务器获取
    public static final int DATA_ORG_IS_FROM_LOCATION = 1;  //原始数据从本地文件获取
}
