package com.ironsource.adqualitysdk.sdk.internal;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewTracker extends AbstractEventTracker implements View.OnLayoutChangeListener {
    public static final String TAG = StringFog.decrypt("", "");
    public List urlPrefixes;
    public String key;
    public final WeakHashMap bridges = new WeakHashMap();
    public WebViewBridge currentState;
    public final ArrayList scheduler = new ArrayList();
    public ScriptConfig scriptConfig;
    public boolean enabled;
    public boolean active;

    public WebViewTracker() {
    }

    public abstract Object getRootView(WebView view);

    @Override
    public final String getKey(Object obj) {
        return key;
    }

    @Override
    public final void onAdShown(JSONObject jSONObject, View view, Object obj2) {
        putWindowToken(jSONObject, (WebView) view, obj2);
    }

    @Override
    public final void onAdClosed(JSONObject jSONObject, View view, Object obj2) {
        WebView webView = (WebView) view;
        jSONObject.remove(SdkStringConstants.excludedKey);
        super.onAdClosed(jSONObject, webView, obj2);
    }

    public final void attachView(WebView webView) {
        if (webView != null && !this.bridges.containsKey(webView)) {
            String str = StringFog.decrypt("", "");
            WeakHashMap weakHashMap = WebViewBridge.instances;
            WebViewBridge webViewBridge = (WebViewBridge) weakHashMap.get(webView);
            if (webViewBridge == null) {
                webViewBridge = new WebViewBridge(webView, str);
                weakHashMap.put(webView, webViewBridge);
            }
            if (this.currentState == null) {
                this.currentState = webViewBridge;
            }
            this.bridges.put(webView, webViewBridge);
            JsBridge bridge = new JsBridge(this);
            this.scheduler.add(bridge);
            webViewBridge.listeners.add(bridge);
            refreshView(webView);
            webView.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        try {
            if ((view instanceof WebView) && this.bridges.containsKey(view)) {
                refreshView((WebView) view);
            }
        } catch (Throwable th) {
            ErrorReporter2.reportError(TAG, StringFog.decrypt("", ""), th, false);
        }
    }

    public final void putWindowToken(JSONObject jSONObject, WebView webView, Object obj) {
        if (webView != null) {
            try {
                jSONObject.put(SdkStringConstants.hasWindowKey, webView.getWindowToken() != null);
            } catch (JSONException unused) {
            }
        }
        super.onAdShown(jSONObject, webView, obj);
    }

    public final void refreshView(WebView webView) {
        WebViewBridge webViewBridge = (WebViewBridge) this.bridges.get(webView);
        if (this.active && webViewBridge.controller.loaded) {
            if (!(WebViewClients.getRoot(webView) instanceof WindowRoot)) {
                webViewBridge.ensureClients();
            }
            ScriptConfig config = this.scriptConfig;
            config.getClass();
            try {
                TaskRunner.runOnUiThread(new PageScriptBuilder(config, webView));
            } catch (Exception e2) {
                SdkLogger.logError(ScriptConfig.logTag, StringFog.decrypt("", "") + e2.getLocalizedMessage());
            }
        }
    }

    public static JSONObject parseParams(WebViewTracker tracker, String str) {
        tracker.getClass();
        try {
            String decode = URLDecoder.decode(str, StringFog.decrypt("", ""));
            if (!TextUtils.isEmpty(decode)) {
                return new JSONObject(decode);
            }
        } catch (Exception e2) {
            String str2 = TAG;
            SdkLogger.logException(str2, str2, StringFog.decrypt("", ""), e2, null, false);
        }
        return new JSONObject();
    }
}
