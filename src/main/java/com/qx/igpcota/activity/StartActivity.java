/*
 * Splash screen that controls entry on privacy consent. If consent is already stored, a delayed
 * message opens the main screen after 2000 ms and closes this one. If not, the consent dialog
 * appears after 1000 ms. The dialog can open the agreement or policy page in WebActivity, save
 * consent and send the same message after 1000 ms, or close the app screen. One main-looper
 * handler carries every delayed step, so onDestroy can cancel all of them at once.
 */
package com.qx.igpcota.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qx.igpcota.R;
import com.qx.igpcota.util.MMKVUtils;
import com.qx.igpcota.util.MyConfig;
import com.qx.igpcota.views.PrivacyPolicyDialog;

public class StartActivity extends BaseActivity {

    private Context mContext;
    /**
     * The only what-code the handler acts on; any other message is ignored.
     */
    public static final int MSG_ON_GO_TO_MAIN_ACTIVITY = 202201;
    private boolean isAgreePolicy = false;
    private PrivacyPolicyDialog mPrivacyPolicyDialog = null;
    private static StartActivity instance;

    public static StartActivity getInstance() {
        return instance;
    }

    /**
     * Bound to the main looper, so starting the next activity and finishing run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ON_GO_TO_MAIN_ACTIVITY) {
                MainActivity.goHome(mContext);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mContext = this;
        instance = this;
        // Read once per creation; it decides which of the two delayed paths initView schedules.
        isAgreePolicy = MMKVUtils.INSTAN.isAgreePolicy();
        initView();
    }


    private void initView() {
        if (isAgreePolicy) {
            // Consent already given: skip the dialog and go straight on after 2000 ms.
            mHandler.sendEmptyMessageDelayed(MSG_ON_GO_TO_MAIN_ACTIVITY, 2000);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrivacyPolicyPopupWindow();
                }
            }, 1000);
        }
    }

    private void showPrivacyPolicyPopupWindow() {
        // The dialog is created lazily and reused, but its listener is replaced on every call.
        if (mPrivacyPolicyDialog == null) {
            mPrivacyPolicyDialog = new PrivacyPolicyDialog(mContext);
        }
        mPrivacyPolicyDialog.setOnClickListener(new PrivacyPolicyDialog.ClickListenerInterface() {
            @Override
            public void tv_yonghuxieyi() {
                // 用户协议页面
                Intent intent = new Intent(mContext, WebActivity.class);
                // WebActivity reads this key to choose the agreement page rather than the policy
                // page.
                intent.putExtra(MyConfig.WEB_VIEW_CONFIG_KEY, MyConfig.CONFIG_YHFW);
                startActivity(intent);
            }

            @Override
            public void tv_yinsizhengce() {
                // 隐私条款页面
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra(MyConfig.WEB_VIEW_CONFIG_KEY, MyConfig.CONFIG_YSZC);
                startActivity(intent);
            }

            @Override
            public void dialog_btn_yes() {
                // 隐私条款页面  同意
                isAgreePolicy = true;
                // Consent is saved before navigation is scheduled, so the next launch reads true
                // and skips the dialog.
                MMKVUtils.INSTAN.saveIsAgreePolicy(isAgreePolicy);
                mHandler.sendEmptyMessageDelayed(MSG_ON_GO_TO_MAIN_ACTIVITY, 1000);
                mPrivacyPolicyDialog.dismiss();
            }

            @Override
            public void dialog_btn_no() {
                // 隐私条款页面  取消
                mPrivacyPolicyDialog.dismiss();
                // Declining saves nothing, so the next launch shows the dialog again.
                finish();
            }
        });
        mPrivacyPolicyDialog.show();
    }


    /**
     * Other code that posts through this handler also has its messages cleared in onDestroy.
     */
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onDestroy() {
        // A splash closed before its delay neither shows the dialog nor opens the main screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
