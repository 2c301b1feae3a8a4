/*
 * Checks how MyBluetoothService handles gamepads the phone already holds connected: which are
 * shown and sent to the firmware server, which are passed over, and how links and threads are
 * released. connectAndCheck is the shared path. It connects the gamepad, opens MainActivity and
 * waits for the Update button. It then checks every field on screen, the parameters sent to the
 * server, and that the found device can be serialised. Private state such as the static GATT link
 * and the service threads is read with ReflectionHelpers.
 */
package com.qx.igpcota.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qx.igpcota.R;
import com.qx.igpcota.TestPhone;
import com.qx.igpcota.activity.MainActivity;
import com.qx.igpcota.activity.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import standins.FirmwareServer;
import standins.Gamepad;
import standins.HostServices;

/** A gamepad the phone holds connected is found by the Bluetooth service and checked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class MyBluetoothServiceTest {

    private FirmwareServer server;
    private Gamepad gamepad;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestPhone.ready();
        server = TestPhone.firmwareServer();
        // VID 0x8A12 is 35346 and PID 0x9A12 is 39442, the numbers shown in the device info and
        // sent to the server.
        gamepad = new Gamepad("ShanWan BM-734", "0C:1D:2E:3F:40:51", 0x8A12, 0x9A12);
        gamepad.factoryName = "ShanWan BM-734";
        gamepad.model = "Q734";
        gamepad.version = "203";
    }

    @After
    public void tearDown() {
        TestPhone.shutDown(server);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * alsoHeld are further gamepads connected to the phone alongside this one.
     */
    private void connectAndCheck(Gamepad... alsoHeld) throws Exception {
        gamepad.connectToPhone(alsoHeld);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPhone.waitFor("the firmware check", () -> main.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
        assertEquals("ShanWan BM-734 connected", text(R.id.tv_connect_status));
        // Device info joins MAC, icname, PID and VID with dashes, in that order.
        assertEquals("0C:1D:2E:3F:40:51-734-39442-35346", text(R.id.tv_device_info));
        // Version 203 is shown as v2.03.
        assertEquals("Firmware version: v2.03", text(R.id.tv_firmware_code));
        assertEquals("New version v2.01", text(R.id.tv_new_version));
        JsonObject asked = server.lastParams;
        assertEquals("Q734", asked.get("model").getAsString());
        assertEquals("734", asked.get("icname").getAsString());
        assertEquals("39442", asked.get("pid").getAsString());
        assertEquals("35346", asked.get("vid").getAsString());
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).hasActiveProfileProxy(4));
        // Java serialisation throws if any object reachable from the stored device is not
        // serialisable, which fails the test in that case.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(MyApplication.getBleDevice());
    }

    private static BluetoothGatt link() {
        return ReflectionHelpers.getStaticField(MyBluetoothService.class, "mBluetoothGatt");
    }

    /**
     * True when every GATT the device has opened is closed, and also when it has opened none.
     */
    private static boolean allClosed(Gamepad gamepad) {
        for (BluetoothGatt gatt : shadowOf(gamepad.device).getBluetoothGatts()) {
            if (!shadowOf(gatt).isClosed()) return false;
        }
        return true;
    }

    @Test
    public void aGppGamepadIsShownAndCheckedThenClearedWhenItsLinkDrops() throws Exception {
        connectAndCheck();
        // Dropping the link must clear the device info, show the disconnected text and hide both
        // the Update button and the new-version panel.
        gamepad.dropLink();
        TestPhone.waitFor("the screen to clear", () -> text(R.id.tv_device_info).isEmpty());
        assertEquals(main.getString(R.string.disconnected), text(R.id.tv_connect_status));
        assertEquals(View.GONE, main.findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_new_version_info).getVisibility());
    }

    @Test
    public void aGppHidGamepadIsShownAndChecked() throws Exception {
        // With gpp off and hid on, the gamepad must still be shown and checked the same way.
        gamepad.gpp = false;
        gamepad.hid = true;
        connectAndCheck();
    }

    @Test
    public void aGamepadOfferingNeitherServiceIsPassedOver() throws Exception {
        // With neither service, the gamepad is linked to but, after a further second of running,
        // nothing is shown or sent and every link to it is closed.
        gamepad.gpp = false;
        gamepad.connectToPhone();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPhone.waitFor("a link to the gamepad", () -> !shadowOf(gamepad.device).getBluetoothGatts().isEmpty());
        TestPhone.letRun(1000);
        assertEquals("", text(R.id.tv_device_info));
        assertNull(server.lastParams);
        assertFalse(main.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
        assertTrue(allClosed(gamepad));
    }

    @Test
    public void ofTwoGamepadsHeldTheLastIsCheckedAndTheLinkToTheFirstReleased() throws Exception {
        // The extra gamepad's MAC ends in 52 and the one checked ends in 51; every link to the
        // extra one must be closed.
        Gamepad first = new Gamepad("ShanWan BM-734", "0C:1D:2E:3F:40:52", 0x8A12, 0x9A12);
        connectAndCheck(first);
        assertTrue(allClosed(first));
    }

    @Test
    public void aLinkDroppingDuringABusyWriteLeavesTheSendThreadRunning() throws Exception {
        connectAndCheck();
        // Setting the GATT's private mDeviceBusy flag puts the link in a busy state while a
        // command is sent; 2.5 s after the link drops, the send thread must still be alive.
        ReflectionHelpers.setField(link(), "mDeviceBusy", true);
        BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO);
        TestPhone.letRun(300);
        gamepad.dropLink();
        Thread send = ReflectionHelpers.getStaticField(MyBluetoothService.class, "sendCmdThread");
        TestPhone.letRun(2500);
        assertTrue(send.isAlive());
    }

    @Test
    public void theServiceEndsItsThreadsAndReleasesTheLinkWhenDestroyed() throws Exception {
        connectAndCheck();
        BluetoothGatt link = link();
        MyBluetoothService service = HostServices.running(MyBluetoothService.class);
        // onDestroy is called directly on the running instance. It must close the GATT link, and
        // the send, receive and checkconnt threads must each end within 2000 ms.
        service.onDestroy();
        assertTrue(shadowOf(link).isClosed());
        for (String thread : new String[]{"sendCmdThread", "receiveDataThread"}) {
            Thread running = ReflectionHelpers.getStaticField(MyBluetoothService.class, thread);
            running.join(2000);
            assertFalse(thread, running.isAlive());
        }
        Thread checker = ReflectionHelpers.getField(service, "checkconnt");
        checker.join(2000);
        assertFalse(checker.isAlive());
    }
}
