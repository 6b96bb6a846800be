/*
 * Builds the cashier page URL by appending each non-null payment parameter as a query pair, then
 * opens it in TLWebViewActivity and expects a result under request code 2001.
 */
package com.evvinia.unifypay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evvinia.unifypay.sdk.ui.TLWebViewActivity;

import java.util.Map;

public class Evvinia {
    /**
     * Public and mutable: every later openPay call uses whatever base URL is set here.
     */
    public static String cashierUrl = "http://localhost:8080/cashier";

    public static void createPayment(Activity activity, Map<String, String> params, boolean limitNoCredit) {
        if (limitNoCredit) {
            // This writes into the caller's map, so limitpay stays in it after the call.
            params.put("limitpay", "no_credit");
        }
        openPay(activity, params);
    }

    public static void openPay(Activity activity, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(cashierUrl).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value leaves its key out of the query entirely. For example, {cusid:c1,
            // trxreserve:null} gives only cusid=c1.
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        // paytype is also sent as its own extra, so the activity can choose its client behaviour
        // without parsing the URL.
        activity.startActivityForResult(new Intent(activity, TLWebViewActivity.class)
                .putExtra("url", builder.toString()).putExtra("payType", params.get("paytype")), 2001);
    }
}
