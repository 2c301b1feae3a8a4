/*
 * Exercises the app's dialogs and progress popup inside a plain Activity: each dialog is shown,
 * its texts are read back by view id, and its buttons are tapped. One Recorder serves as the click
 * listener for all three dialog types and appends confirm or cancel to calls. A test can therefore
 * check both which callbacks fired and in what order. The last test lays out and draws the popup's
 * ProgressView to check its percentage text.
 */
package com.qx.igpcota.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qx.igpcota.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The dialogs and the progress popup. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit builds a new test instance for each test, so this activity and the calls list start
     * fresh every time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /** Records the taps each dialog hands to its listener. */
    private class Recorder implements CustomDialog.ClickListenerInterface, LocationDisabledDialog.ClickListenerInterface,
            UserUnauthorizedDialog.ClickListenerInterface {
        @Override
        public void doConfirm() {
            calls.add("confirm");
        }

        @Override
        public void doCancel() {
            calls.add("cancel");
        }
    }

    private final Recorder recorder = new Recorder();

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * oneButton selects the one-button layout. The strings after the icon are title, message,
     * cancel text and confirm text, as the tests read them back.
     */
    private CustomDialog customDialog(boolean oneButton) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setClicklistener(recorder);
        dialog.show();
        dialog.initUI(activity.getDrawable(R.mipmap.ic_launcher), "Title", "Message", "No", "Yes", oneButton);
        return dialog;
    }

    @Test
    public void customDialogWithTwoButtonsCallsCancelAndCloses() {
        CustomDialog dialog = customDialog(false);
        assertEquals("Message", text(dialog, R.id.tv_message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_cancel).performClick();
        // A cancel tap reaches the listener once and dismisses the dialog.
        assertEquals(List.of("cancel"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customDialogWithOneButtonCallsConfirmAndCloses() {
        CustomDialog dialog = customDialog(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // In one-button mode both the cancel button and the divider line are hidden, and the
        // confirm button carries the confirm text.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_mid_line).getVisibility());
        assertEquals("Yes", text(dialog, R.id.btn_sure));
        dialog.findViewById(R.id.btn_sure).performClick();
        assertEquals(List.of("confirm"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void locationDisabledDialogTellsWhyAndCallsItsListener() {
        LocationDisabledDialog dialog = new LocationDisabledDialog(activity);
        dialog.setClicklistener(recorder);
        dialog.show();
        assertEquals(activity.getString(R.string.location_disabled), text(dialog, R.id.tv_message));
        dialog.findViewById(R.id.btn_sure).performClick();
        assertEquals(List.of("confirm"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void userUnauthorizedDialogShowsItsTextsAndCallsItsListener() {
        // The arguments are title, message, icon and a boolean. Tapping cancel and then confirm
        // records both, in that order.
        UserUnauthorizedDialog dialog = new UserUnauthorizedDialog(activity, "Permission", "Please allow",
                activity.getDrawable(R.mipmap.ic_launcher), true);
        dialog.setClicklistener(recorder);
        dialog.show();
        assertEquals("Permission", text(dialog, R.id.dialog_title));
        assertEquals("Please allow", text(dialog, R.id.dialog_message));
        dialog.findViewById(R.id.dialog_btn_cancel).performClick();
        dialog.findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals(List.of("cancel", "confirm"), calls);
    }

    @Test
    public void progressPopupShowsThePercentageRingAndTheMessage() {
        ProgressViewPopupWindow popup = new ProgressViewPopupWindow(activity);
        popup.setMessage("Step 2/3");
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        assertTrue(popup.isShowing());
        ProgressView ring = popup.pv_progress;
        // Laying the ring out at 200 by 200 gives it a size before it is drawn onto a bitmap of
        // the same size.
        ring.layout(0, 0, 200, 200);
        popup.setProgress(42);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        ring.draw(canvas);
        // After drawing, the ring holds 42 and its text reads 42%; setting 57 directly and drawing
        // again gives 57%.
        assertEquals(42, ring.getmProgress());
        assertEquals("42%", ring.getmText());
        assertEquals("Step 2/3", popup.tv_progress.getText().toString());
        ring.setmProgress(57);
        ring.draw(canvas);
        assertEquals("57%", ring.getmText());
    }
}
