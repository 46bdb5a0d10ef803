package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class CacheLoadTask extends BaseTask {

    public final ConnectorManager cacheLock;
    public final CacheConfig cacheConfig;
    public final Context context;

    public CacheLoadTask(ConnectorManager cacheLock, CacheConfig cacheConfig, Context context) {
        super();
        this.cacheLock = cacheLock;
        this.cacheConfig = cacheConfig;
        this.context = context;
    }

    @Override
    public final void run() {
        TaskRunner.execute(new PrefetchTask(this));

        boolean ready = false;
        synchronized (cacheLock) {
            ready = SdkManager.getInstance().isReady();
        }

        if (!ready) {
            TaskRunner.schedule(new CacheFlushTask(cacheLock), SdkManager.getInstance().getFlushDelay());
        }

        ArrayList<String> keys = new ArrayList<>(PendingCache.pending.keySet());
        LinkedHashMap<String, List<AbstractAdapter>> pending = new LinkedHashMap<>();
        for (String key : keys) {
            List<AbstractAdapter> value = PendingCache.pending.get(key);
            if (value != null) {
                List<AbstractAdapter> available = new ArrayList<>();
                for (AbstractAdapter adapter : value) {
                    if (PendingCache.isAvailable(adapter)) {
                        available.add(adapter);
                    }
                }
                pending.put(key, available);
            }
        }

        TaskRunner.execute(new CacheWriteTask(cacheLock, context, pending));
    }
}
