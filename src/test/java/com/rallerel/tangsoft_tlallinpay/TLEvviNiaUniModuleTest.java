/*
 * Robolectric tests covering the module's toasts, payment URLs, result events, cashier WebView
 * client and back handling. The host is a plain activity wrapped in the stub instance, whose
 * globalEvents list records fired events. JUnit creates a new test object for each test, so every
 * test starts with a fresh module and an empty callbacks list that collects each JSCallback
 * payload. Each cashier is built from the intent the module actually started.
 */
package com.rallerel.tangsoft_tlallinpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvinia.unifypay.sdk.ui.TLWebViewActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TLEvviNiaUniModuleTest {
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final TLEvviNiaUniModule module = new TLEvviNiaUniModule();
    private final List<Object> callbacks = new ArrayList<>();
    /**
     * Every key here must come back unchanged as a query parameter; opened() checks them all.
     */
    private final JSONObject order = JSON.parseObject("{cusid:'c',appid:'a',reqsn:'r',subject:'s',trxamt:'1',"
            + "notifyurl:'n',signtype:'RSA',sign:'g',schemeurl:'u'}");

    {
        module.mWXSDKInstance = module.mUniSDKInstance = new WXSDKInstance(page);
    }

    /**
     * Asserts that the latest callback reported success. It then takes the next started intent,
     * consuming it, checks request code 2001 and returns the parsed cashier URL.
     */
    private Uri opened() {
        assertEquals(true, ((JSONObject) callbacks.get(callbacks.size() - 1)).get("success"));
        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2001, started.requestCode);
        Uri uri = Uri.parse(started.intent.getStringExtra("url"));
        for (String key : order.keySet()) {
            assertEquals(order.getString(key), uri.getQueryParameter(key));
        }
        return uri;
    }

    private TLWebViewActivity cashier(String bindCard) {
        // The test payments shows that this second argument becomes the paytype query parameter.
        module.createPayment(order, bindCard, false, callbacks::add);
        return Robolectric.buildActivity(TLWebViewActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
    }

    private static WebView webView(Activity cashier) {
        return (WebView) ((ViewGroup) shadowOf(cashier).getContentView()).getChildAt(0);
    }

    private static void click(Activity cashier, String url) {
        // A true return means the client handled the URL itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(webView(cashier)).getWebViewClient().shouldOverrideUrlLoading(webView(cashier), url));
    }

    @Test
    public void toasts() {
        module.showToast(callbacks::add);
        assertEquals("链接成功", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"data\":\"链接成功\",\"success\":true}", callbacks.get(0).toString());
        module.setToastTips("tips");
        assertEquals("tips", ShadowToast.getTextOfLatestToast());

        // The context is now an application context rather than the activity. The counts below
        // show that neither call then shows a toast or invokes the callback: the toast count stays
        // 2 and the callback count stays 1.
        module.mWXSDKInstance = new WXSDKInstance(page.getApplicationContext());
        module.showToast(callbacks::add);
        module.setToastTips("none");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, callbacks.size());
    }

    @Test
    public void payments() {
        module.openPay(order, false, callbacks::add);
        Uri uri = opened();
        assertNull(uri.getQueryParameter("limitpay"));
        // The key is absent, not merely empty.
        assertFalse(uri.getQueryParameterNames().contains("trxreserve"));
        module.openPay(order, true, callbacks::add);
        assertEquals("no_credit", opened().getQueryParameter("limitpay"));
        module.createPayment(order, "0103", true, callbacks::add);
        uri = opened();
        assertEquals("0103", uri.getQueryParameter("paytype"));
        assertEquals("no_credit", uri.getQueryParameter("limitpay"));
    }

    private void pay(int retCode, String retErrmsg) {
        // paytype 0101 is the plain path used by the result tests.
        TLWebViewActivity cashier = cashier("0101");
        // answers in the gateway's cashier page's place
        ((TLWebViewActivity) shadowOf(webView(cashier)).getJavascriptInterface("evvinia"))
                .payResult(retCode, retErrmsg, "o1", "0000", "done");
        // Forwards the cashier's result under request code 2001, as the host would deliver it.
        module.onActivityResult(2001, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
    }

    @Test
    public void paymentResult() {
        pay(10000, null);
        pay(3045, "declined");
        // An unknown request code and a cancelled result with no data add no event; only the two
        // events from pay appear.
        module.onActivityResult(2002, Activity.RESULT_OK, null);
        module.onActivityResult(2001, Activity.RESULT_CANCELED, null);
        // The message is retCode:retErrmsg followed by a newline, and a null errmsg leaves the
        // text after the colon empty. Only the success case (10000) adds the orderId, trxStatus
        // and trxErrmsg lines.
        assertEquals("[onActivityResult={msg=10000:\norderId:o1\ntrxStatus:0000\ntrxErrmsg:done\n, success=true}, "
                + "onActivityResult={msg=3045:declined\n, success=false}]", module.mUniSDKInstance.globalEvents.toString());
    }

    @Test
    public void cashierPage() {
        TLWebViewActivity cashier = cashier("0101");
        WebViewClient client = shadowOf(webView(cashier)).getWebViewClient();
        View loading = ((ViewGroup) shadowOf(cashier).getContentView()).getChildAt(1);
        // The view argument is null here, and only the spinner's visibility is checked.
        client.onPageStarted(null, "http://a", null);
        assertTrue(loading.isShown());
        client.onPageFinished(null, "http://a");
        assertFalse(loading.isShown());

        String token = "http://bank/?TOKEN=t1&x=2";
        // With paytype 0101, a URL carrying TOKEN is loaded in the WebView like any other page.
        click(cashier, token);
        assertEquals(token, shadowOf(webView(cashier)).getLastLoadedUrl());

        String app = "weixin://pay";
        // With nothing registered to handle the scheme, the client only shows a toast. Once a
        // ResolveInfo is added, the same click starts that VIEW intent and finishes the cashier.
        click(cashier, app);
        assertEquals("请先安装相关应用", ShadowToast.getTextOfLatestToast());
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(app)), new ResolveInfo());
        click(cashier, app);
        assertEquals(Uri.parse(app), shadowOf(cashier).getNextStartedActivity().getData());
        assertTrue(cashier.isFinishing());

        TLWebViewActivity abc = cashier("0103");
        // With paytype 0103, an empty TOKEN sets no result. The later URL with TOKEN=t1 returns t1
        // as the abcToken extra.
        click(abc, "http://bank/?TOKEN=");
        click(abc, token);
        assertEquals("t1", shadowOf(abc).getResultIntent().getStringExtra("abcToken"));
    }

    @Test
    public void back() {
        TLWebViewActivity cashier = cashier("0101");
        for (String url : new String[] {"http://start", "http://a", "http://b"}) {
            shadowOf(webView(cashier)).pushEntryToHistory(url);
        }
        cashier.onBackPressed();
        click(cashier, "http://b");
        assertEquals(2, shadowOf(webView(cashier)).getGoBackInvocations());
        click(cashier, "http://b");
        assertEquals("http://b", shadowOf(webView(cashier)).getLastLoadedUrl());
        cashier.onBackPressed();
        assertTrue(cashier.isFinishing());
    }
}
