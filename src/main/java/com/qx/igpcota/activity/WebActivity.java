/*
 * Shows the user agreement or the privacy policy in a WebView. onCreate reads a type from the
 * intent extras and the default locale, then picks one of four build-time URLs. zh_CN, zh_HK and
 * zh_TW locales get the Chinese page and all others the English one. Any type other than the two
 * known ones falls back to the agreement. initView loads that URL, sets the title, exposes this
 * activity to page scripts and attaches clients that drive the progress bar. The on-screen back
 * button and the back key both step through WebView history before the screen closes.
 */
package com.qx.igpcota.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.igpcota.BuildConfig;
import com.qx.igpcota.R;
import com.qx.igpcota.util.MyConfig;

import java.util.Locale;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String contentUrl;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private String type = "";
    private String locale = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wed);
        // 获取当前国家 地区信息
        locale = Locale.getDefault().toString();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Set by the caller, for example StartActivity passes CONFIG_YHFW or CONFIG_YSZC.
        type = extras.getString(MyConfig.WEB_VIEW_CONFIG_KEY);
        if (type.equals(MyConfig.CONFIG_YHFW)) {
            if (locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW")) {
                contentUrl = BuildConfig.config_yhfw_cn;
            } else {
                contentUrl = BuildConfig.config_yhfw_en;
            }
        } else if (type.equals(MyConfig.CONFIG_YSZC)) {
            if (locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW")) {
                contentUrl = BuildConfig.config_yszc_cn;
            } else {
                contentUrl = BuildConfig.config_yszc_en;
            }
        } else {
            // Unknown type: load the agreement URLs, the same choice as CONFIG_YHFW.
            if (locale.contains("zh_CN") || locale.contains("zh_HK") || locale.contains("zh_TW")) {
                contentUrl = BuildConfig.config_yhfw_cn;
            } else {
                contentUrl = BuildConfig.config_yhfw_en;
            }
        }

        initView();
        initListener();
    }

    private void initView(){
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webview);
        webView.loadUrl(contentUrl);

        // Only CONFIG_YHFW gets the agreement title; every other type, including the fallback
        // case, shows the privacy-policy title.
        if(type.equals(MyConfig.CONFIG_YHFW)){
            tv_title.setText(getString(R.string.user_agreement));
        }else {
            tv_title.setText(getString(R.string.privacy_policy));
        }

        // Page scripts can call the annotated getClient method below as android.getClient.
        webView.addJavascriptInterface(WebActivity.this, "android");

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        // 设置 缓存模式
        localWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        localWebSettings.setSupportZoom(false);
        localWebSettings.setBuiltInZoomControls(true);

    }

    private void initListener(){
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page in WebView history if there is one; the activity closes only
                // from the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Shows the progress bar when a page starts and hides it when the page finishes;
     * onProgressChanged fills it in between.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The parent result keeps link navigation inside this WebView instead of handing it to
            // another app.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // A script alert becomes a native dialog that cannot be cancelled by tapping outside
            // or pressing back.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            // The alert is confirmed at once, so the script continues without waiting for the
            // button.
            result.confirm();
            // True tells the WebView the alert was handled, so its default dialog is not shown.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
    };

    @JavascriptInterface
    public void getClient(String str) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键的时候，判断是否有上一个页面，有页面返回就是true
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();//返回上一个页面
            // Consuming the key keeps the activity open while there is page history to go back
            // through.
            return true;
        }
        // With no history, or for any other key, the default handling applies.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //销毁webview
        webView.destroy();
        // Clearing the field drops this activity's reference to the destroyed view.
        webView = null;
    }


}
