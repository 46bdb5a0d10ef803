package com.tormelin.component.webviewcache.util;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Turns OkHttp headers into the one-value-per-name map a WebResourceResponse takes.
 */
public abstract class HeaderMapUtils {
    public static Map<String, String> toMap(Headers headers) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String name : headers.names()) {
            // A name sent more than once keeps only its last value, since that is what Headers.get
            // returns.
            map.put(name, headers.get(name));
        }
        return map;
    }
}
