package com.qx.igpcota;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.qx.igpcota.service.MyBluetoothService;
import com.qx.igpcota.util.OkHttpUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standins.FirmwareServer;
import standins.HostServices;

/** The phone the tests run the app on: its clock, Bluetooth and permissions. */
public final class TestPhone {
    public static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private static final String SERVER = OkHttpUtil.serverIp1;

    private TestPhone() {
    }

    /** Starts the firmware server stand-in and points the app at it. */
    public static FirmwareServer firmwareServer() throws IOException {
        FirmwareServer server = new FirmwareServer();
        OkHttpUtil.serverIp1 = server.url();
        return server;
    }

    /** Stops the firmware server, points the app back at its own, and ends the Bluetooth service. */
    public static void shutDown(FirmwareServer server) {
        server.close();
        OkHttpUtil.serverIp1 = SERVER;
        endBluetoothService();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper's clock run with real time for a while. */
    public static void letRun(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) step();
    }

    /** Lets the main looper's clock run with real time until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            step();
        }
    }

    private static void step() {
        idleFor(10);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Bluetooth on and the app's permissions granted, as a user who set the phone up would have; no
     * gamepad held connected (Gamepad.connectToPhone lists one).
     */
    public static void ready() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HID_HOST, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * Ends the Bluetooth service of the test before: its threads and static connection state outlive
     * the application that Robolectric makes anew for each test. Its threads are waited for: a
     * connection checker still running while Robolectric makes the next test's application
     * deadlocks with it (each holds a lock the other waits for, around BluetoothAdapter).
     */
    public static void endBluetoothService() {
        List<Thread> threads = new ArrayList<>();
        MyBluetoothService service = HostServices.running(MyBluetoothService.class);
        if (service != null) {
            ReflectionHelpers.setField(service, "checkconnflag", false);
            threads.add(ReflectionHelpers.getField(service, "checkconnt"));
        }
        threads.add(ReflectionHelpers.getStaticField(MyBluetoothService.class, "sendCmdThread"));
        threads.add(ReflectionHelpers.getStaticField(MyBluetoothService.class, "receiveDataThread"));
        for (Thread thread : threads) {
            if (thread == null) continue;
            thread.interrupt();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        for (String field : new String[]{"sendCmdThread", "receiveDataThread", "mBluetoothAdapter", "mBluetoothGatt",
                "devices"}) {
            ReflectionHelpers.setStaticField(MyBluetoothService.class, field, null);
        }
    }
}
