package com.ironsource.adqualitysdk.sdk.internal;

import java.util.concurrent.ConcurrentHashMap;

public final class TimedCache {
    public final ConcurrentHashMap cache = new ConcurrentHashMap();
    public final long timeoutMillis;

    public TimedCache() {
        timeoutMillis = 60000L;
    }
}
