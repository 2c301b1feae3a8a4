package com.qx.igpcota.ycbleotaservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.qx.igpcota.TestPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standins.Gamepad;

/** BleOtaTool's calls, served by BleOtaService. */
@RunWith(RobolectricTestRunner.class)
public class BleOtaToolTest {
    /**
     * Filled by the listener below in call order, so tests can assert on the first, the last or
     * the whole sequence of outcomes.
     */
    private final List<String> events = new ArrayList<>();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private Activity activity;
    private BleOtaTool tool;
    private Gamepad gamepad;

    /**
     * Records only scan results, scan ends and final outcomes; UI strings and progress are
     * ignored, so a successful upgrade leaves exactly one "success" entry.
     */
    private final BleOtaToolListener listener = new BleOtaToolListener() {
        @Override
        public void foundDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            events.add("found " + device.getAddress());
        }

        @Override
        public void scanFinished() {
            events.add("finished");
        }

        @Override
        public void scanOutTime() {
            events.add("scan out time");
        }

        @Override
        public void onUiStringNotify(String string, int notifyCode) {
        }

        @Override
        public void onSuccess(String string) {
            events.add("success");
        }

        @Override
        public void onError(String string) {
            events.add("error " + string);
        }

        @Override
        public void onProgressChange(int percent) {
        }
    };

    @Before
    public void setUp() {
        TestPhone.ready();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tool = new BleOtaTool(activity, listener);
        // Runs what the tool's construction queued on the main looper before any test makes a
        // request.
        TestPhone.idleFor(0);
        gamepad = new Gamepad("OTA_BM769", "A1:B2:C3:D4:E5:F6", 1110, 4660);
    }

    /**
     * Writes 1000 bytes as text, two hex digits per line, and returns the raw bytes to compare
     * with what the gamepad received; byte i is i*7 cut to 8 bits, e.g. i=40 gives 280, stored as
     * 24 and written "18".
     */
    private byte[] image(File file) throws Exception {
        byte[] image = new byte[1000];
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
            text.append(String.format("%02x\n", image[i]));
        }
        Files.write(file.toPath(), text.toString().getBytes());
        return image;
    }

    @Test
    public void bleScanReportsEachDeviceAndItsEndAfterTheScanTime() {
        gamepad.advertise();
        tool.scanDevice(true);
        // The gamepad advertises every 100 ms of looper time, so 150 ms covers at least one result
        // after the scan starts.
        TestPhone.idleFor(150);
        assertEquals("found A1:B2:C3:D4:E5:F6", events.get(0));
        // Passing the full scan time must end the scan by itself: "finished" is reported and no LE
        // scan callback stays registered.
        TestPhone.idleFor(Cons.SCAN_OUT_TIME);
        assertEquals("finished", events.get(events.size() - 1));
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void classicScanReportsEachDeviceAndStopScanDeviceEndsIt() {
        tool.scanDevice(false);
        // Lets the service start discovery; advertising comes after it because the gamepad only
        // sends ACTION_FOUND while the adapter is discovering.
        TestPhone.idleFor(0);
        assertTrue(adapter.isDiscovering());
        gamepad.advertise();
        TestPhone.idleFor(150);
        assertEquals("found A1:B2:C3:D4:E5:F6", events.get(0));
        tool.stopScanDevice();
        TestPhone.idleFor(0);
        assertEquals("finished", events.get(events.size() - 1));
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void upgradeOfBothModesWithTheDataLog() throws Exception {
        File dir = new File(activity.getFilesDir(), "log");
        byte[] image = image(new File(activity.getFilesDir(), "ota.dat"));
        // Turns the data log on into dir, whose first file is read at the end.
        tool.initDataLog(true, dir.getPath());
        tool.setUpdateChoice(true, true);
        gamepad.advertise();
        tool.startOta(new File(activity.getFilesDir(), "ota.dat").getPath(), gamepad.device);
        TestPhone.idleFor(100);
        // A single "success" and nothing else: no error, and no found-device report reaches the
        // listener during the upgrade's own search.
        assertEquals(List.of("success"), events);
        assertArrayEquals(image, gamepad.received(Cons.FLASH_CHECKSUM_OTA));
        assertArrayEquals(image, gamepad.received(Cons.FLASH_CHECKSUM_NORMAL));
        List<String> log = Files.readAllLines(dir.listFiles()[0].toPath());
        // The gamepad treats 0xA5 0x01 as a start request and 0xA5 0x02 as an end request, so the
        // log runs from the first mode's start to the second mode's end.
        assertEquals("a5 01 00", log.get(0));
        assertEquals("a5 02 01", log.get(log.size() - 1));
    }

    @Test
    public void stopScanDeviceLeavesAnUpgradesSearchRunningAndStopOtaEndsIt() throws Exception {
        // The gamepad never advertises here, so the upgrade's search keeps scanning for the whole
        // test.
        image(new File(activity.getFilesDir(), "ota.dat"));
        tool.startOta(new File(activity.getFilesDir(), "ota.dat").getPath(), gamepad.device);
        TestPhone.idleFor(1000);
        tool.stopScanDevice();
        TestPhone.idleFor(1000);
        // The upgrade's scan survives stopScanDevice; only stopOta removes it, and that is
        // reported as an error.
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        tool.stopOta();
        TestPhone.idleFor(0);
        assertEquals(List.of("error upgrade stopped"), events);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void requestsFailWithoutAnImageOrAModeOrWithBluetoothOff() throws Exception {
        File empty = new File(activity.getFilesDir(), "empty.dat");
        Files.write(empty.toPath(), new byte[0]);
        File file = new File(activity.getFilesDir(), "ota.dat");
        image(file);
        gamepad.advertise();
        // The missing file and the empty file are both requested before the mode is cleared, so
        // each fails on its image rather than on the mode.
        tool.startOta(new File(activity.getFilesDir(), "missing.dat").getPath(), gamepad.device);
        tool.startOta(empty.getPath(), gamepad.device);
        TestPhone.idleFor(1000);
        tool.setUpdateChoice(false, false);
        tool.startOta(file.getPath(), gamepad.device);
        TestPhone.idleFor(1000);
        shadowOf(adapter).setEnabled(false);
        tool.scanDevice(true);
        TestPhone.idleFor(0);
        // Only the prefix is checked for the unreadable file, since the rest of that message is
        // not fixed by this test.
        assertTrue(events.get(0).startsWith("error cannot read"));
        assertEquals(List.of("error the image is empty", "error no mode chosen", "error Bluetooth is unavailable"),
                events.subList(1, events.size()));
        // None of the failed requests ever opened a GATT link to the gamepad.
        assertTrue(shadowOf(gamepad.device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void closeServiceUnbinds() {
        tool.closeService();
        TestPhone.idleFor(0);
        gamepad.advertise();
        tool.scanDevice(true);
        // Even with the gamepad advertising for the whole scan time, an unbound tool produces no
        // listener events and no LE scan.
        TestPhone.idleFor(Cons.SCAN_OUT_TIME);
        assertTrue(events.isEmpty());
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
