/*
 * Shows a dialog from privacy_policy_popupwindow_layout with two clickable texts and two buttons.
 * onCreate runs on first show and sizes the window to 95% of resolution[1]. It also makes the
 * window non-focusable and non-cancelable, hides the system bars and finds the four views. Each
 * view gets its own click handler. Every handler only forwards to the matching
 * ClickListenerInterface method and never dismisses, so the listener set through
 * setOnClickListener decides what happens next, including closing the dialog.
 */
package com.qx.igpcota.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.qx.igpcota.R;
import com.qx.igpcota.util.CommonUtils;
import com.qx.igpcota.util.NotchSizeUtil;

public class PrivacyPolicyDialog extends AlertDialog {

    private Context mContext;

    //点击回调
    private ClickListenerInterface clickListenerInterface;
    //定义布局变量
    private TextView tv_yonghuxieyi, tv_yinsizhengce;
    private Button dialog_btn_yes, dialog_btn_no;
    /**
     * Set in the constructor; only index 1 is used, for the window width.
     */
    private int[] resolution;

    public PrivacyPolicyDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        resolution = CommonUtils.getPhoneResolution(mContext, CommonUtils.LONG_X_SHORT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_popupwindow_layout);
        // 95% of resolution[1], e.g. 1440 gives a width of 1368; height wraps the content.
        getWindow().setLayout(resolution[1] * 95 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (NotchSizeUtil.hasNotchInScreen(mContext))
            NotchSizeUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        // The back key and outside taps are ignored.
        setCancelable(false);
        hideBottomUIMenu();
        initView();
        initListener();
    }

    //初始化控件
    private void initView() {
        tv_yonghuxieyi = findViewById(R.id.tv_yonghuxieyi);
        tv_yinsizhengce = findViewById(R.id.tv_yinsizhengce);
        dialog_btn_yes = findViewById(R.id.dialog_btn_yes);
        dialog_btn_no = findViewById(R.id.dialog_btn_no);
    }

    //控件监听事件
    private void initListener() {
        // 用户协议
        tv_yonghuxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws NullPointerException if no listener was set before the tap.
                clickListenerInterface.tv_yonghuxieyi();
            }
        });
        // 隐私政策
        tv_yinsizhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListenerInterface.tv_yinsizhengce();
            }
        });
        // 确认
        dialog_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no dismiss here, unlike the other two dialogs, so the dialog stays up
                // until the callback closes it.
                clickListenerInterface.dialog_btn_yes();
            }
        });
        // 取消
        dialog_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListenerInterface.dialog_btn_no();
            }
        });
    }

    // 定义接口方法
    public interface ClickListenerInterface {
        /**
         * One method for each clickable view, each named after the view field it serves.
         */
        public void tv_yonghuxieyi();
        public void tv_yinsizhengce();
        public void dialog_btn_yes();
        public void dialog_btn_no();
    }

    //获取回调
    public void setOnClickListener(ClickListenerInterface clickListenerInterface) {
        // Replaces any earlier listener. It must be set before any of the four views is tapped.
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideBottomUIMenu() {
        // Each time the status-bar flag drops, the listener re-applies the same sticky immersive
        // flags that were set at creation.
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
