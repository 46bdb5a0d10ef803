package com.ironsource.adqualitysdk.sdk.internal;

import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsCallbackTask extends BaseTask {
    public final Object payload;
    public final PageInfoTask owner;
    public final String url;

    public JsCallbackTask(PageInfoTask pageInfoTask, String str, Object obj) {

        owner = pageInfoTask;
        url = str;
        payload = obj;
    }

    @Override
    public final void run() {
        JSONObject json = new JSONObject();
        try {
            json.put(SdkStringConstants.pageUrlKey, this.owner.url);
            json.put(SdkStringConstants.sourceKey, StringFog.decrypt("", ""));
            json.put(SdkStringConstants.originalUrlKey, this.url);
            if (this.owner.forceLoad) {
                json.put(SdkStringConstants.forceLoadKey, true);
            }
        } catch (JSONException e) {
            SdkLogger.logError(StringFog.decrypt("", ""), StringFog.decrypt("", "") + e.getLocalizedMessage());
        }
        PageInfoTask pageInfoTask = this.owner;
        WebViewTracker tracker = pageInfoTask.bridge.tracker;
        WebView webView = pageInfoTask.webView;
        WebViewBridge webViewBridge = tracker.currentState;
        Callback obj = null;
        if (!(webViewBridge == null || webViewBridge.controller.cachedView == null)) {
            obj = (Callback) webViewBridge.controller.cachedView.get();
        }
        tracker.onAdLoaded(json, webView, obj, this.payload);
    }
}
