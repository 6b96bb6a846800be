/*
 * Drives the WebView of TLWebViewActivity for a payment page: it shows the activity's loadingView
 * while a page loads and hides it once loading finishes. shouldOverrideUrlLoading decides what
 * each navigation does, and it reads and writes the activity's redirectUrl and backUrl fields,
 * which both classes share. A navigation either ends the activity with a token result, steps back
 * in history, opens another app through an Intent, or loads inside the WebView.
 */
package com.evvinia.unifypay.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evvinia.unifypay.sdk.SdkUtils;

class PayWebViewClient extends WebViewClient {
    final TLWebViewActivity activity;
    final String payType;

    PayWebViewClient(TLWebViewActivity activity, String payType) {
        this.activity = activity;
        this.payType = payType;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingView.setVisibility(View.INVISIBLE);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadingView.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // A URL that was already handed to another app is consumed here, so it is not opened a
        // second time.
        if (url.equals(activity.redirectUrl)) {
            return true;
        }
        if ("0103".equals(payType) && url.contains("TOKEN=")) {
            String token = url.split("TOKEN=", -1)[1].split("&")[0];
            Intent intent = new Intent();
            intent.putExtra("abcToken", token);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return true;
        }
        // A single match on backUrl triggers goBack and clears the field; any other URL also
        // clears it just below.
        if (!TextUtils.isEmpty(activity.backUrl) && activity.backUrl.equals(url)) {
            activity.backUrl = null;
            view.goBack();
            return true;
        }
        activity.backUrl = null;
        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        boolean isLocal = url.startsWith("file:") || url.startsWith("http");
        boolean isApp = !isLocal || url.endsWith(".apk");
        if (isApp) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (SdkUtils.isIntentAvailable(activity, intent)) {
                // redirectUrl is set before the launch so that the check at the top catches the
                // same URL if it is requested again.
                activity.redirectUrl = url;
                activity.startActivity(intent);
                activity.finish();
            } else {
                // If no app can take the Intent, the navigation is still consumed and the current
                // page stays shown.
                Toast.makeText(activity, "请先安装相关应用", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            view.loadUrl(url);
            return true;
        }
    }
}
