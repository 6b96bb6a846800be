/*
 * Bridges a uni-app page to the Evvinia payment SDK. The page passes a JSON object of order
 * fields. createPayment or openPay copies those fields into a string map and hands it to the SDK
 * together with the current Activity. Both methods answer the JS callback at once through
 * callbackUni, so that callback only confirms the launch. The payment outcome arrives later in
 * onActivityResult, which turns the returned extras into a message and broadcasts it as the global
 * event "onActivityResult". Each entry point does nothing unless the instance context is an
 * Activity.
 */
package com.rallerel.tangsoft_tlallinpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evvinia.unifypay.sdk.Evvinia;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class TLEvviNiaUniModule  extends UniModule {
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Shows a fixed toast and reports success to the callback. When the context is not an
     * Activity, the callback is never invoked.
     */
    @JSMethod(uiThread = true)
    public void showToast(JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Toast.makeText(mWXSDKInstance.getContext(), "链接成功", Toast.LENGTH_SHORT).show();
            callbackUni(true, "链接成功", callback);
        }
    }

    /**
     * Shows the caller-supplied text as a short toast and invokes no callback.
     */
    @UniJSMethod(uiThread = true)
    public void setToastTips(String tips) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Toast.makeText(mWXSDKInstance.getContext(), tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 预下单
     */
    @UniJSMethod(uiThread = true)
    public void createPayment(JSONObject paramsObject, String bindCard, boolean limitNoCredit, JSCallback callback) {
        // Copies each order field by key. fastjson's getString yields null for a key that is
        // absent, so such entries are stored as null rather than skipped.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            HashMap<String, String> map = new HashMap<>();
            try {
                map.put("cusid", paramsObject.getString("cusid"));
                map.put("appid", paramsObject.getString("appid"));
                map.put("reqsn", paramsObject.getString("reqsn"));
                map.put("subject", paramsObject.getString("subject"));
                map.put("trxamt", paramsObject.getString("trxamt"));
                map.put("trxreserve", paramsObject.getString("trxreserve"));
                map.put("notifyurl", paramsObject.getString("notifyurl"));
                map.put("signtype", paramsObject.getString("signtype"));
                map.put("sign", paramsObject.getString("sign"));
                map.put("schemeurl", paramsObject.getString("schemeurl"));
                // paytype comes from the bindCard argument, not from paramsObject. Here
                // limitNoCredit goes to the SDK as its own argument rather than as a map entry.
                map.put("paytype", bindCard);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Evvinia.createPayment((Activity) mWXSDKInstance.getContext(), map, limitNoCredit);
            // Fires as soon as the SDK call returns, echoing cusid in data. It does not tell
            // whether the payment succeeded.
            callbackUni(true, "openPay》》》" + paramsObject.getString("cusid"), callback);
        }
    }

    /**
     * 开启交易
     */
    @UniJSMethod(uiThread = true)
    public void openPay(JSONObject paramsObject, boolean limitNoCredit, JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            HashMap<String, String> map = new HashMap<>();
            try {
                // Unlike createPayment, the credit restriction travels inside the map as
                // limitpay=no_credit, and no paytype entry is set.
                if (limitNoCredit) {
                    map.put("limitpay", "no_credit");
                }
                map.put("cusid", paramsObject.getString("cusid"));
                map.put("appid", paramsObject.getString("appid"));
                map.put("reqsn", paramsObject.getString("reqsn"));
                map.put("subject", paramsObject.getString("subject"));
                map.put("trxamt", paramsObject.getString("trxamt"));
                map.put("trxreserve", paramsObject.getString("trxreserve"));
                map.put("notifyurl", paramsObject.getString("notifyurl"));
                map.put("signtype", paramsObject.getString("signtype"));
                map.put("schemeurl", paramsObject.getString("schemeurl"));
                map.put("sign", paramsObject.getString("sign"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Evvinia.openPay((Activity) mWXSDKInstance.getContext(), map);
            callbackUni(true, "openPay》》》" + paramsObject.getString("cusid"), callback);
        }
    }

    @Override
    @JSMethod(uiThread = true)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2001 with RESULT_OK is handled. Any other pair, including a cancelled
        // activity, fires no event.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            // A missing retCode extra defaults to 10001, which falls into the failure branch.
            int retCode = data.getIntExtra("retCode", 10001);
            String retErrmsg = data.getStringExtra("retErrmsg");
            if (TextUtils.isEmpty(retErrmsg)) {
                retErrmsg = "";
            }

            // Example: retCode 10000, an empty retErrmsg and orderId "A1" give
            // "10000:\norderId:A1\ntrxStatus:…\ntrxErrmsg:…\n". Absent extras print as "null"
            // through string concatenation.
            if (retCode == 10000) {
                String orderId = data.getStringExtra("orderId");
                String trxStatus = data.getStringExtra("trxStatus");
                String trxErrmsg = data.getStringExtra("trxErrmsg");
                String msg = retCode + ":" + retErrmsg + "\n" +
                        "orderId:" + orderId + "\n" +
                        "trxStatus:" + trxStatus + "\n" +
                        "trxErrmsg:" + trxErrmsg + "\n";
                Map<String, Object> map = new HashMap<>();
                map.put("success", true);
                map.put("msg", msg);
                // Both branches send the result as a global event instead of through a JSCallback,
                // so the page must listen for "onActivityResult".
                mUniSDKInstance.fireGlobalEventCallback("onActivityResult", map);
            } else { //交易失败
                String msg = retCode + ":" + retErrmsg + "\n";
                Map<String, Object> map = new HashMap<>();
                map.put("success", false);
                map.put("msg", msg);
                mUniSDKInstance.fireGlobalEventCallback("onActivityResult", map);
            }
        }
    }



    /**
     * uniapp 回调
     */
    public static void callbackUni(boolean success, String data, JSCallback callback) {
        // Wraps the flag and text as {success, data} and passes that object to the callback.
        JSONObject object = new JSONObject();
        object.put("success", success);
        object.put("data", data);
        callback.invoke(object);
    }
}
