/*
 * Drives the main screen under Robolectric. Each test builds MainActivity, then checks what it
 * shows or starts in answer to taps, the location setting, the permission answers or a phone
 * without Bluetooth. Started intents, dialogs and toasts are read back from Robolectric's shadows.
 * Whether the Bluetooth service runs is read from HostServices. tearDown ends that service after
 * every test, so a later test never finds it still running from an earlier one.
 */
package com.qx.igpcota.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.qx.igpcota.R;
import com.qx.igpcota.TestPhone;
import com.qx.igpcota.service.MyBluetoothService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.HostServices;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        TestPhone.endBluetoothService();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its layout exists
     * and any permission request it makes while opening has already been recorded by the shadow.
     */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsTheVersionAndOpensTheBluetoothSettings() {
        MainActivity activity = open();
        assertEquals("IGPC OTA 1.0.5", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        // Tapping the connection status is expected to open the system Bluetooth settings, read
        // back as the action of the next started intent.
        activity.findViewById(R.id.tv_connect_status).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationOffShowsTheNoticeWhichOpensTheLocationSettings() {
        // Location is switched off on the shadow LocationManager before open(), so the activity
        // finds it off from the start.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(false);
        MainActivity activity = open();
        View notice = activity.findViewById(R.id.location_disabled);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        // The notice opens the location settings with startActivityForResult, so the intent is
        // taken from the for-result record rather than from getNextStartedActivity.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void grantedPermissionsStartTheBluetoothService() {
        MainActivity activity = open();
        // Without the location switch-off of the previous test, the notice stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.location_disabled).getVisibility());
        // The activity asks for four permissions at once; the same array is handed back with one
        // grant code for each, in the same order.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        TestPhone.ready();
        activity.onRequestPermissionsResult(MainActivity.REQUEST_ACTION_LOCATION, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Idling briefly lets the work queued by the permission answer run before the service and
        // the dialog are checked.
        TestPhone.idleFor(10);
        assertNotNull(HostServices.running(MyBluetoothService.class));
        // When every permission is granted, no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedPermissionsShowTheNotAuthorisedDialog() {
        MainActivity activity = open();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // With all four denied, the service must not start and the not-authorised dialog must show
        // the authorized_and_next text.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_ACTION_LOCATION, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestPhone.idleFor(10);
        assertNull(HostServices.running(MyBluetoothService.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.authorized_and_next),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The dialog's confirm button dismisses it.
        dialog.findViewById(R.id.dialog_btn_sure).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aPhoneWithoutBluetoothGetsAToastAndTheScreenCloses() {
        // Bluetooth is marked unsupported before the activity is built, and only create() runs,
        // because the activity is expected to finish during onCreate.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(activity.isFinishing());
        // The toast text is matched literally, so it must stay identical to the string the
        // activity shows.
        assertEquals("手机不支持蓝牙功能！", ShadowToast.getTextOfLatestToast());
    }
}
