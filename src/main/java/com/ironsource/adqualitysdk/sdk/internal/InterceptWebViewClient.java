package com.ironsource.adqualitysdk.sdk.internal;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class InterceptWebViewClient extends WebViewClient {

    public final WebViewBridge bridge;
    public boolean loading = false;
    public boolean pageFinished = false;
    public String originalUrl = null;

    public InterceptWebViewClient(WebViewBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        bridge.onPageEvent(view);
        loading = false;
        pageFinished = true;
        if (this.originalUrl == null) {
            this.originalUrl = view.getOriginalUrl();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        bridge.onPageEvent(view);
        loading = true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(bridge.bridgeName)) {
            this.originalUrl = view.getOriginalUrl();
            String jsonStr = url.substring(bridge.bridgeName.length());
            WebViewBridge target = bridge;
            target.onJsMessage(view, target.bridgeName, jsonStr);
            return true;
        }
        if (this.originalUrl == null) {
            this.originalUrl = view.getOriginalUrl();
        }
        bridge.onUrlNavigate(view, url,
                (loading && pageFinished) ||
                        (
                                view.getOriginalUrl() != null
                                        && originalUrl != null
                                        && !view.getOriginalUrl().equals(originalUrl)
                        )
        );
        pageFinished = true;
        loading = false;
        return false;
    }

}
