/*
 * Drives MainActivity through a scan for an advertising gamepad and the firmware check that
 * follows, against a FirmwareServer started by TestPhone. Results are read from the screen's text
 * views, view visibility and toasts. setUp readies Bluetooth and permissions before creating the
 * activity. tearDown restores the server address and the check path that some tests change.
 * scanFor and waitForCheck poll the main looper until the screen shows the gamepad or the check's
 * outcome.
 */
package com.qx.igpcota.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.qx.igpcota.R;
import com.qx.igpcota.TestPhone;
import com.qx.igpcota.util.OkHttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standins.FirmwareServer;
import standins.Gamepad;

/** The scan for a gamepad in OTA mode; the firmware check that follows it. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {
    /**
     * Saved so tearDown can put back the static path that the error tests overwrite.
     */
    private static final String TEST_PATH = OkHttpUtil.POST_GET_TEST_FW_INFO;

    private FirmwareServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestPhone.ready();
        server = TestPhone.firmwareServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestPhone.shutDown(server);
        OkHttpUtil.POST_GET_TEST_FW_INFO = TEST_PATH;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void scanFor(Gamepad gamepad) {
        gamepad.advertise();
        main.findViewById(R.id.btn_scan).performClick();
        assertEquals("Scanning…", text(R.id.btn_scan));
        // Polls in real time, within TestPhone's limit, until the device line begins with the
        // gamepad's address; the button text then shows the scan has stopped.
        TestPhone.waitFor("the gamepad", () -> text(R.id.tv_device_info).startsWith(gamepad.mac));
        assertEquals("Scan", text(R.id.btn_scan));
    }

    private void waitForCheck() {
        // Either outcome ends the wait: an offer shows the update button, no offer shows a toast.
        TestPhone.waitFor("the check", () -> main.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE
                || ShadowToast.getLatestToast() != null);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void scanFindsTheGamepadAndTheCheckOffersTheNewestMatchingImage() {
        // 0xC350 is 50000 and 0x8AAA is 35498; the assertions expect them as the info line's third
        // and fourth fields, and 50000 as the pid sent to the server.
        scanFor(new Gamepad("OTA_BM769", "A1:B2:C3:D4:E5:F6", 0x8AAA, 0xC350));
        assertEquals("OTA_BM769 connected", text(R.id.tv_connect_status));
        assertEquals("A1:B2:C3:D4:E5:F6-769-50000-35498", text(R.id.tv_device_info));
        waitForCheck();
        assertEquals("50000", server.lastParams.get("pid").getAsString());
        assertEquals("New version v1.10", text(R.id.tv_new_version));
        assertEquals("Faster button response", text(R.id.tv_new_version_info));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_new_version_info).getVisibility());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleShowsTheChineseNotes() {
        scanFor(new Gamepad("OTA_BM769", "A1:B2:C3:D4:E5:F6", 0x8AAA, 0xC350));
        waitForCheck();
        assertEquals("改善按键响应", text(R.id.tv_new_version_info));
    }

    @Test
    public void aScanStopsByItselfAfterFifteenSeconds() {
        main.findViewById(R.id.btn_scan).performClick();
        assertEquals("Scanning…", text(R.id.btn_scan));
        // idleFor moves the looper clock without real waiting: 100 ms before the 15-second limit
        // the scan is still on. The failure message shows the info and status lines.
        TestPhone.idleFor(14900);
        assertEquals(text(R.id.tv_device_info) + "|" + text(R.id.tv_connect_status), "Scanning…", text(R.id.btn_scan));
        TestPhone.idleFor(100);
        assertEquals("Scan", text(R.id.btn_scan));
        // A scan that found nothing leaves the device line empty.
        assertEquals("", text(R.id.tv_device_info));
    }

    @Test
    public void aPidVidMismatchIsAlreadyTheNewestAndHidesAnEarlierOffer() {
        Gamepad first = new Gamepad("OTA_BM769", "A1:B2:C3:D4:E5:F6", 0x8AAA, 0xC350);
        scanFor(first);
        waitForCheck();
        // Stopping the first gamepad leaves the second, with 0xC351 (50001) where the first had
        // 50000, as the only one found.
        first.stopAdvertising();
        scanFor(new Gamepad("OTA_BM769", "A1:B2:C3:D4:E5:F7", 0x8AAA, 0xC351));
        waitForCheck();
        // The second check's mismatch shows the newest-version toast and hides the offer the first
        // check left on screen.
        assertEquals(main.getString(R.string.is_newest_version), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_new_version_info).getVisibility());
    }

    @Test
    public void aServerFailureIsAlreadyTheNewest() {
        // With the server closed the request fails, and the screen treats that as already newest.
        server.close();
        scanFor(new Gamepad("OTA_BM769", "A1:B2:C3:D4:E5:F6", 0x8AAA, 0xC350));
        waitForCheck();
        assertEquals(main.getString(R.string.is_newest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorStatusIsAlreadyTheNewestOnce() {
        // A path the server does not serve gives an error status.
        OkHttpUtil.POST_GET_TEST_FW_INFO = "shootingplus/open/games/post/gone";
        scanFor(new Gamepad("OTA_BM769", "A1:B2:C3:D4:E5:F6", 0x8AAA, 0xC350));
        waitForCheck();
        // Half a second more lets any duplicate toast appear before the count.
        TestPhone.letRun(500);
        assertEquals(main.getString(R.string.is_newest_version), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void anotherCodeLeavesTheScreenAsItWas() {
        // The release path answers code 1001 where the catalogue has nothing for the icname.
        OkHttpUtil.POST_GET_TEST_FW_INFO = OkHttpUtil.POST_GET_FW_INFO;
        scanFor(new Gamepad("OTA_BM769", "A1:B2:C3:D4:E5:F6", 0x8AAA, 0xC350));
        // Gives the server time to answer; with code 1001 no toast follows and the info block
        // stays hidden.
        TestPhone.letRun(1500);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.ll_new_version_info).getVisibility());
    }
}
