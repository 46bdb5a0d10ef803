package com.ironsource.adqualitysdk.sdk.internal;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PromptWebChromeClient extends WebChromeClient {

    public final WebViewBridge bridge;
    public boolean progressComplete = false;

    public PromptWebChromeClient(WebViewBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        bridge.onUrlLoad(view, message);
        return false;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100 && !progressComplete) {
            progressComplete = true;
            bridge.onPageEvent(view);
        }
    }

}
