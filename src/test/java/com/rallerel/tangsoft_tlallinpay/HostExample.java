/*
 * Runs the module end to end under Robolectric, acting as the host page. It shows a toast, opens a
 * payment, and builds the cashier from the intent that was started. It then answers as the page
 * script would and forwards the result back to the module. The order JSON and the comma-separated
 * answer can be overridden through the system properties "order" and "answer".
 */
package com.rallerel.tangsoft_tlallinpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.evvinia.unifypay.sdk.ui.TLWebViewActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: plays the uni-app host. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        TLEvviNiaUniModule module = new TLEvviNiaUniModule();
        // Both fields share one host instance, so events fired through either field land in the
        // same globalEvents list.
        module.mWXSDKInstance = module.mUniSDKInstance = new WXSDKInstance(page);
        JSCallback script = data -> System.out.println("callback: " + data);
        module.showToast(script);
        module.openPay(JSON.parseObject(System.getProperty("order", "{cusid:'c1',reqsn:'r1',trxamt:'1'}")), false, script);

        // Taking the started intent gives the cashier the same url and payType extras that openPay
        // set.
        TLWebViewActivity cashier = Robolectric.buildActivity(TLWebViewActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) shadowOf(cashier).getContentView()).getChildAt(0);
        System.out.println("cashier: " + shadowOf(webView).getLastLoadedUrl());
        // in the gateway's cashier page's place
        String[] answer = System.getProperty("answer", "10000,,r1,0000,").split(",", -1);
        ((TLWebViewActivity) shadowOf(webView).getJavascriptInterface("evvinia"))
                .payResult(Integer.parseInt(answer[0]), answer[1], answer[2], answer[3], answer[4]);
        // 2001 is the request code openPay starts the cashier with.
        module.onActivityResult(2001, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        System.out.println(module.mUniSDKInstance.globalEvents);
    }
}
