/*
 * Tests the launch screen's timing and consent flow against Robolectric's paused main looper,
 * where time only moves when wait() idles it. Each delay is pinned by checking just before and
 * just after it ends. On a first launch the consent dialog appears after one second. Agreeing
 * saves the choice in MMKVUtils.INSTAN and opens MainActivity a second later; disagreeing finishes
 * the activity. Once agreement is saved, MainActivity opens after two seconds with no dialog.
 */
package com.qx.igpcota.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.qx.igpcota.R;
import com.qx.igpcota.util.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Launch and consent. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Advances the main looper's clock by ms milliseconds, running every task that comes due
     * within that time.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ActivityController<StartActivity> launch() {
        return Robolectric.buildActivity(StartActivity.class).setup();
    }

    /**
     * Checks that the dialog is absent at 900 ms and showing at 1000 ms, which pins its delay
     * between those two points.
     */
    private Dialog consentAfterOneSecond(StartActivity activity) {
        wait(900);
        assertNull(ShadowDialog.getLatestDialog());
        wait(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstLaunchAskesConsentAndAgreeOpensTheMainScreenOneSecondLater() {
        StartActivity activity = launch().get();
        Dialog dialog = consentAfterOneSecond(activity);

        // Both links in the dialog open WebActivity, told which page to load by the
        // web_view_config_key extra: config_yhfw for the user agreement and config_yszc for the
        // privacy policy.
        dialog.findViewById(R.id.tv_yonghuxieyi).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("config_yhfw", page.getStringExtra("web_view_config_key"));
        dialog.findViewById(R.id.tv_yinsizhengce).performClick();
        assertEquals("config_yszc", shadowOf(activity).getNextStartedActivity().getStringExtra("web_view_config_key"));

        dialog.findViewById(R.id.dialog_btn_yes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(MMKVUtils.INSTAN.isAgreePolicy());
        // Nothing is started 900 ms after agreeing; MainActivity is started at 1000 ms, and the
        // splash finishes along with it.
        wait(900);
        assertNull(shadowOf(activity).getNextStartedActivity());
        wait(100);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeClosesTheAppAndSavesNothing() {
        StartActivity activity = launch().get();
        Dialog dialog = consentAfterOneSecond(activity);
        dialog.findViewById(R.id.dialog_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(MMKVUtils.INSTAN.isAgreePolicy());
        // Three seconds later, past both the one- and two-second delays, still nothing has been
        // started.
        wait(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backBeforeTheDialogClosesTheSplashWithoutIt() {
        ActivityController<StartActivity> splash = launch();
        // Back is pressed at 500 ms, before the one-second dialog delay, and the activity is
        // destroyed; idling past that delay then shows no dialog.
        wait(500);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        wait(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterLaunchGoesToTheMainScreenAfterTwoSecondsWithoutDialog() {
        // A saved agreement makes this a later launch.
        MMKVUtils.INSTAN.saveIsAgreePolicy(true);
        StartActivity activity = launch().get();
        // Checked at 1900 ms and again at 2000 ms, pinning the delay to two seconds.
        wait(1900);
        assertNull(shadowOf(activity).getNextStartedActivity());
        wait(100);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
