package com.ironsource.adqualitysdk.sdk.internal;

import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONObject;

public final class JsBridge implements WebEventListener {
    public final WebViewTracker tracker;

    public JsBridge(WebViewTracker tracker) {

        this.tracker = tracker;
    }

    @Override
    public final void onUrlLoad(WebView webView, String str) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(SdkStringConstants.loadedUrlKey, str);
            jSONObject.put(SdkStringConstants.typeKey, SdkStringConstants.typeValue);
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put(SdkStringConstants.dataKey, jSONObject);
            this.tracker.onAdCompleted(jSONObject2, webView, this, this.tracker.getRootView(webView));
        } catch (Exception e) {
            ErrorReporter2.reportError(StringFog.decrypt("", ""), StringFog.decrypt("", ""), e, false);
        }
    }

    @Override
    public final void scheduleLoad(WebView webView, String str, boolean z) {
        TaskRunner.submit(new PageStartTask(this, webView, str, z));
    }

    @Override
    public final void handleCommand(WebView webView, String str, String str2) {
        String substring = str2.substring(0, str2.indexOf('?'));
        String substring2 = str2.substring(str2.indexOf('?') + 1);
        if (substring.equals(StringFog.decrypt("", ""))) {
            this.tracker.refreshView(webView);
        } else if (substring.equals(StringFog.decrypt("", ""))) {
            JSONObject parseParams = WebViewTracker.parseParams(tracker, substring2);
            tracker.putWindowToken(parseParams, webView, tracker.getRootView(webView));
        } else if (substring.equals(StringFog.decrypt("", ""))) {
            JSONObject parseParams2 = WebViewTracker.parseParams(tracker, substring2);
            WebViewTracker webViewTracker = tracker;
            Callback obj = null;
            WebViewBridge webViewBridge = webViewTracker.currentState;
            if (!(webViewBridge == null || webViewBridge.controller.cachedView == null)) {
                obj = (Callback) webViewBridge.controller.cachedView.get();
            }
            webViewTracker.onAdReward(parseParams2, webView, obj, tracker.getRootView(webView));
        } else if (substring.equals(StringFog.decrypt("", ""))) {
            JSONObject parseParams3 = WebViewTracker.parseParams(tracker, substring2);
            parseParams3.remove(SdkStringConstants.excludedKey);
            tracker.onAdHidden(parseParams3, webView, tracker.getRootView(webView));
        } else if (substring.equals(StringFog.decrypt("", ""))) {
            JSONObject parseParams4 = WebViewTracker.parseParams(tracker, substring2);
            try {
                ErrorReporter2.reportMessage(parseParams4.optString(StringFog.decrypt("", "")), parseParams4.optString(StringFog.decrypt("", "")), parseParams4.optString(StringFog.decrypt("", "")), parseParams4.optString(StringFog.decrypt("", "")));
            } catch (Throwable unused) {
            }
        }
    }

    @Override
    public final void onViewUpdated(WebView webView) {
        this.tracker.refreshView(webView);
    }
}
