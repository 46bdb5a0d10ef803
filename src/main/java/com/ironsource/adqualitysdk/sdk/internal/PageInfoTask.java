package com.ironsource.adqualitysdk.sdk.internal;

import android.webkit.WebView;

public final class PageInfoTask extends BaseTask {
    public final boolean forceLoad;
    public final JsBridge bridge;
    public final WebView webView;
    public final String url;

    public PageInfoTask(JsBridge jsBridge, WebView webView, String str, boolean z) {

        this.bridge = jsBridge;
        this.webView = webView;
        this.url = str;
        this.forceLoad = z;
    }

    @Override
    public final void run() {
        String originalUrl = this.webView.getOriginalUrl();
        Object rootView = this.bridge.tracker.getRootView(this.webView);
        TaskRunner.submit(new JsCallbackTask(this, originalUrl, rootView));
    }
}
