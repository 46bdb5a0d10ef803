package com.ironsource.adqualitysdk.sdk.internal;

import android.webkit.WebView;

public final class WindowTracker extends WebViewTracker {
    public WindowTracker() {
    }

    @Override
    public final Object getRootView(WebView webView) {
        return ViewUtils2.findWindowRoot(webView);
    }
}
