package com.qx.igpcota.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qx.igpcota.R;
import com.qx.igpcota.TestPhone;
import com.qx.igpcota.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standins.FirmwareServer;
import standins.Gamepad;

/** J5: a gamepad the phone holds connected is found by the Bluetooth service and checked. */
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

    private void connectAndCheck() {
        gamepad.connectToPhone();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPhone.waitFor("the firmware check", () -> main.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
        assertEquals("ShanWan BM-734 connected", text(R.id.tv_connect_status));
        assertEquals("0C:1D:2E:3F:40:51-734-39442-35346", text(R.id.tv_device_info));
        assertEquals("Firmware version: v2.03", text(R.id.tv_firmware_code));
        assertEquals("New version v2.01", text(R.id.tv_new_version));
        JsonObject asked = server.lastParams;
        assertEquals("Q734", asked.get("model").getAsString());
        assertEquals("734", asked.get("icname").getAsString());
        assertEquals("39442", asked.get("pid").getAsString());
        assertEquals("35346", asked.get("vid").getAsString());
    }

    @Test
    public void aGppGamepadIsShownAndCheckedThenClearedWhenItsLinkDrops() {
        connectAndCheck();
        gamepad.dropLink();
        TestPhone.waitFor("the screen to clear", () -> text(R.id.tv_device_info).isEmpty());
        assertEquals(main.getString(R.string.disconnected), text(R.id.tv_connect_status));
        assertEquals(View.GONE, main.findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_new_version_info).getVisibility());
    }

    @Test
    public void aGppHidGamepadIsShownAndChecked() {
        gamepad.gpp = false;
        gamepad.hid = true;
        connectAndCheck();
    }

    @Test
    public void aGamepadOfferingNeitherServiceIsPassedOver() throws Exception {
        gamepad.gpp = false;
        gamepad.connectToPhone();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPhone.waitFor("a link to the gamepad", () -> !shadowOf(gamepad.device).getBluetoothGatts().isEmpty());
        TestPhone.letRun(1000);
        assertEquals("", text(R.id.tv_device_info));
        assertNull(server.lastParams);
        assertFalse(main.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
    }
}
