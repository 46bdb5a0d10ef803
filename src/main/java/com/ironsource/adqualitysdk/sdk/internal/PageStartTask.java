package com.ironsource.adqualitysdk.sdk.internal;

import android.webkit.WebView;

import java.util.List;

public final class PageStartTask extends BaseTask {
    public final JsBridge bridge;
    public final String url;
    public final boolean forceLoad;
    public final WebView webView;

    public PageStartTask(JsBridge jsBridge, WebView webView, String str, boolean z) {

        bridge = jsBridge;
        this.webView = webView;
        url = str;
        forceLoad = z;
    }

    @Override
    public final void run() {
        if (bridge.tracker.enabled) {
            List list = bridge.tracker.urlPrefixes;
            if (list != null && !list.isEmpty()) {
                for (String value : (List<String>) bridge.tracker.urlPrefixes) {
                    if (url.startsWith(value)) {
                        TaskRunner.runOnUiThread(new PageInfoTask(this.bridge, this.webView, this.url, this.forceLoad));
                        return;
                    }
                }
                return;
            }
            TaskRunner.runOnUiThread(new PageInfoTask(this.bridge, this.webView, this.url, this.forceLoad));
        }
    }
}
