/*
 * Two static helpers for screens with a display cutout: one reports whether the default display
 * has one, the other lets a window draw into it.
 */
package com.qx.igpcota.util;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 刘海屏 (display cutout) 工具
 */
public class NotchSizeUtil {

    public static boolean hasNotchInScreen(Context context) {
        // Display.getCutout exists only from Android 10, so older versions report no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getCutout() != null;
    }

    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        // The cutout layout mode exists from Android 9; on earlier versions the window is left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // SHORT_EDGES lets content extend into the cutout area on the screen's short edges.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }
}
