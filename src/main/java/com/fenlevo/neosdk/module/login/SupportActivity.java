/*
 * Shows a full-screen WebView that loads the webUrl intent extra with JavaScript and DOM storage
 * enabled. When the showCloseView extra is true, an X button on top finishes the activity.
 */
package com.fenlevo.neosdk.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * 客服 / 问卷页面：WebView 打开 webUrl，showCloseView 为 true 时显示关闭按钮
 */
public class SupportActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (getIntent().getBooleanExtra("showCloseView", false)) {
            Button close = new Button(this);
            close.setText("X");
            close.setOnClickListener(v -> finish());
            // Added after the WebView, so the FrameLayout draws it above the page in the top-left
            // corner.
            layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before super.onDestroy so its resources are released together with
        // the activity.
        webView.destroy();
        super.onDestroy();
    }
}
