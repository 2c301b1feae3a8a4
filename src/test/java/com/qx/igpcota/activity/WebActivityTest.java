/*
 * Opens WebActivity with each web_view_config_key and checks, through the shadow WebView, which
 * URL it loads, how back behaves and how a page alert is shown. The locale qualifier chooses
 * between the English and the Chinese page addresses from BuildConfig, and a zh-rTW locale gets
 * the Chinese ones.
 */
package com.qx.igpcota.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.qx.igpcota.BuildConfig;
import com.qx.igpcota.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Policy pages. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Each call builds a fresh activity whose intent carries the page key.
     */
    private WebActivity open(String key) {
        return Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("web_view_config_key", key)).setup().get();
    }

    private static String title(WebActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static ShadowWebView web(WebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void englishLocaleShowsTheEnglishPages() {
        WebActivity agreement = open("config_yhfw");
        assertEquals(BuildConfig.config_yhfw_en, web(agreement).getLastLoadedUrl());
        // Titles are compared as English text, so this check depends on the en-rUS qualifier.
        assertEquals("User agreement", title(agreement));
        WebActivity policy = open("config_yszc");
        assertEquals(BuildConfig.config_yszc_en, web(policy).getLastLoadedUrl());
        assertEquals("Privacy policy", title(policy));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseLocaleShowsTheChinesePages() {
        assertEquals(BuildConfig.config_yhfw_cn, web(open("config_yhfw")).getLastLoadedUrl());
        assertEquals(BuildConfig.config_yszc_cn, web(open("config_yszc")).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughThePageHistoryThenCloses() {
        WebActivity activity = open("config_yszc");
        // Two history entries give the WebView a page to go back to. The first tap on back goes
        // back once and keeps the activity open; the second tap closes it.
        web(activity).pushEntryToHistory(BuildConfig.config_yszc_en);
        web(activity).pushEntryToHistory("https://files.example/next.html");
        activity.findViewById(R.id.rl_back).performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.rl_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAlertShowsANativeDialog() {
        WebActivity activity = open("config_yhfw");
        WebView webView = activity.findViewById(R.id.webview);
        boolean[] confirmed = {false};
        // The JsResult records confirmation in the array, so the test can tell that showing the
        // alert confirmed the result.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        assertTrue(web(activity).getWebChromeClient().onJsAlert(webView, "https://files.example/", "hello", result));
        // Idling the main looper runs any work posted by onJsAlert before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        assertTrue(confirmed[0]);
    }
}
