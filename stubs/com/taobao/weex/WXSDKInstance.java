// Stand-in for the uni-app host: the page; globalEvents keeps what its script receives.
package com.taobao.weex;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    public final List<String> globalEvents = new ArrayList<>();
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        globalEvents.add(eventName + "=" + params);
    }
}
