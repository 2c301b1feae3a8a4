/*
 * Sets up process-wide state at launch that other code reads through static accessors: the
 * application instance and one shared device object. In onCreate, the key-value store is
 * initialized before the helper that reads it, then a fresh device object is installed, then the
 * manager's init runs. If init throws, the error is only logged, so startup still goes on.
 */
package com.qx.igpcota.activity;

import android.app.Application;

import com.qx.igpcota.ble.BLELibException;
import com.qx.igpcota.ble.BleManager;
import com.qx.igpcota.entitys.BleDevice;
import com.qx.igpcota.util.LogUtils;
import com.qx.igpcota.util.MMKVUtils;
import com.tencent.mmkv.MMKV;

public class MyApplication extends Application {

    private static MyApplication instance;
    private static BleDevice bleDevice;

    public static MyApplication getApplication() {
        return instance;
    }

    public static BleDevice getBleDevice() {
        return bleDevice;
    }

    public static void setBleDevice(BleDevice bleDevice) {
        MyApplication.bleDevice = bleDevice;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Has to run before the helper on the next line, which works on top of this store.
        MMKV.initialize(this);
        MMKVUtils.INSTAN.inti();
        setBleDevice(new BleDevice());
        try {
            BleManager.getInstance().init(this);
        } catch (BLELibException e) {
            LogUtils.i("my_tag",e.getMessage());
            e.printStackTrace();
        }
    }
}
