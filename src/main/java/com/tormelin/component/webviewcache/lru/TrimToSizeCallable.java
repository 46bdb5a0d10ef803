/*
 * Task that, while holding the cache lock, evicts entries until the cache fits its maximum size
 * and rebuilds the journal when required.
 */
package com.tormelin.component.webviewcache.lru;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

public final class TrimToSizeCallable implements Callable<Object> {

    public final DiskLruCache cache;

    public TrimToSizeCallable(DiskLruCache diskLruCache) {
        this.cache = diskLruCache;
    }

    @Override
    public final Object call() throws IOException {
        synchronized (cache) {
            if (cache.journalWriter == null) {
                return null; // Closed.
            }
            // Evict the least recently used entries until the cache fits its maximum size.
            while (cache.size > cache.maxSize) {
                // Takes the first key in lruEntries' iteration order, which this loop treats as
                // the least recently used.
                cache.removeEntry((String) ((Map.Entry) cache.lruEntries.entrySet().iterator().next()).getKey());
            }
            if (cache.journalRebuildRequired()) {
                cache.rebuildJournal();
                // The redundant operation count is reset after the rebuild, so the next rebuild
                // check starts from zero.
                cache.redundantOpCount = 0;
            }
        }
        return null;
    }
}
