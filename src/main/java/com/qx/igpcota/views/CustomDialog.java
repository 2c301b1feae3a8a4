/*
 * Shows a modal two-button dialog; initUI sets its icon, title, message and button labels. Each
 * button press is passed to a ClickListenerInterface, and then the dialog dismisses itself. The
 * constructor reads the screen resolution. onCreate, which Android runs when the dialog is first
 * shown, inflates custom_dialog_layout, sizes and flags the window, hides the system bars and
 * looks up the views. initUI therefore works only after show(), because the view fields stay null
 * until onCreate. setClicklistener must be called before either button is pressed.
 */
package com.qx.igpcota.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class CustomDialog extends AlertDialog {
        private Context mContext;
        private ClickListenerInterface clickListenerInterface;
        /**
         * Filled once in the constructor. Only element 1 is used, to set the window width.
         */
        private int[] resolution;
        private ImageView icon;
        private TextView tv_title;
        private TextView tv_message;
        private Button btn_cancel;
        private Button btn_sure;
        private TextView tv_mid_line;

        public CustomDialog(Context context) {
            super(context);
            this.mContext = context;
            resolution = CommonUtils.getPhoneResolution(context, CommonUtils.LONG_X_SHORT);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.custom_dialog_layout);
            // Width is 95% of resolution[1] in integer arithmetic, e.g. 1080 gives 1026; height
            // wraps the content.
            getWindow().setLayout(resolution[1] * 95 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The window does not take input focus, but its buttons still receive touches.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            if (NotchSizeUtil.hasNotchInScreen(mContext))
                NotchSizeUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
            // The back key and outside taps cannot close the dialog; only a button press dismisses
            // it.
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

        /**
         * Each text is prefixed with "", so a null argument shows as the word null rather than
         * throwing. If colse_cancle is true, both the cancel button and its divider are hidden,
         * leaving only btn_sure.
         */
        public void initUI(Drawable drawable,String title,String message,
                           String cancel,String btnText,boolean colse_cancle) {
            icon.setImageDrawable(drawable);
            tv_title.setText(""+title);
            tv_message.setText(""+message);
            btn_cancel.setText(""+cancel);
            btn_sure.setText(""+btnText);
            //中间横线和Cancel按钮显示隐藏
            if(colse_cancle){
                tv_mid_line.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
            }else{
                tv_mid_line.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.VISIBLE);
            }
        }

        private void initListener() {
            // Both buttons share one listener type, which tells them apart by view id.
            btn_cancel.setOnClickListener(new clickListener());
            btn_sure.setOnClickListener(new clickListener());
        }

        private class clickListener implements View.OnClickListener {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss. With no listener set, the press throws
                    // NullPointerException and the dialog stays open.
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

        /**
         * doCancel is called for btn_cancel and doConfirm for btn_sure.
         */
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
        // Applies sticky immersive flags that hide the navigation and status bars. The listener
        // below re-applies them whenever the system reports the fullscreen flag cleared.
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
