/*
 * Wraps android.util.LruCache, which synchronizes its own get and put, so both pass straight
 * through and clear empties it.
 */
package com.tormelin.component.webviewcache.internal;

import android.util.LruCache;

import com.tormelin.component.webviewcache.CDWebResourceResponse;

/**
 * Keeps the most recently used responses in memory, bounded by their body bytes.
 */
public final class MemoryCache {

    /**
     * Capacity is the smaller of a sixteenth of the heap limit and 8 MiB: a 64 MiB heap gives 4
     * MiB, and a 256 MiB heap gives 8 MiB.
     */
    private final LruCache<String, CDWebResourceResponse> cache =
            new LruCache<String, CDWebResourceResponse>((int) Math.min(Runtime.getRuntime().maxMemory() / 16, 8 << 20)) {
                @Override
                protected int sizeOf(String key, CDWebResourceResponse value) {
                    byte[] bytes = value.getOriginBytes();
                    // A null or empty body still counts as 1, so every entry takes up some of the
                    // capacity.
                    return bytes == null ? 1 : Math.max(1, bytes.length);
                }
            };

    public CDWebResourceResponse get(String key) {
        return cache.get(key);
    }

    public void put(String key, CDWebResourceResponse response) {
        cache.put(key, response);
    }

    public void clear() {
        cache.evictAll();
    }
}
