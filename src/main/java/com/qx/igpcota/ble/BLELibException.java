/*
 * Checked exception whose message is the given text prefixed with "Message: ".
 */
package com.qx.igpcota.ble;

/**
 * OTA操作过程发生错误的异常
 */
public class BLELibException extends Exception {
    public BLELibException(String msg){
        super("Message: "+msg);
    }
}
