/*
 * Runs a whole firmware update against a simulated gamepad and firmware server. A test first shows
 * the new version, either by scanning for an advertising gamepad or by opening the screen with one
 * already connected. It then presses Update and waits for the closing dialog. The tests read the
 * popup's step text through reflection, the progress values from the my_tag log and the flashed
 * image from ota.dat, and check the dialog message for each way an update can end. The en-rUS
 * qualifier makes those messages English; setUp prepares the phone and server before each test and
 * tearDown shuts the server again.
 */
package com.qx.igpcota.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.qx.igpcota.R;
import com.qx.igpcota.TestPhone;
import com.qx.igpcota.views.ProgressViewPopupWindow;
import com.qx.igpcota.ycbleotaservice.Cons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standins.FirmwareServer;
import standins.Gamepad;

/** The update, from the Update button to the dialog that ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class UpdateTest {

    private FirmwareServer server;
    private Gamepad gamepad;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestPhone.ready();
        server = TestPhone.firmwareServer();
        // The default gamepad; its third and fourth arguments are the VID and PID, in the order
        // heldConnected passes them.
        gamepad = new Gamepad("OTA_BM769", "A1:B2:C3:D4:E5:F6", 0x8AAA, 0xC350);
    }

    @After
    public void tearDown() {
        TestPhone.shutDown(server);
    }

    /**
     * The gamepad must advertise before the scan button is pressed so the scan can find it; the
     * helper returns once the Update button is visible.
     */
    private void newVersionShown() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        gamepad.advertise();
        main.findViewById(R.id.btn_scan).performClick();
        TestPhone.waitFor("the new version", () -> main.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads the step label of the activity's private progress popup, such as Step 1/3.
     */
    private String step() {
        ProgressViewPopupWindow popup = ReflectionHelpers.getField(main, "mProgressViewPopupWindow");
        return popup.tv_progress.getText().toString();
    }

    /**
     * Presses Update, checks that the popup starts at step 1 of 3, waits for the closing dialog
     * and returns its message. By then the Update button and the new-version panel must both be
     * hidden.
     */
    private String update() {
        main.findViewById(R.id.btn_update).performClick();
        assertEquals("Step 1/3", step());
        TestPhone.waitFor("the end of the update", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_new_version_info).getVisibility());
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    private static List<Integer> progress() {
        List<Integer> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("my_tag")) {
            // The prefix onProgressChange: is 17 characters long, so substring(17) leaves only the
            // number; a message of onProgressChange:42 gives 42.
            if (item.msg.startsWith("onProgressChange:")) values.add(Integer.parseInt(item.msg.substring(17)));
        }
        return values;
    }

    @Test
    public void updateFlashesTheImageWithTheGamepadsOwnMac() throws Exception {
        // The offered image ends with its PID/VID record, so its last byte is the VID's aa.
        newVersionShown();
        assertEquals("Upgrade succeeded", update());
        List<Integer> progress = progress();
        assertTrue(progress.size() > 10);
        // Progress must rise strictly with each report and end at 100, with more than ten reports
        // in all.
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // ota.dat holds one byte per line in hexadecimal, so a line reading 0a becomes byte 10.
        // The rebuilt image must equal what the gamepad received in normal checksum mode.
        List<String> lines = Files.readAllLines(new File(main.getFilesDir(), "ota.dat").toPath());
        byte[] image = new byte[lines.size()];
        for (int i = 0; i < image.length; i++) image[i] = (byte) Integer.parseInt(lines.get(i), 16);
        assertArrayEquals(image, gamepad.received(Cons.FLASH_CHECKSUM_NORMAL));
        // The MAC record is expected at byte 24 * 1024 + 16 + 6 = 24598, holding the gamepad's
        // address A1:B2:C3:D4:E5:F6 in reverse byte order.
        int mac = 24 * 1024 + 16 + 6;
        assertArrayEquals(new byte[]{(byte) 0xF6, (byte) 0xE5, (byte) 0xD4, (byte) 0xC3, (byte) 0xB2, (byte) 0xA1},
                java.util.Arrays.copyOfRange(image, mac, mac + 6));
        // The temporary download file must be gone after a successful update.
        assertTrue(!new File(main.getFilesDir(), "ota_temp.dat").exists());
    }

    @Test
    public void aFailedDownloadEndsWith1001() {
        newVersionShown();
        // Closing the server before Update makes the download fail, while imagesGone in the next
        // test makes it answer with an error; both end with code 1001.
        server.close();
        assertEquals("Upgrade failed: 1001", update());
    }

    @Test
    public void aDownloadAnsweredWithAnErrorEndsWith1001() {
        newVersionShown();
        server.imagesGone = true;
        assertEquals("Upgrade failed: 1001", update());
    }

    @Test
    public void aGamepadGoneDuringItsDownloadEndsWith1002() {
        heldConnected("ShanWan BM-734", 0x8A12, 0x9A12);
        // The link drops as Update is pressed: the screen hears of it only after the press.
        gamepad.dropLink();
        assertEquals("Upgrade failed: 1002", update());
    }

    @Test
    public void anImageWithoutMacRecordEndsWith1002() {
        // The catalogue's 770 image has no MAC record; a 770 gamepad held connected is offered it.
        heldConnected("ShanWan BM-770", 0x8A12, 0xA1B2);
        assertEquals("Upgrade failed: 1002", update());
    }

    /**
     * Connects the gamepad to the phone before the activity opens, so the new version shows
     * without the scan button being pressed.
     */
    private void heldConnected(String name, int vid, int pid) {
        gamepad = new Gamepad(name, "0C:1D:2E:3F:40:51", vid, pid);
        gamepad.factoryName = name;
        gamepad.connectToPhone();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPhone.waitFor("the new version", () -> main.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aGamepadNoLongerAdvertisingEndsWith1003() {
        newVersionShown();
        // With advertising stopped the update still reaches step 3 of 3; idling for SCAN_OUT_TIME
        // then lets the search for the gamepad run out, ending with code 1003.
        gamepad.stopAdvertising();
        main.findViewById(R.id.btn_update).performClick();
        TestPhone.waitFor("the flash step", () -> step().equals("Step 3/3"));
        TestPhone.idleFor(Cons.SCAN_OUT_TIME);
        assertEquals("Upgrade failed: 1003",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void aDroppedLinkEndsWithTheServicesError() {
        newVersionShown();
        // dropLinkAfter drops the link part-way through, and the dialog then shows the service's
        // own error text.
        gamepad.dropLinkAfter = 5000;
        assertEquals("Upgrade failed: the link to the device was lost", update());
    }

    @Test
    public void aWrongSumEndsWithTheServicesError() {
        // A gamepad held connected, whose image passes the PID/VID check (idCheck 1) first.
        heldConnected("ShanWan BM-734", 0x8A12, 0x9A12);
        gamepad.advertise();
        // sumError makes the gamepad report a checksum mismatch, shown together with the mode
        // number 1.
        gamepad.sumError = 1;
        assertEquals("Upgrade failed: checksum mismatch in mode 1", update());
    }
}
