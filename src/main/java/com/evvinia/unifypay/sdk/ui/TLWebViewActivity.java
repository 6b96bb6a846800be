/*
 * Shows a payment web page in a full-screen WebView with a centered progress spinner, then returns
 * the page's payment outcome to the calling activity. onCreate builds the layout, turns on
 * JavaScript, exposes this activity to page scripts and loads the "url" extra. Page script then
 * calls payResult, which sets the result and closes the activity.
 */
package com.evvinia.unifypay.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class TLWebViewActivity extends Activity {
    View loadingView;
    String redirectUrl;
    String backUrl;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        webView = new WebView(this);
        loadingView = new ProgressBar(this);
        layout.addView(webView);
        layout.addView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page JavaScript can then call evvinia.payResult(...); only methods marked
        // @JavascriptInterface are reachable through this name.
        webView.addJavascriptInterface(this, "evvinia");
        webView.setWebViewClient(new PayWebViewClient(this, getIntent().getStringExtra("payType")));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            // Records the page being left before navigating back within the WebView's history.
            backUrl = webView.getUrl();
            webView.goBack();
        } else {
            finish();
        }
    }

    @JavascriptInterface
    public void payResult(int retCode, String retErrmsg, String orderId, String trxStatus, String trxErrmsg) {
        // The result is set before finish() so the caller receives it.
        setResult(RESULT_OK, new Intent().putExtra("retCode", retCode).putExtra("retErrmsg", retErrmsg)
                .putExtra("orderId", orderId).putExtra("trxStatus", trxStatus).putExtra("trxErrmsg", trxErrmsg));
        finish();
    }
}
