/*
 * Thin wrappers around android.util.Log that write a message only while isDebug is true, so every
 * call through them can be silenced by that one flag.
 */
package com.qx.igpcota.util;

import android.util.Log;

public class LogUtils {
    public static boolean isDebug = true;

    public static void i(String TAG, String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (isDebug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }
}
