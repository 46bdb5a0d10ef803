/*
 * Fetches one URL synchronously through a shared OkHttpClient and turns the reply into a
 * CDWebResourceResponse. RequestParams supplies the URL, the caller's headers, the user agent, the
 * WebView cache mode and the offline flag. Headers and cache mode are turned into an OkHttp GET
 * request, and the call blocks the calling thread. Once a response exists it is closed on every
 * exit. A null result means either an IOException or a filtered status code.
 */
package com.tormelin.component.webviewcache.internal;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.tormelin.component.webviewcache.CDWebResourceResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpResourceLoader {

    public final Context context;

    public OkHttpResourceLoader(Context context) {
        this.context = context;
    }

    public final CDWebResourceResponse fetch(RequestParams params) {
        final String url = params.url;
        final boolean isBackgroundRequest = params.offlineMode;

        // The shared holder is created on the first fetch under the class lock, and its client is
        // reused by later calls.
        if (ReleaseInfoBuilder.instance == null) {
            synchronized (ReleaseInfoBuilder.class) {
                if (ReleaseInfoBuilder.instance == null) {
                    ReleaseInfoBuilder.instance = new ReleaseInfoBuilder(context);
                }
            }
        }
        OkHttpClient client = ReleaseInfoBuilder.instance.client;

        // Build a request
        String userAgent = params.userAgent;
        // A null or empty user agent falls back to the fixed value.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "OkHttp";
        }
        Request.Builder builder = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent);

        if (params.headers != null && !params.headers.isEmpty()) {
            for (Map.Entry<String, String> entry : params.headers.entrySet()) {
                String key = entry.getKey();
                // Conditional and caching headers from the caller are skipped, so caching follows
                // only the CacheControl chosen below.
                if (key.equalsIgnoreCase("If-Match")
                        || key.equalsIgnoreCase("If-None-Match")
                        || key.equalsIgnoreCase("If-Modified-Since")
                        || key.equalsIgnoreCase("If-Unmodified-Since")
                        || key.equalsIgnoreCase("Last-Modified")
                        || key.equalsIgnoreCase("Expires")
                        || key.equalsIgnoreCase("Cache-Control")) {
                    continue;
                }
                // Removing first lets a caller header replace any earlier value with the same
                // name, so a caller-supplied User-Agent overrides the one set above.
                builder.removeHeader(key);
                builder.addHeader(key, entry.getValue());
            }
        }

        CacheControl cacheControl;
        // With LOAD_CACHE_ELSE_NETWORK, offline mode accepts a cached copy however stale;
        // otherwise noCache makes OkHttp revalidate with the server.
        if (params.cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
            if (isBackgroundRequest) {
                cacheControl = new CacheControl.Builder().maxStale(Integer.MAX_VALUE, TimeUnit.SECONDS).build();
            } else {
                cacheControl = new CacheControl.Builder().noCache().build();
            }
        } else if (params.cacheMode == WebSettings.LOAD_NO_CACHE) {
            cacheControl = CacheControl.FORCE_NETWORK;
        } else if (params.cacheMode == WebSettings.LOAD_CACHE_ONLY) {
            cacheControl = CacheControl.FORCE_CACHE;
        } else {
            // For any mode not matched above, an offline request uses OkHttp's normal cache rules
            // and any other request forces revalidation.
            if (isBackgroundRequest) {
                cacheControl = new CacheControl.Builder().build();
            } else {
                cacheControl = new CacheControl.Builder().noCache().build(); //不走本地缓存
            }
        }
        Request request = builder.url(url).cacheControl(cacheControl).get().build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            int code = response.code();
            // code范围为[100,600),小于100 或大于600 均是非正常的http请求,需过滤掉
            if (code < 100 || code > 599 || (code > 299 && code < 400)) {
                return null;
            }

            final CDWebResourceResponse fromOkHttp = new CDWebResourceResponse();
            fromOkHttp.setResponseCode(response.code());
            fromOkHttp.setReasonPhrase(response.message());
            fromOkHttp.setModified(response.code() != HttpURLConnection.HTTP_NOT_MODIFIED);
            ResponseBody body = response.body();
            if (body != null) {
                // bytes() reads the whole body into memory, and it must run before the response is
                // closed in finally.
                fromOkHttp.setOriginBytes(body.bytes());
            }
            fromOkHttp.setResponseHeaders(com.tormelin.component.webviewcache.util.HeaderMapUtils.toMap(response.headers()));
            // Only requests that are not in offline mode get cacheByOurselves set.
            fromOkHttp.setCacheByOurselves(!isBackgroundRequest);
            return fromOkHttp;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }

    }
}
