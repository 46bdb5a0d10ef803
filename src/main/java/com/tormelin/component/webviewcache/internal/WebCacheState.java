/*
 * Shared state of the web cache, built from any Context but keeping only its application context,
 * plus a MemoryCache created fresh for each instance.
 */
package com.tormelin.component.webviewcache.internal;

import android.content.Context;

import com.tormelin.component.webviewcache.config.CacheConfig;

import java.util.ArrayList;

/**
 * Holds the application context, the cache configuration and the memory cache.
 */
public final class WebCacheState {

    public final Context appContext;

    public final CacheConfig config;

    public final MemoryCache memoryCache;


    /**
     * These raw lists are not set by the constructor and stay null until assigned elsewhere.
     */
    public ArrayList queue;
    public ArrayList listeners;
    public ArrayList jobs;

    public WebCacheState(Context context, CacheConfig config) {
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.memoryCache = new MemoryCache();
    }
}
