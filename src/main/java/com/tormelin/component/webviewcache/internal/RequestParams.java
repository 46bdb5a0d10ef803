/*
 * Copies a CacheRequest's URL, headers, user agent and raw WebView cache mode into final fields
 * once, in the constructor, together with the offline flag that OkHttpResourceLoader.fetch reads.
 */
package com.tormelin.component.webviewcache.internal;

import com.tormelin.component.webviewcache.CacheRequest;

import java.util.Map;

public final class RequestParams {

    public final String url;
    public final Map<String, String> headers;
    public final String userAgent;
    public final boolean offlineMode;
    public final int cacheMode;

    public RequestParams(CacheRequest request, boolean offlineMode) {
        this.offlineMode = offlineMode;
        url = request.getUrl();
        headers = request.getHeaders();
        userAgent = request.getUserAgent();
        cacheMode = request.getWebViewRawCacheMode();
    }
}
