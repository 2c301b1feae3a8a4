/*
 * Reads the private mDeviceBusy field of a BluetoothGatt by reflection; if the field is missing or
 * not readable, the error is printed and false is returned.
 */
package com.qx.igpcota.util;

import android.bluetooth.BluetoothGatt;

import java.lang.reflect.Field;

public class BleUtils {
    public static boolean isDeviceBusy(BluetoothGatt gatt){
        boolean isDeviceBusy = false;
        try {
            isDeviceBusy = (boolean) readField(gatt, "mDeviceBusy");
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return isDeviceBusy;
    }

    public static Object readField(Object object, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        if (object != null) {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        }
        // A null object gives Boolean true, so isDeviceBusy reports a null gatt as busy.
        return true;
    }
}
