/*
 * Shows a modal two-button dialog built from location_disabled_dialog_layout; its texts come from
 * the layout, because the class has no method that sets them. onCreate runs on first show and
 * sizes the window to 95% of resolution[1]. It also makes the window non-focusable and
 * non-cancelable, hides the system bars, looks up the views and attaches one shared click listener
 * type. Each press calls doCancel or doConfirm on the listener given to setClicklistener and then
 * dismisses. That listener must therefore be set before the user can press anything.
 */
package com.qx.igpcota.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.igpcota.R;
import com.qx.igpcota.util.CommonUtils;
import com.qx.igpcota.util.LogUtils;
import com.qx.igpcota.util.NotchSizeUtil;

public class LocationDisabledDialog extends AlertDialog {
        private Context mContext;
        private ClickListenerInterface clickListenerInterface;
        /**
         * Read in the constructor so that onCreate can size the window; only index 1 is used.
         */
        private int[] resolution;
        private ImageView icon;
        private TextView tv_title;
        private TextView tv_message;
        private Button btn_cancel;
        private Button btn_sure;
        private TextView tv_mid_line;

        public LocationDisabledDialog(Context context) {
            super(context);
            this.mContext = context;
            resolution = CommonUtils.getPhoneResolution(context, CommonUtils.LONG_X_SHORT);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.location_disabled_dialog_layout);
            // Integer arithmetic: a resolution[1] of 720 gives a width of 684. Height follows the
            // content.
            getWindow().setLayout(resolution[1] * 95 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            if (NotchSizeUtil.hasNotchInScreen(mContext))
                NotchSizeUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
            // The back key and outside taps are ignored, so the two buttons are the only way to
            // close the dialog.
            setCancelable(false);
            hideBottomUIMenu();
            initView();
            initListener();
            LogUtils.i("my_tag","onCreate");
        }

        private void initView() {

            icon = findViewById(R.id.icon);
            tv_title = findViewById(R.id.tv_title);
            tv_message = findViewById(R.id.tv_message);
            btn_cancel = findViewById(R.id.btn_cancel);
            btn_sure = findViewById(R.id.btn_sure);
            tv_mid_line = findViewById(R.id.tv_mid_line);
        }

        private void initListener() {
            // Each button gets a new instance, but the shared class picks the action by view id.
            btn_cancel.setOnClickListener(new clickListener());
            btn_sure.setOnClickListener(new clickListener());
        }

        private class clickListener implements View.OnClickListener {
                @Override
                public void onClick(View v) {
                    // The callback runs first, then dismiss. If setClicklistener was never called,
                    // the callback throws and dismiss is not reached.
                    switch (v.getId()) {
                        case R.id.btn_cancel:
                            clickListenerInterface.doCancel();
                            dismiss();
                            break;

                        case R.id.btn_sure:
                            clickListenerInterface.doConfirm();
                            dismiss();
                            break;
                    }
                }
            }

        public interface ClickListenerInterface {
            public void doConfirm();

            public void doCancel();
        }

        public void setClicklistener(ClickListenerInterface clickListenerInterface) {
            this.clickListenerInterface = clickListenerInterface;
        }

    /**
     * 隐藏虚拟按键
     */
    private void hideBottomUIMenu() {
        // Hides the navigation and status bars in sticky immersive mode. The listener below
        // restores that state whenever the system reports the fullscreen flag gone.
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     //  隐藏虚拟键
                | View.SYSTEM_UI_FLAG_FULLSCREEN      //  隐藏状态栏
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Acts only when the fullscreen bit is cleared. The change that re-applying the
                // flags triggers has the bit set again, so it does not repeat.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     //  隐藏虚拟键
                            | View.SYSTEM_UI_FLAG_FULLSCREEN      //  隐藏状态栏
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    }
