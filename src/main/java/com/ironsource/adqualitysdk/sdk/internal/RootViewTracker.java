package com.ironsource.adqualitysdk.sdk.internal;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

public final class RootViewTracker extends WebViewTracker {
    public RootViewTracker() {
    }

    @Override
    public final Object getRootView(WebView webView) {
        View view = webView;
        // reading the shared rect makes sure ViewUtils2 is initialized
        Rect rect = ViewUtils2.tempRect;
        for (; view.getParent() instanceof View; view = (View) view.getParent()) {
        }
        return view;
    }
}
